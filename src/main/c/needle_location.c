/* libneedle_location: loaded by com.mimero.magneticpositiondemo.jni.Needle, which declares no native methods. */
