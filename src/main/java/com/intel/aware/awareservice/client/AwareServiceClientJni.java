package com.intel.aware.awareservice.client;

import java.util.Map;

/**
 * JNI side of AwareServiceClient in libawareserviceclientjni, which NativeLoader loads.
 */
public class AwareServiceClientJni {

    // read one record of "name" from fd into map; negative on failure
    public native int mapFromFd(int fd, String name, Map map);

}
