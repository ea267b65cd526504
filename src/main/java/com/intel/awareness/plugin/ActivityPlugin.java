/*
 * Turns activity-recognition reports into an on/off condition state. setParam parses a JSON list
 * of activity names and folds them into a class bit mask. active starts a data looper with that
 * mask, and its callback rewrites each numeric activity code to a name before itemReceived checks
 * it against the configured list. When the state flips, handleState is called if castToTrigger has
 * been called, and turning on also posts the activity name. setParam must run before active,
 * because the mask is only read when the looper starts.
 */
package com.intel.awareness.plugin;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.StateBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlugin extends StateBase {

    private static final String TAG = "ActivityPlugin";
    public static final String PARAM_KEY_VERSION = "version";
    public static final String PARAM_KEY_NAME = "activity";
    public static final String PARAM_KEY_VALUE = "value";
    public static final int PLUGIN_VERSION = 1;

    /**
     * Array of objects like {"activity":"walking"} taken from the parameter's "value" key; null
     * until setParam parses successfully.
     */
    private JSONArray mActivityTypeList = null;
    private boolean mIsRunning = false;
    /**
     * Set only by castToTrigger; gates whether state changes are forwarded through handleState.
     */
    private boolean mCastToTrigger = false;
    private boolean mState = false;
    /**
     * Starting at "none" means a first report of "none" is dropped as a duplicate.
     */
    private String mLastActivity = "none";
    private String mParameter = null;
    /**
     * Bitwise OR of the MASK_ values for the configured activities, sent to the looper as
     * "clsmask".
     */
    private int mClsMask = 0;

    private static final boolean ON = true;
    private static final boolean OFF = false;
    private DataLooper mActivityDataLooper = null;

    /**
     * Each class occupies its own bit, so several can be ORed together; biking plus walking gives
     * 0x06.
     */
    private static final int MASK_BIKING = 0x02;
    private static final int MASK_WALKING = 0x04;
    private static final int MASK_RUNNING = 0x08;
    private static final int MASK_DRIVING = 0x10;
    private static final int MASK_RESERVED = 0x20;
    private static final int MASK_RANDOM = 0x40;
    private static final int MASK_SEDENTARY = 0x80;

    public ActivityPlugin() {
        super();
        // Created once and reused across every active/deActive cycle.
        mActivityDataLooper = DataLooper.create("Activity");

    }
    @Override
    public boolean active() {
        // Calling this while already running reports success without restarting the looper.
        if (!mIsRunning) {
            Log.i(TAG, "active");
            // The flag is set only if starting did not throw, so a failed start can be retried by
            // calling active again.
            if (startDataLooper())
                mIsRunning = true;
            Log.i(TAG, "active done " + mIsRunning);
            return  mIsRunning;
        }
        return true;
    }

    @Override
    public boolean deActive() {
        if (mIsRunning) {
            if(stopDataLooper())
                mIsRunning = false;
            Log.i(TAG, "End of deActive");
            return !mIsRunning;
        }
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
     * Tags the activity name with the activity-status MIME type; the data is dropped when no
     * condition handler is attached.
     */
    void postData(String content) {
        Bundle b = new Bundle();
        b.putString("key_mime_type", "aware/activity-status");
        b.putString("key_value", content);
        if (mConditionHandler != null) {
            mConditionHandler.postData(b, mSituationID, mInstanceID);
        }
    }

    /**
     * Rebuilds the mask from zero on each call; null entries are skipped, and entries without an
     * "activity" key are skipped through the caught exception. Unrecognised names add no bit, and
     * "intrain" sets MASK_RESERVED. Example: [{"activity":"biking"},{"activity":"incar"}] gives
     * 0x02 | 0x10 = 0x12, which is 18.
     */
    private void setClsMask() {
        if (mActivityTypeList == null)
            return;
        mClsMask = 0;
        for (int idx = 0; idx < mActivityTypeList.length(); idx++) {
            if (!mActivityTypeList.isNull(idx)) {
                try {
                    String temp = mActivityTypeList.getJSONObject(idx).get(PARAM_KEY_NAME).toString();
                    if (temp.equals("biking")) {
                        mClsMask |= MASK_BIKING;
                    }
                    if (temp.equals("incar")) {
                        mClsMask |= MASK_DRIVING;
                    }
                    if (temp.equals("intrain")) {
                        mClsMask |= MASK_RESERVED;
                    }
                    if (temp.equals("walking")) {
                        mClsMask |= MASK_WALKING;
                    }
                    if (temp.equals("running")) {
                        mClsMask |= MASK_RUNNING;
                    }
                    if (temp.equals("sedentary")) {
                        mClsMask |= MASK_SEDENTARY;
                    }
                    Log.i(TAG, "clsmask " + mClsMask);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean setParam(String param) {
        Log.i(TAG, "setParam " + param);
        // Rejected input returns false and leaves the previous list and mask untouched.
        if (param == null || param.isEmpty())
            return false;

        // Stored before parsing, so getParam returns even a malformed string while the old list
        // and mask stay in effect.
        mParameter = new String(param);
        try {
            JSONObject jsonObj = new JSONObject(mParameter);
            // Expects a shape like {"version":1,"value":[{"activity":"walking"}]}; a missing or
            // non-array "value" fails with JSONException.
            mActivityTypeList = jsonObj.getJSONArray(PARAM_KEY_VALUE);
            setClsMask();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean castToTrigger() {
        mCastToTrigger = true;
        return mCastToTrigger;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    /**
     * Expects {"value":{"values":[{"activity":"<name>",...}]}} and reads only the first element of
     * "values".
     */
    @Override
    public void itemReceived(String content) {
        String value = content;
        try {
            JSONObject jsonObj = new JSONObject(value);
            JSONObject jvalue = jsonObj.getJSONObject(PARAM_KEY_VALUE);

            JSONArray jary = jvalue.getJSONArray("values");
            JSONObject jValues = jary.getJSONObject(0);
            String currentActivity = jValues.getString(PARAM_KEY_NAME);
            Log.i(TAG, "current activity " + currentActivity);
            // Repeated reports of the same activity are dropped, so state checks and handler calls
            // happen only when the activity changes.
            if (mLastActivity.equals(currentActivity)) {
                Log.i(TAG, "ignore duplicate report events here.");
                return;
            } else {
                mLastActivity = currentActivity;
            }
            // An unregistered activity switches ON to OFF; if the state is already OFF, nothing
            // happens.
            if (!isActivityRegistered(currentActivity)) {
                // no such activity definition
                if (mState == ON) {
                    mState = OFF;
                    Log.i(TAG, "State Off, condition changed, castToTrigger is " + mCastToTrigger);
                    if ((mCastToTrigger) && (mConditionHandler != null)) {
                        mConditionHandler.handleState(mInstanceID, mState);
                    }
                }
            } else {
                // Moving between two registered activities keeps the state ON and posts nothing;
                // only the OFF-to-ON edge posts data.
                if (mState == OFF) {
                    mState = ON;
                    Log.i(TAG, "State On, condition changed, castToTrigger is " + mCastToTrigger);

                    postData(currentActivity);
                    if ((mCastToTrigger) && (mConditionHandler != null)) {
                        mConditionHandler.handleState(mInstanceID, mState);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean startDataLooper() {
        // With a mask of 0x12 this builds {"mode":2,"clsmask":18}.
        String options  = "{\"mode\":2," +
                           "\"clsmask\":" + mClsMask + "}";
        Log.i(TAG, "before starting data looper");
        try {
            // Any exception from start is swallowed and reported as false.
            mActivityDataLooper.start(mContext, mCallback, options);
        } catch (Exception e) {
            Log.i(TAG, "Start data looper failed");
            return false;
        }
        return true;
    }

    private boolean stopDataLooper() {

        // Always returns true, so deActive always marks the plugin stopped.
        mActivityDataLooper.stop();
        return true;
    }

    /**
     * Scans the configured entries and compares each "activity" value with equals; a null list or
     * no match returns false.
     */
    private boolean isActivityRegistered(String activityValue) {


        Log.i(TAG, "reported activityValue:    <" + activityValue + ">");
        if (mActivityTypeList != null) {
            for (int idx = 0; idx < mActivityTypeList.length(); idx++) {
                if (!mActivityTypeList.isNull(idx)) {
                    try {
                        Log.i(TAG, "pre-defined activity[" + idx + "]:    <"
                                      + mActivityTypeList.getJSONObject(idx).get(PARAM_KEY_NAME) + ">");
                        if (activityValue.equals(mActivityTypeList.getJSONObject(idx).get(PARAM_KEY_NAME))) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }


    /**
     * Joins display names with ", ", so walking and incar give "Walking, In Car". An unknown first
     * name maps to "" and leaves the text empty, so the next name gets no leading comma.
     */
    public String getDescription() {
        String mActivityDescription = "";
        if (mActivityTypeList != null) {
            for (int idx = 0; idx < mActivityTypeList.length(); idx++) {
                if (!mActivityTypeList.isNull(idx)) {
                    try {
                        if (mActivityDescription.equals("")) {
                            mActivityDescription += ActivityPluginConfigureActivity.ActivityPluginInfo.getDisplayNameByValue(
                                    (String) mActivityTypeList.getJSONObject(idx).get(PARAM_KEY_NAME));
                        } else {
                            mActivityDescription += ", " + ActivityPluginConfigureActivity.ActivityPluginInfo.getDisplayNameByValue(
                                    (String) mActivityTypeList.getJSONObject(idx).get(PARAM_KEY_NAME));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mActivityDescription;
    }

    /**
     * Only onData does any work; the start, stop and error callbacks are empty.
     */
    private IDataLooper.Callback mCallback = new IDataLooper.Callback() {
        @Override
        public void onStarted(IDataLooper dataLooper) throws Exception {
        }

        @Override
        public void onStopped(IDataLooper dataLooper) throws Exception {
        }

        @Override
        public void onError(IDataLooper dataLooper, String error) throws Exception {
        }

        // Rewrites each element of the "values" array in place before handing the whole document
        // to itemReceived, although itemReceived reads only the first element.
        @Override
        public void onData(IDataLooper dataLooper, String data) throws Exception {
            JsonParser parser = new JsonParser();
            JsonObject jdata = parser.parse(data).getAsJsonObject();
            JsonArray jvalues = jdata.get("value").getAsJsonObject().get("values").getAsJsonArray();
            // Maps numeric codes to names by index, so 0 is "none" and 3 is "running"; a code
            // outside 0–7 throws out of onData.
            String [] svals = {"none", "biking","walking","running","incar","reserved","random","sedentary"};
            for (int i = 0; i < jvalues.size(); i++) {
                int iact;
                JsonObject jelem = jvalues.get(i).getAsJsonObject();
                iact = jelem.get("activity").getAsInt();
                // Replacing the integer with its name gives the shape itemReceived parses, so
                // {"activity":2} becomes {"activity":"walking"}.
                jelem.remove("activity");
                jelem.add("activity", new JsonPrimitive(svals[iact]));
            }
            itemReceived(jdata.toString());
        }

    };
}
