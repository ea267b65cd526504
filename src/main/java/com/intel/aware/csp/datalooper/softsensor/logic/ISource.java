package com.intel.aware.csp.datalooper.softsensor.logic;

import android.content.Context;

import com.intel.aware.csp.datalooper.softsensor.DataLooper;

/**
 * A soft-sensor logic source: once activated it delivers its items to the callback until it is
 * deactivated.
 */
public interface ISource {

    /**
     * Returns false when the context, callback or option is missing or invalid.
     */
    boolean activateContext(Context context, DataLooper.Callback cb, String option);

    boolean deactivateContext();
}
