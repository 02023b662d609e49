/*
 * Parses the picked text as an integer and passes it to ScanState.setFocusDepth.
 */
package com.mimero.pvus_android;

import app.frame.ScanState;

public final class SPickListener implements PickerView.OnSelectListener {
	@Override
	public final void onSelect(String text) {
		ScanState.setFocusDepth(Integer.parseInt(text));
	}
}
