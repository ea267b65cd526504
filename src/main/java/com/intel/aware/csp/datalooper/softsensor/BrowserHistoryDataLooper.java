package com.intel.aware.csp.datalooper.softsensor;

import android.content.Context;
import android.util.Log;

import com.intel.aware.csp.datalooper.softsensor.logic.ISource;

/**
 * Browser history by scene (option {"operator":"scene_statistic"}). No logic source reads a
 * browser's history, and the platform gives apps no access to it, so each start reports that to
 * the callback's onError and fails; no data is ever delivered.
 */
public class BrowserHistoryDataLooper extends DataLooper {

    private static final String TAG = "BrowserHistoryDataLooper";
    private static final String ERROR = "{\"error\":\"browser history not available\"}";

    @Override
    protected ISource createSource() {
        return new ISource() {
            @Override
            public boolean activateContext(Context context, Callback cb, String option) {
                try {
                    cb.onError(ERROR);
                } catch (Exception e) {
                    Log.e(TAG, "onError failed: " + e.getMessage());
                }
                return false;
            }

            @Override
            public boolean deactivateContext() {
                return true;
            }
        };
    }
}
