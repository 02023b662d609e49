/*
 * Toggles one record's selected flag when its select icon is tapped, keeping selectedCount and
 * selectedPatientName in step. A selection is refused with a toast when four are already selected,
 * or when the record's name differs from the first selected one. The icon is updated directly.
 */
package com.mimero.pvus_android;

import android.view.View;
import android.widget.Toast;

import com.bodygen.bodygen.R;

import holder.ItemViewHolder;

public final class SelectClickListener implements View.OnClickListener {
	public final int position;

	public final ItemViewHolder holder;
	public final PaintInfoAdapter adapter;

	public SelectClickListener(PaintInfoAdapter adapter,
							   int pos,
							   ItemViewHolder holder) {
		this.adapter = adapter;
		this.position = pos;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		boolean isSelected = !adapter.dataActivity.patientList.get(position).selected;

		DataActivity activity = adapter.dataActivity;

		if(isSelected) {
			if(activity.selectedCount >= 4) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.select_up_4),
						Toast.LENGTH_SHORT
				).show();

				return;
			}

			//只能选择同一个病人的报告
			if(activity.selectedPatientName != null
					&& !activity.selectedPatientName.equals(activity.patientList.get(position).name)) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.select_same_patient),
						Toast.LENGTH_SHORT
				).show();

				return;
			}

			// The first selection fixes the patient name, which is cleared when the count falls
			// back to 0.
			activity.selectedCount++;
			if(activity.selectedCount == 1)
				activity.selectedPatientName = activity.patientList.get(position).name;

			holder.selectIcon.setBackgroundResource(R.drawable.ic_select);
		}
		else {
			activity.selectedCount--;
			if(activity.selectedCount == 0) activity.selectedPatientName = null;

			holder.selectIcon.setBackgroundResource(R.drawable.shape_circle);
		}

		// Written only after the checks pass, so a refused tap leaves the flag as it was.
		activity.patientList.get(position).selected = isSelected;
	}
}
