package com.intel.aware.csp.jni;

import java.util.Map;

/**
 * Static JNI entry points that address sensors by int type. The native library must be loaded
 * before any call, or each call throws UnsatisfiedLinkError.
 */
public class AwareNative {
    static public final int DEVICE_TYPE_PHONE = 0;
    static public final int DEVICE_TYPE_TABLET = 1;

    static public final int FREQ_NONE = -1;

    // initialization
    static native public int init(int deviceType, String fn_sdpXml);

    // map an opened file descriptor to "name"
    static native public int mapFromFd(int fd, String name, Map args);

    // check if sensor is available
    static native public boolean isAvailable(int sensorType);

    // start a sensor
    static native public int start(int handle, int sensorType, String args);

    // start a sensor with rating
    static native public int startWithRate(int handle, int sensorType, String args, int rateCode);

    // stop a sensor
    static native public int stop(int handle);

}
