package com.intel.aware.awareservice.client;

import android.os.IBinder;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService;
import com.intel.aware.awareservice.IAwareService2;

import java.lang.reflect.Method;
import java.util.Map;

//
//  AwareServiceClient2
//
/// @brief      Aware Service2, static invocation on aware system service 'awareservice2'
///
public class AwareServiceClient2 {
    ///
    /// @see       public IAwareService getService()
    /// @brief     Query active system service 'awareservice'
    /// @return    IAwareService interface
    ///
    public static IAwareService getService() {
        // Looks up "awareservice", the same name AwareServiceClient uses; only getService2 uses
        // AWARE_SERVICE_2.
        IAwareService service = null;
        try {
            // ServiceManager is not in the public SDK, so reflection is used. Any Throwable,
            // including a missing class, ends in a null return.
            Class<?> smCls = Class.forName("android.os.ServiceManager");
            Method getService = smCls.getMethod("getService", String.class);
            IBinder b = (IBinder) getService.invoke(null, AWARE_SERVICE);
            // A null binder means nothing is registered under that name.
            if (b != null) {
                service = IAwareService.Stub.asInterface(b);
            }
        } catch(Throwable e) {
            Log.e(TAG, "Failure get aware service");
        }
        return service;
    }

    public static final String AWARE_SERVICE = "awareservice";

    ///
    /// @see       public IAwareService2 getService2()
    /// @brief     Query active system service 'awareservice2'
    /// @return    IAwareService2 interface
    ///
    public static IAwareService2 getService2() {
        IAwareService2 service = null;
        try {
            // Same reflective lookup as getService, but with the "awareservice2" name and the
            // IAwareService2 stub.
            Class<?> smCls = Class.forName("android.os.ServiceManager");
            Method getService = smCls.getMethod("getService", String.class);
            IBinder b = (IBinder) getService.invoke(null, AWARE_SERVICE_2);
            if (b != null) {
                service = IAwareService2.Stub.asInterface(b);
            }
        } catch(Throwable e) {
            Log.e(TAG, "Failure get aware service 2");
        }
        return service;
    }

    public static final String AWARE_SERVICE_2 = "awareservice2";

    /// @defgroup  JNI
    /// @ingroup   Aware
    /// @{
    ///

    ///
    /// @brief     Map file descriptor payload fields into a Java Map.
    ///
    /// @param[in] fd:        system fd
    /// @param[in] name:      context name
    /// @param     map:       map to be filled
    /// @return    result of the native mapping
    ///
    public static int mapFromFd(int fd, String name, Map map) {
        AwareServiceClientJni jni = new AwareServiceClientJni();
        return jni.mapFromFd(fd, name, map);
    }

    ///
    /// @brief     Map the file descriptor data payload into a JSON string.
    /// @return:   JSON string of the data payload of the sensor.
    ///
    public static String mapFdJson(int fd, String name) {
        // Uses AwareServiceClient2Jni, while mapFromFd uses AwareServiceClientJni.
        AwareServiceClient2Jni jni = new AwareServiceClient2Jni();
        return jni.mapFdJson(fd, name);
    }

    /// @}

    private static final String TAG = "AwareServiceClient";
}
