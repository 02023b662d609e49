/*
 * Binds each record in the activity's patientList to a db_list_item row. Inflated rows are reused
 * through an ItemViewHolder tag. Each bind sets a four-colour stripe, wires swipe listeners with
 * the current position and rebuilds the four menu buttons. It also fills the text fields, decodes
 * the Base64 thumbnail and shows the video and select icons by file extension. Rows are read from
 * activity.patientList by position, the same list DataActivity passes to the constructor.
 */
package com.mimero.pvus_android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.list.ItemClickListener;
import com.mimero.pvus_android.list.MenuClickListener;
import com.mimero.pvus_android.list.StartScrollListener;
import com.mimero.pvus_android.list.SwipeBaseAdapter;
import com.mimero.pvus_android.list.SwipeLayout;
import com.mimero.pvus_android.list.SwitchScrollListener;
import com.mimero.pvus_android.sql.DBPaintInfo;

import java.text.SimpleDateFormat;
import java.util.List;

import holder.ItemViewHolder;

public final class PaintInfoAdapter extends SwipeBaseAdapter<DBPaintInfo> {

	public final DataActivity dataActivity;

	public PaintInfoAdapter(DataActivity activity, List dataList) {
		super(dataList);
		this.dataActivity = activity;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		DataActivity activity = dataActivity;
		ItemViewHolder holder = null;
		// A new row looks up its child views once and stores them as the tag; a recycled row
		// reuses that tag.
		if(convertView == null) {
			holder = new ItemViewHolder();
			convertView = View.inflate(activity, R.layout.db_list_item, null);
			holder.idText = (TextView) convertView.findViewById(R.id.db_item_id);
			holder.nameText = (TextView) convertView.findViewById(R.id.db_item_name);
			holder.ageText = (TextView) convertView.findViewById(R.id.db_item_age);
			holder.sexText = (TextView) convertView.findViewById(R.id.db_item_sex);
			holder.timeText = (TextView) convertView.findViewById(R.id.db_item_time);
			holder.imageView = (ImageView) convertView.findViewById(R.id.db_item_image);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.db_item_ic_video);

			holder.selectIcon = (ImageView) convertView.findViewById(R.id.db_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();

		}

		// Example: positions 0 to 3 get blue, dark blue, green and dark green, and position 4
		// starts over at blue.
		int n = pos % 4;
		convertView.setBackgroundColor(n == 0 ? activity.rowColorBlue : (n == 1 ? activity.rowColorBlueDark : (n == 2 ? activity.rowColorGreen : activity.rowColorGreenDark)));

		// Listeners are replaced on every bind, because a recycled row may have held another
		// position.
		if(convertView instanceof SwipeLayout) {
			((SwipeLayout) convertView).setOnMenuClickListener(new MenuClickListener(this, pos));

			((SwipeLayout) convertView).setOnClickListener(new ItemClickListener(this, (SwipeLayout) convertView, pos));

			((SwipeLayout) convertView).setOnSwitchScrollListener(new SwitchScrollListener(this));

			((SwipeLayout) convertView).setOnStartScrollListener(new StartScrollListener(this));
		}
		// Menu children are cleared before the four buttons below are added, so recycled rows do
		// not collect duplicates.
		if(convertView instanceof SwipeLayout) {
			((SwipeLayout) convertView).menuView.removeAllViews();
		}

		//convertView adds MENU area. id can be customized
		final View view = convertView;

		SwipeBaseAdapter.addMenuView(view, DataActivity.createTextView(activity, activity.getResources().getString(R.string.view), Color.parseColor("#007CDF"), R.id.tv_view));
		SwipeBaseAdapter.addMenuView(view, DataActivity.createTextView(activity, activity.getResources().getString(R.string.share), Color.parseColor("#0A6FD2"), R.id.tv_share));
		SwipeBaseAdapter.addMenuView(view, DataActivity.createTextView(activity, activity.getResources().getString(R.string.export), Color.parseColor("#1464DC"), R.id.tv_export));
		SwipeBaseAdapter.addMenuView(view, DataActivity.createTextView(activity, activity.getResources().getString(R.string.delete), Color.parseColor("#FD3C30"), R.id.tv_delete));

		// An empty id or name shows as "--", and so does an age of zero or less.
		String id;
		id = activity.patientList.get(pos).id;
		if(id.isEmpty()) id = "--";
		String name;
		name = activity.patientList.get(pos).name;
		if(name.isEmpty()) name = "--";
		String age;
		age = activity.patientList.get(pos).age + "";
		if(activity.patientList.get(pos).age <= 0) age = "--";
		holder.idText.setText(id);
		holder.nameText.setText(name);
		holder.ageText.setText(age);

		String sex;
		// Only sex 1 shows Male; every other value, 0 included, shows Female.
		sex = activity.getResources().getString(
				activity.patientList.get(pos).sex == 1 ? R.string.Male : R.string.Female);
		holder.sexText.setText(sex);// 1-male, otherwise female
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// time is parsed as epoch milliseconds and shown as a date only.
		long time = Long.parseLong(activity.patientList.get(pos).time);
		holder.timeText.setText(fmt.format(time));
		// This is the image text left after DataActivity stripped any appended values.
		byte[] bitmapArray = Base64.decode(activity.patientList.get(pos).imageBase64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		holder.imageView.setImageBitmap(bitmap);

		String path = activity.patientList.get(pos).filePath;
		// Files ending in .b are video records.
		if(path.endsWith(".b")) {
			holder.videoIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.videoIcon.setVisibility(View.GONE);
		}
		// Set on every bind from the selected flag, so a recycled row shows this record's state.
		holder.selectIcon.setBackgroundResource(activity.patientList.get(pos).selected ? R.drawable.ic_select : R.drawable.shape_circle);

		// selectable is always true, so only .a records show the icon. Other rows keep it
		// invisible but still taking space.
		if(activity.selectable && path.endsWith(".a")) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}

		// The listener gets this holder so it can change the icon without a full rebind.
		holder.selectIcon.setOnClickListener(new SelectClickListener(this, pos, holder));

		return convertView;
	}
}
