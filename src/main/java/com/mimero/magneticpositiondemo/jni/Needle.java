/*
 * Holds one shared five-slot int buffer and a companion instance. It loads the needle_location
 * native library when the class is first initialized.
 */
package com.mimero.magneticpositiondemo.jni;

import java.util.ArrayList;

public class Needle {

    public static final class PositionData {

        // 基本信息的结构数组
        public final int[] values = new int[5];
    }

    public static final class NeedleData {
    }

    public static final class Companion {
    }

    public static final Companion Companion = new Companion();

    /**
     * One instance shared by all callers, with a fixed array length of five.
     */
    public static final PositionData positionData = new PositionData();

    // Loads the 'needle_location' native library on class initialization.
    static {
        System.loadLibrary("needle_location");
        new ArrayList<>();
    }
}
