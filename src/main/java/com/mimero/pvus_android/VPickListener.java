/*
 * Parses the picked text as an integer and passes it to ScanState.setSliceIndex.
 */
package com.mimero.pvus_android;

import app.frame.ScanState;

public final class VPickListener implements PickerView.OnSelectListener {
	@Override
	public final void onSelect(String text) {
		ScanState.setSliceIndex(Integer.parseInt(text));
	}
}
