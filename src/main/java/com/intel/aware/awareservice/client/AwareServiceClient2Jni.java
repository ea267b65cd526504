package com.intel.aware.awareservice.client;

/**
 * JNI side of AwareServiceClient2 in libawareserviceclientjni, which NativeLoader loads.
 */
public class AwareServiceClient2Jni {

    // read one record of "name" from fd as a JSON object; null on failure
    public native String mapFdJson(int fd, String name);

}
