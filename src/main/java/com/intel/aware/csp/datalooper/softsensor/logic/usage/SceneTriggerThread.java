/*
 * Refreshes stored usage snapshots. When a scene is set, it loads the stored "all" and per-scene
 * records and lets UsageQuery.getDiff add this run's usage growth to the scene's counts. It sends
 * empty message 0 to the handler when the top-four list changed, then stores the scene result. It
 * then stores current totals under "all", so the next run measures growth from now.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.usage;

import android.content.Context;
import android.util.Log;

import com.intel.aware.csp.historical.api.ItemList;

public class SceneTriggerThread implements Runnable {
    private UsageQuery mUsageQuery = null;
    private String mScene = null;
    private HistoricDataQuery mHisDataQuery;
    private final static String TAG = "UsageJavaSource";
    private final static String NULL_SCENE = "null";
    private final static String ALL = "all";
    private UsageSource.MyHandler mHandler = null;

    public SceneTriggerThread(String scene, Context context, HistoricDataQuery handle, UsageSource.MyHandler handler) {
        mHisDataQuery = handle;
        mScene = scene;
        mUsageQuery = new UsageQuery(context);
        mHandler = handler;
    }

    @Override
    public void run() {
        Log.d(TAG, "SceneThread running");
        ItemList historiclistAll;
        ItemList historiclistSingle;

        // With no scene, only the "all" totals are refreshed.
        if (mScene != null) {
            historiclistAll = mHisDataQuery.query(ALL, NULL_SCENE);
            historiclistSingle = mHisDataQuery.query(mScene, NULL_SCENE);
            StringBuffer value = new StringBuffer();
            boolean isNeedUpdate = mUsageQuery.getDiff(historiclistAll, historiclistSingle, value);
            if (isNeedUpdate) {
                Log.i(TAG, "send updata message");
                mHandler.sendEmptyMessage(0);
            }
            if (value.length() > 0) {
                if (!mHisDataQuery.store(value.toString(), mScene, NULL_SCENE)) {
                    Log.e(TAG, "Store single data error");
                    // Returning here also skips the "all" update, so the next run measures growth
                    // against the older totals.
                    return;
                }
            }
        }
        Log.d(TAG, " update the all Scene");
        // update all counter
        String value = mUsageQuery.updateAll();
        if (value != null) {
            if (!mHisDataQuery.store(value, ALL, NULL_SCENE)) {
                Log.e(TAG, "Store all data error");
            }
        }
    }
}
