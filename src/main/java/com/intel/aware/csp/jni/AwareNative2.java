package com.intel.aware.csp.jni;

/**
 * Name-based counterpart of AwareNative. Sensors are addressed by string name, and start takes
 * report rate, latency and notification mode as separate arguments.
 */
public class AwareNative2 {
    static public final int DEVICE_TYPE_PHONE = 0;
    static public final int DEVICE_TYPE_TABLET = 1;

    static public final int FREQ_NONE = -1;

    // initialization
    static native public int init(int deviceType, String fn_sdpXml);

    // map an opened file descriptor to "name"
    static native public String mapFdJson(int fd, String name);

    // check if sensor is available
    static native public boolean isAvailable(String name);

    // start a sensor
    static native public int start(int handle, String name, String args, int reportRate, int reportLatency, int notificationMode);

    // stop a sensor
    static native public int stop(int handle);

}
