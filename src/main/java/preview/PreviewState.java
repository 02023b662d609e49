package preview;

import android.graphics.Bitmap;

/**
 * The frame last captured for the video export, and the thread that shows it.
 */
public final class PreviewState {
    public static PreviewState instance;

    public Frame frame;
    public Thread thread;

    public PreviewState() {
        this.frame = new Frame();
        this.thread = null;
    }

    public static final class Frame {
        public Bitmap bitmap;
    }
}
