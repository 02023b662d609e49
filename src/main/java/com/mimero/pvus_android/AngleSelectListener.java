package com.mimero.pvus_android;

import app.frame.ScanState;

/**
 * Sends the chosen PW angle to setSteeringAngle. The text must parse as an int.
 */
public final class AngleSelectListener implements PickerView.OnSelectListener {
	@Override
	public final void onSelect(String text) {
		ScanState.setSteeringAngle(Integer.parseInt(text));
	}
}
