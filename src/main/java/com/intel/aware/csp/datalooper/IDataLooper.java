package com.intel.aware.csp.datalooper;

import android.content.Context;

/**
 * A source of context data that is started with a callback and an option string, and stopped
 * again. Both the v1 and the v2 loopers implement it, so callbacks receive this type.
 */
public interface IDataLooper {

    /**
     * Receives the looper's lifecycle events and data. Each payload is JSON text.
     */
    public interface Callback {
        void onStarted(IDataLooper dataLooper) throws Exception;

        void onStopped(IDataLooper dataLooper) throws Exception;

        void onData(IDataLooper dataLooper, String data) throws Exception;

        void onError(IDataLooper dataLooper, String error) throws Exception;
    }

    /**
     * Starts delivering to callback; option is the looper's JSON option string.
     */
    void start(Context context, Callback callback, String option) throws Exception;

    void stop();

    Object getTag();

    void setTag(Object tag);
}
