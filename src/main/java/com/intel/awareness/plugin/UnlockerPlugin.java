/*
 * Action plugin that, when triggered, starts the unlock activity through the implicit action
 * "com.intel.aware.UnlockerActivity" and passes along whether it should vibrate. setParam keeps
 * the raw JSON for getParam and reads only the vibrate flag from it, while active and deActive
 * just toggle the flag that isActive reports.
 */
package com.intel.awareness.plugin;

import android.content.Intent;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockerPlugin extends ActionBase {
    private static final String TAG = "UnlockerPlugin";

    private String mParameter;
    private boolean mIsRunning;

    public static final int PLUGIN_VERSION = 0;
    public static final String PARAM_KEY_VERSION = "key-version";
    public static final String PARAM_KEY_SHOULD_VIBRATIE = "key-should-vibrate";

    private boolean mShouldVibrate;

    @Override
    public boolean active() {
        mIsRunning = true;
        return mIsRunning;
    }

    @Override
    public boolean deActive() {
        mIsRunning = false;
        return true;
    }

    @Override
    public String getParam() {
        return mParameter;
    }

    @Override
    public boolean isActive() {
        return mIsRunning;
    }

    @Override
    public boolean setParam(String paramsAsJSON) {
        try {
            JSONObject obj = new JSONObject(paramsAsJSON);
            mShouldVibrate = obj.getBoolean(PARAM_KEY_SHOULD_VIBRATIE);
        } catch (JSONException e) {
            Log.e(TAG, "failed to get parameters from JSON : ");
            e.printStackTrace();
        }
        mParameter = paramsAsJSON;
        return true;
    }

    @Override
    public void takeAction() {
        Log.d(TAG, "unlocking");
        Intent intent = new Intent("com.intel.aware.UnlockerActivity");
        intent.putExtra(PARAM_KEY_SHOULD_VIBRATIE, mShouldVibrate);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void revokeAction() {
    }

    @Override
    public String getDescription() {
        return "Unlock The Screen";
    }

}
