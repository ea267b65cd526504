package com.intel.aware.awareservice;

import android.os.ParcelFileDescriptor;

/**
 * The system service "awareservice": sessions on context sensors addressed by sensor type, each
 * streaming its records into a descriptor.
 */
interface IAwareService {
    /** Opens a session for the client token on a sensor type; 0 on failure. */
    long openSession(IBinder token, int sensorType);

    /** Sets a property (0: the context option string) of a session; negative on failure. */
    int setProperty(long session, int prop, String value);

    /** Starts streaming the session's records; negative on failure. */
    int startStreaming(long session, int rate, int delay, int flag);

    /** The descriptor the session's records are read from; null on failure. */
    ParcelFileDescriptor getFd(long session);

    int stopStreaming(long session);

    void closeSession(long session);
}
