/*
 * Parses the picked text as an integer and passes it to ScanState.setGainLevel.
 */
package com.mimero.pvus_android;

import app.frame.ScanState;

public final class DrPickListener implements PickerView.OnSelectListener {
	@Override
	public final void onSelect(String text) {
		ScanState.setGainLevel(Integer.parseInt(text));
	}
}
