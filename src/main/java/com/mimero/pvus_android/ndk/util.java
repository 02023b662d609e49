package com.mimero.pvus_android.ndk;

/**
 * The native PW tools of libpvus: the spectrum envelope with its peaks and S/D points, and the
 * vessel found around the PW gate in the B image.
 */
public class util {

    static {
        System.loadLibrary("pvus");
    }

    /**
     * Envelope of a PW spectrum given as columns of 128 bins (row 0 at the top) with the zero
     * line at row baseline: one row per column, or null when there is no signal. Kept for findPeak
     * and findSD.
     */
    public static native int[] GenCurve(int[] data, int n, int baseline);

    /** Two successive systolic peaks of the envelope with the end-diastolic point between them: {peak, ed, nextPeak}. */
    public static native int[] findPeak();

    /** {peak systolic index, end diastolic index} of the envelope. */
    public static native int[] findSD();

    /** Finds the vessel (dark lumen) through (cx, cy) in a w x h grey image; false when there is none. */
    public static native boolean setROI(byte[] px, int w, int h, int cx, int cy);

    /** Frees the image kept by setROI; the vessel found stays readable. */
    public static native void dealloc();

    public static native int getStartCenterX();

    public static native int getStartCenterY();

    public static native int getEndCenterX();

    public static native int getEndCenterY();

    /** Angle of the vessel axis (start to end) from the image vertical, in radians. */
    public static native double getAngle();
}
