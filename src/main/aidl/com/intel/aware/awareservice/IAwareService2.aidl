package com.intel.aware.awareservice;

import android.os.ParcelFileDescriptor;

/**
 * The system service "awareservice2", also served by AwareAppService: the sessions of
 * IAwareService, which can also be opened by context name.
 */
interface IAwareService2 {
    String getPlatformName();

    /** Another interface of the service by name, or null. */
    IBinder queryInterface(String interfaceName);

    /** Opens a session for the client token on a sensor type; 0 on failure. */
    long openSession(IBinder token, int sensorType);

    /** Opens a session for the client token on a context name; 0 on failure. */
    long openSessionByName(IBinder token, String name);

    /** Sets a property (0: the context option string) of a session; negative on failure. */
    int setProperty(long session, int prop, String value);

    /** Starts streaming the session's records; negative on failure. */
    int startStreaming(long session, int rate, int delay, int flag);

    /** The descriptor the session's records are read from; null on failure. */
    ParcelFileDescriptor getFd(long session);

    int stopStreaming(long session);

    void closeSession(long session);
}
