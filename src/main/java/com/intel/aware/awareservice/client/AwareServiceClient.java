package com.intel.aware.awareservice.client;

import android.os.IBinder;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService;

import java.lang.reflect.Method;
import java.util.Map;

//
//  AwareServiceClient
//
/// @brief      Default aware service with service string 'awareservice'
///             (mapFd API @see AwareServiceClientJni)
///
public class AwareServiceClient {
    ///
    /// @brief      Query active 'awareservice'
    /// @return     IAwareService interface, or null if unavailable
    ///
    public static IAwareService getService() {
        // Stays null on any failure, so callers must check the result.
        IAwareService service = null;
        try {
            // ServiceManager is not in the public SDK, so it is reached by reflection. Catching
            // Throwable turns a missing class or method into a null result.
            Class<?> smCls = Class.forName("android.os.ServiceManager");
            Method getService = smCls.getMethod("getService", String.class);
            IBinder b = (IBinder) getService.invoke(null, AWARE_SERVICE);
            if (b != null) {
                service = IAwareService.Stub.asInterface(b);
            }
        } catch(Throwable e) {
            Log.e(TAG, "Failure get aware service");
        }
        return service;
    }


    /// @defgroup JNI
    /// @ingroup Aware
    /// @{
	public static int mapFromFd(int fd, String name, Map map) {
        // A new JNI wrapper is built on every call.
        AwareServiceClientJni jni = new AwareServiceClientJni();
		return jni.mapFromFd(fd, name, map);
	}
    /// @}
 

    private static final String TAG = "AwareServiceClient";
    public static final String AWARE_SERVICE = "awareservice";
}
