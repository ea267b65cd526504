/*
 * Turns scene reports into place-condition data for the hub that owns this trigger. active()
 * starts three data loopers (scene, app usage, browser history), each with a callback. The scene
 * callback parses the scene name and stores it in mCurrentScene. The usage and browser callbacks
 * carry no place of their own; they re-post that stored scene. Each callback passes the scene to
 * postData, which maps it to a place value, and then fires handleTrigger. deActive() stops all
 * three loopers and clears the running flag.
 */
package com.intel.awareness.plugin;

import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.softsensor.BrowserHistoryDataLooper;
import com.intel.aware.csp.datalooper.softsensor.DataLooper;
import com.intel.aware.csp.datalooper.softsensor.SceneDataLooper;
import com.intel.aware.csp.datalooper.softsensor.UsageDataLooper;
import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceConditionPlugin extends TriggerBase {
    private static final String TAG = "PlaceConditionPlugin";
    public static final int PLUGIN_VERSION = 0;
    public static final String PARAM_KEY_VERSION = "key-version";

    /**
     * Maps scene names from the scene looper to the place values that get posted. The constructor
     * fills it with exactly three entries.
     */
    private HashMap<String, String> mMap = new HashMap<String, String>();
    private String mParameter;
    private boolean mIsRunning;
    /**
     * Last scene parsed from the scene looper. It stays null until the first valid scene arrives,
     * and the usage and browser callbacks re-post it as it stands.
     */
    private String mCurrentScene = null;
    private static final String SCENE_KEY = "scene";
    private static final String SCENE_HOME = "home";
    private static final String SCENE_OFFICE = "office";
    private static final String SCENE_OUTSIDE = "other";
    /**
     * Options string passed only to the browser history looper when it is started.
     */
    private static final String BROWSER_USAGE_OPTION = "{\"operator\":\"scene_statistic\"}";

    private SceneDataLooper mSceneDataLooper = new SceneDataLooper();
    private BrowserHistoryDataLooper mBrowserHistoryDataLooper = new BrowserHistoryDataLooper();
    private UsageDataLooper mUsageDataLooper = new UsageDataLooper();

    /**
     * Each callback hands its data to the matching handler method. Errors from the looper lead to
     * no action.
     */
    private DataLooper.Callback mSceneCallback = new DataLooper.Callback() {
        @Override
        public void onData(String data) throws Exception {
            sceneItemReceived(data);
        }

        @Override
        public void onError(String error) throws Exception {

        }
    };

    private DataLooper.Callback mUsageCallback = new DataLooper.Callback() {
        @Override
        public void onData(String data) throws Exception {
            appUsageItemReceived(data);
        }

        @Override
        public void onError(String error) throws Exception {

        }
    };

    private DataLooper.Callback mBrowserHistoryCallback = new DataLooper.Callback() {
        @Override
        public void onData(String data) throws Exception {
            browserItemReceived(data);
        }

        @Override
        public void onError(String error) throws Exception {

        }
    };

    public PlaceConditionPlugin() {
        mMap.put(SCENE_HOME, "aware_place_home");
        mMap.put(SCENE_OFFICE, "aware_place_office");
        mMap.put(SCENE_OUTSIDE, "aware_place_outside");
    }

    /**
     * The bundle always carries the mime type, but it is posted only when the scene is a key in
     * mMap. For example, "home" posts "aware_place_home". An unknown scene, or null before any
     * scene has arrived, posts nothing.
     */
    private void postData(String scene) {
        Bundle b = new Bundle();
        b.putString("key_mime_type", "aware/aware-place");
        String scenetemp = mMap.get(scene);
        if (scenetemp != null) {
            b.putString("key_value", scenetemp);
            mConditionHandler.postData(b, mSituationID, mInstanceID);
        }
    }

    private void threadId() {
        long id = Thread.currentThread().getId();
        Log.i(TAG, " Thread id is " + id);
    }

    public boolean active() {
        Log.i(TAG, "Active inside ");
        threadId();

        // The guard makes a repeated active() call a no-op. The running flag is set only after
        // registration succeeds and registerRestart has run.
        if (!mIsRunning) {
            Log.i(TAG, "active");
            if (registerContextSource()) {
                registerRestart();
                mIsRunning = true;
            }
            Log.i(TAG, "Running true");
        }
        return mIsRunning;
    }

    public boolean deActive() {
        Log.i(TAG, "DeActive inside ");
        threadId();

        // When already stopped, this returns true. It returns false only if the loopers could not
        // be unregistered and the plugin is still running.
        if (mIsRunning) {

            if (unRegisterContextSource()) {
                unregisterRestart();
                mIsRunning = false;
            }

            if (mIsRunning)
                return false;
        }
        return true;
    }

    /**
     * All three loopers share mContext. The scene and usage loopers start with empty options; only
     * the browser looper gets an option.
     */
    private boolean registerContextSource() {
        String sceneOptions = "";
        mSceneDataLooper.start(mContext, mSceneCallback, sceneOptions);

        String appUsageOptions = "";
        mUsageDataLooper.start(mContext, mUsageCallback, appUsageOptions);

        String browserHistoryOptions = BROWSER_USAGE_OPTION;
        mBrowserHistoryDataLooper.start(mContext, mBrowserHistoryCallback, browserHistoryOptions);

        return true;
    }

    private boolean unRegisterContextSource() {
        boolean ret1 = true;
        boolean ret2 = true;
        boolean ret3 = true;

        mSceneDataLooper.stop();
        mUsageDataLooper.stop();
        mBrowserHistoryDataLooper.stop();

        return ret1 && ret2 && ret3;
    }

    /**
     * Expects JSON with a "scene" field. For example, {"scene":"office"} stores "office", posts
     * "aware_place_office" and then fires the trigger. Malformed JSON or a missing field only
     * prints the stack trace, leaving mCurrentScene unchanged and posting nothing.
     */
    public void sceneItemReceived(String data) {
        String value = data;
        Log.i(TAG, "itemReceived scene");
        try {
            mCurrentScene = new JSONObject(value).getString(SCENE_KEY);

            postData(mCurrentScene);
            if (mConditionHandler != null) {
                mConditionHandler.handleTrigger(mInstanceID);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The usage payload is ignored and only the stored scene is re-posted. Before any scene has
     * arrived, nothing is posted, but the trigger is still fired.
     */
    public void appUsageItemReceived(String data) {
        Log.i(TAG, "itemReceived from App usage");

        try {
            postData(mCurrentScene);
            if (mConditionHandler != null) {
                mConditionHandler.handleTrigger(mInstanceID);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same as the usage handler: the browser payload is ignored, and the stored scene is posted
     * before the trigger fires.
     */
    public void browserItemReceived(String data) {
        Log.i(TAG, "itemReceived from Browser usage");

        try {
            postData(mCurrentScene);
            if (mConditionHandler != null) {
                mConditionHandler.handleTrigger(mInstanceID);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String getParam() {
        return mParameter;
    }

    public boolean isActive() {
        return mIsRunning;
    }

    /**
     * The raw string is stored as given and the method always reports success. It can be read back
     * through getParam.
     */
    public boolean setParam(String param) {
        mParameter = param;
        Log.i(TAG, mParameter);
        return true;
    }

    public String getDescription() {
        return "Detect Place Switches";
    }
}
