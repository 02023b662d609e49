/*
 * Media completion listener that does nothing when playback ends.
 */
package com.mimero.pvus_android;

import android.media.MediaPlayer;

public final class NoOpCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {

	}
}
