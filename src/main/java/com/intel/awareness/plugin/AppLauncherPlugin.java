/*
 * Launches a configured app's launcher activity as an action. setParam reads the package name, the
 * display name and a keyguard flag from JSON. takeAction may lift a non-secure keyguard, then
 * wakes the screen and starts the package's launch intent. revokeAction is empty, so a launch is
 * never undone.
 */
package com.intel.awareness.plugin;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncherPlugin extends ActionBase {
    public static final String PARAM_KEY_VERSION = "key-version";
    public static final String PARAM_KEY_PACKAGE_NAME = "key-package-name";
    public static final String PARAM_KEY_APP_NAME = "key-app-name";
    public static final String PARAM_KEY_DISABLE_KG = "key-disable-kg";
    public static final int PLUGIN_VERSION = 1;
    private boolean mIsRunning;
    private String mParameter;
    private String mPackageNameForStarting;
    private String mAppNameToShow;
    private PackageManager mPackageManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private static final String TAG = "AppLauncherPlugin";
    /**
     * True only when the JSON value's string form is exactly "true".
     */
    private boolean mDisableKG = false;

    @Override
    public boolean active() {
        mPackageManager = mContext.getPackageManager();
        mIsRunning = true;
        return true;
    }

    @Override
    public boolean deActive() {
        mPackageManager = null;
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

    /**
     * The package and app-name keys are required. A missing key or malformed JSON returns false
     * and leaves mParameter unchanged, though any field read before the failure has already been
     * overwritten. A successful call resets mIsRunning to false, so the plugin needs active()
     * again after each new parameter.
     */
    @Override
    public boolean setParam(String paramsAsJSONString) {
        try {
            JSONObject paramsAsJSON = new JSONObject(paramsAsJSONString);
            mPackageNameForStarting = paramsAsJSON.getString(PARAM_KEY_PACKAGE_NAME);
            mAppNameToShow = paramsAsJSON.getString(PARAM_KEY_APP_NAME);
            // optString returns the value's string form with "false" as the default. A boolean
            // true or the string "true" both give true, and a missing key gives false.
            mDisableKG = paramsAsJSON.optString(PARAM_KEY_DISABLE_KG, "false").equals("true");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get parameters from Json String :");
            e.printStackTrace();
            return false;
        }
        mIsRunning = false;
        mParameter = paramsAsJSONString;
        return true;
    }

    @Override
    public void revokeAction() {
    }

    @Override
    public void takeAction() {
        // Every later step is nested under this check, so without a KeyguardManager neither the
        // wake-up nor the launch happens.
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            if (mDisableKG) {
                /**
                 * Disable Keyguard is not allowed when security PIN is enabled.
                 * Check if the PIN is enabled before disable it.
                 */
                if (!km.isKeyguardSecure()){
                    // The keyguard is disabled only when it is not secure. A secure keyguard is
                    // left in place and the launch still goes ahead.
                    final KeyguardManager.KeyguardLock lock = km.newKeyguardLock("kd");
                    mKeyguardLock = lock;
                    if (mKeyguardLock != null) {
                        mKeyguardLock.disableKeyguard();
                        // The callback re-enables the keyguard this call disabled, whatever the exit result.
                        km.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
                            public void onKeyguardExitResult(boolean success) {
                                lock.reenableKeyguard();
                            }
                        });
                    }
                }
            }
            PowerManager powerMgr = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerMgr != null) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
                // released at once, so the screen is woken but not held on.
                PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "waker");
                if (wl != null) {
                    wl.acquire();
                    wl.release();
                    PackageManager packMgr = mContext.getPackageManager();
                    if (packMgr != null) {
                        // A null launch intent, meaning the package is not installed or has no
                        // launcher activity, makes the action do nothing further.
                        Intent launchIntent = packMgr.getLaunchIntentForPackage(mPackageNameForStarting);
                        if (launchIntent != null){
                            mContext.startActivity(launchIntent);
                        }
                    }
                }
            }
        }
    }

    public String getDescription() {
        // Before any parameter is set, mAppNameToShow is null and the text reads "Launch null".
        return "Launch " + mAppNameToShow;
    }
}
