package com.intel.aware.csp.jni;

/**
 * Descriptor helpers of libawarenativehelperjni for the data pollers and native data nodes.
 */
public class AwareNativeHelper {

    // create a pipe: index 0 is the read end, index 1 the write end
    static native public int[] pipe();

    // close both ends of a pipe made by pipe()
    static native public int close(int[] pipe);

    // block until some of fds can be read, and return those
    static native public int[] poll(int[] fds);

}
