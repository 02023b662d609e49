package com.mimero.pvus_android;

import app.frame.ScanState;

/**
 * Sends the chosen PW gain to setPwGain. The text must parse as an int.
 */
public final class GainSelectListener implements PickerView.OnSelectListener {
	@Override
	public final void onSelect(String text) {
		ScanState.setPwGain(Integer.parseInt(text));
	}
}
