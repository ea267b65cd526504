package com.intel.aware.csp.datalooper;

/**
 * JNI entry points of libdtwgesturejni, which NativeLoader loads. The DTW state made by dtwInit
 * lives until dtwClean, and dtwProcess only works in between.
 */
public class DTWGestureJni {

    // set up the native DTW enrollment state
    public native int dtwInit();

    // release the native DTW enrollment state
    public native int dtwClean();

    // feed one gesture sample of length values into the enrollment
    public native DTWGSData dtwProcess(short[] sample, int length);

}
