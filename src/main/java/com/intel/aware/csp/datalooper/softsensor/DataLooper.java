package com.intel.aware.csp.datalooper.softsensor;

import android.content.Context;
import android.util.Log;

import com.intel.aware.csp.datalooper.softsensor.logic.ISource;

/**
 * Base of the soft-sensor loopers: each start activates a new logic source, which delivers its
 * JSON items to the callback, and stop deactivates it.
 */
public abstract class DataLooper {

    /**
     * Receives a logic source's items as JSON text.
     */
    public interface Callback {
        void onData(String data) throws Exception;

        void onError(String error) throws Exception;
    }

    private static final String TAG = "SoftSensorDataLooper";

    private ISource mSource = null;

    /**
     * A new source for every start, since a source is not restarted once deactivated.
     */
    protected abstract ISource createSource();

    /**
     * Returns true when the source is running. A repeated start keeps the running source, and a
     * source that fails to activate is dropped, so a later start tries again.
     */
    public synchronized boolean start(Context context, Callback callback, String option) {
        if (mSource != null) {
            return true;
        }
        ISource source = createSource();
        if (!source.activateContext(context, callback, option)) {
            Log.e(TAG, "activate source failed: " + getClass().getSimpleName());
            return false;
        }
        mSource = source;
        return true;
    }

    /**
     * Deactivates the running source; does nothing when not started.
     */
    public synchronized void stop() {
        if (mSource != null) {
            mSource.deactivateContext();
            mSource = null;
        }
    }
}
