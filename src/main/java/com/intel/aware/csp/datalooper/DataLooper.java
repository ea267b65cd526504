/*
 * Base class for data loopers that drive a shared data poller. start runs once until the next
 * stop: it saves the context, callback and option, loads the native modules, gets the poller from
 * DataPoller.get() and passes it with the option to the subclass hook onStarting. stop hands the
 * same poller and option to onStopping. Subclasses read the saved state through the protected
 * accessors and build their nodes with createNode.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.client.AwareServiceClient;

/**
 * An abstract data looper driven by a data poller.
 */
public abstract class DataLooper implements IDataLooper {
    static final String TAG = DataLooper.class.getSimpleName();

    /**
     * Binder handed to subclasses through token(); it is created once and kept for the whole life
     * of the looper.
     */
    private final Binder mToken = new Binder();
    private final Gson mGson = new Gson();

    private Context mContext;
    private Callback mCallback;
    private String mOption;
    private DataPoller mPoller;
    private Object mTag;
    /**
     * Guard shared by start and stop: a repeated start returns before anything is reset, and a
     * stop without a start does nothing.
     */
    private boolean mStarted = false;

    /**
     * Create a data node with the specified parameters if it is available, and
     * return null otherwise.
     * 
     * @param name
     *            the name of the node
     * @param sensorId
     *            the sensor id to read
     * @param callback
     *            the callback used when the data node is triggered
     * @return the data node created
     */
    protected DataNode createNode(String name, int sensorId, DataNode.Callback callback) {
        DataNode n = null;
        // Only the service-backed node is tried; with no service connected the method returns null
        // straight away.
        if (AwareServiceClient.getService() != null) {
            Log.i(TAG, String.format("create DataNodeAwareService for %s", name));
            n = new DataNodeAwareService(name, sensorId, callback);
        }

        // For the service node, available() opens and then closes a trial session, so a sensor the
        // service rejects also gives null, and callers must check for it.
        if (n != null && !n.available()) {
            Log.i(TAG, String.format("node unavailable %s", name));
            n = null;
        }

        return n;
    }

    protected final Gson gson() {
        return mGson;
    }

    protected final Binder token() {
        return mToken;
    }

    protected final Context context() {
        return mContext;
    }

    protected final String option() {
        return mOption;
    }

    protected final DataPoller poller() {
        return mPoller;
    }

    protected final Callback callback() {
        return mCallback;
    }

    protected final DataLooper self() {
        return this;
    }

    @Override
    public void start(Context context, Callback callback, String option) throws Exception {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mContext = context;
        mCallback = callback;
        mOption = option;
        try {
            NativeLoader.loadNativeModules(mContext);
            mPoller = DataPoller.get();
            onStarting(mPoller, mOption);
        } catch (Exception e) {
            // A failure from loading, the poller lookup or onStarting is rethrown under one fixed
            // message, with the first exception kept as the cause.
            throw new Exception("Sensor not available", e);
        }
    }

    @Override
    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        try {
            // Exceptions from the subclass hook are printed, not passed on, so callers of stop do
            // not have to handle them.
            onStopping(mPoller, mOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getTag() {
        return mTag;
    }
    
    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }
    
    /**
     * Called from start with the poller from DataPoller.get() and the option given to start; if it
     * throws, start fails.
     */
    protected abstract void onStarting(DataPoller poller, String option) throws Exception;

    protected abstract void onStopping(DataPoller poller, String option) throws Exception;

}
