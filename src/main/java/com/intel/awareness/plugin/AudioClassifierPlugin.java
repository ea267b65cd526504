/*
 * Turns audio-class reports from a data looper into an on/off condition for the hub. A worker
 * thread loops while the plugin is active: it starts the looper, blocks in waitForItemUpdate until
 * onData has handled one sample or deactivation wakes it, then stops the looper. onData replaces
 * the reported integer index with a type name and passes the rewritten JSON to itemReceived.
 * itemReceived flips mState when the reported type enters or leaves the list that setParam parsed.
 * The handler is told of each flip only after castToTrigger has been called. setParam should run
 * before active; until then the list is null and no report matches.
 */
package com.intel.awareness.plugin;

import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.StateBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//************************************************************************************
//    plugin to enable condition based on the reported audio context
//    when audio context report in specific type list during measurement phase,
//    will cast to trigger to let the App to take actions
//    Support multiple selection
//************************************************************************************

public class AudioClassifierPlugin extends StateBase {

    // parameter key names
    public static final String PARAM_KEY_VERSION = "version";
    /**
     * "audio" is the key of each entry in the parameter, as in {"value":[{"audio":"Crowd"}]}, and
     * also the key inside each reported item's "value" object.
     */
    public static final String PARAM_KEY_NAME = "audio";
    public static final String PARAM_KEY_TYPE = "type";
    public static final String PARAM_KEY_VALUE = "value";

    public static final int PLUGIN_VERSION = 1;
    public static final String JSONSTR = "classifier";

    //if the plugin in running status
    private boolean mIsRunning = false;

    //if the plugin condition is ON
    private boolean mState = false;
    private String mSignal = new String("signal");

    //whether trigger with condition.
    private boolean mCastToTrigger = false;
    //the parameter that describes this plugin.
    private String mParameter = null;
    //the description for this plugin.
    private String mDescriptionStr = "";

    private JSONArray mAudioClassifierTypeList = null;

    //the type of the last reported audio context, for example, Crowd, Music, etc.
    private String mLastAudioClassifier = AudioClassifierPluginConfigureActivity.AudioClassifierPluginInfo.AUDIOCLASSIFIER_TYPE_INIT;

    //If the worker thread is running
    private boolean mIsWorkerThreadRunning = false;

    //this is the AudioClassification option
    private String mAudioOption = "{\"interval\":5000}";
    // synchronization of updateItems

    private String mUpdateItemLock = "updatelock";
    private boolean mUpdateItemDone = false;
    /**
     * One looper instance is reused; the worker thread starts and stops it once per received
     * sample.
     */
    private DataLooper mAudioClassificationDataLooper = DataLooper.create("AudioClassification");

    @Override
    public boolean active() {
        if (!mIsRunning) {
            Log.i(TAG, "active");

            // registerAudioContextSource only starts the worker and returns true, so the first
            // call sets mIsRunning; further calls while running return at once.
            if (registerAudioContextSource()) {
                registerRestart();
                mIsRunning = true;
            }
            Log.i(TAG, "active done " + mIsRunning);
        }

        return mIsRunning;
    }

    private boolean registerAudioContextSource() {
        // The flag is set before the thread starts so that the new thread's loop condition is
        // already true.
        mIsWorkerThreadRunning = true;
        new WorkerThread().start();
        return true;
    }

    @Override
    public void itemReceived(String itemJson) throws RemoteException {
        try {
            JSONObject jitem = new JSONObject(itemJson);
            JSONObject jvalue = jitem.getJSONObject("value");
            String currentAudioClassifier = jvalue.getString(PARAM_KEY_NAME);
            Log.i(TAG, "current is " + currentAudioClassifier + "last is " + mLastAudioClassifier);

            // mLastAudioClassifier starts as "audioclassifier", which matches no type name, so the
            // first real report always takes the change branch.
            if (mLastAudioClassifier.equals(currentAudioClassifier)) {
                // nothing changes since last update
                Log.i(TAG, "lastAudioClassifier.equals(currentAudioClassifier)");
            } else {
                mLastAudioClassifier = currentAudioClassifier;

                // check whether the current audio context is one of the configured types
                if (!isAudioClassifierRegistered(currentAudioClassifier)) {
                    if (mState) {
                        mState = false;
                        Log.i(TAG, "State Off, condition changed, castToTrigger is " + mCastToTrigger);
                        // The handler hears only transitions, never a repeat of the current state.
                        if (mCastToTrigger && mConditionHandler != null) {
                            mConditionHandler.handleState(mInstanceID, mState);
                        }
                    }
                } else {
                    if (!mState) {
                        mState = true;
                        Log.i(TAG, "State On, condition changed, castToTrigger is " + mCastToTrigger);
                        if (mCastToTrigger && mConditionHandler != null) {
                            mConditionHandler.handleState(mInstanceID, mState);
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            // A malformed item, or one missing "value" or "audio", leaves mState and the last type
            // unchanged.
            e1.printStackTrace();
        }

        Log.d(TAG, "" + itemJson);
    }

    private boolean unRegisterAudioContextSource() {
        boolean r = true;
        // The flag is cleared before the worker is woken, so the worker stops the looper and
        // leaves its loop instead of starting another round.
        mIsWorkerThreadRunning = false;
        notifyItemUpdateDone();
        return r;
    }

    @Override
    public boolean deActive() {
        if (mIsRunning) {
            if (unRegisterAudioContextSource()) {
                unregisterRestart();
                mIsRunning = false;
            }

            if (mIsRunning) {
                return false;
            } else {
                return true;
            }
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


    public boolean setParam(String param) {
        if (param != null && !param.isEmpty()) {
            // On null or empty input the method returns false and keeps the previous parameter,
            // list and description.
            mParameter = new String(param);
        } else {
            return false;
        }

        try {//parse the parameter.
            JSONObject jobj = new JSONObject(mParameter);
            // mParameter already holds the new string at this point, so it stays replaced even if
            // the "value" array is missing and false is returned.
            mAudioClassifierTypeList = jobj.getJSONArray(PARAM_KEY_VALUE);
            mDescriptionStr = "";

            for (int i = 0; i < mAudioClassifierTypeList.length(); i++) {
                // Example: [{"audio":"Crowd"},{"audio":"Music"}] gives the description "Crowd
                // Music " with a trailing space.
                mDescriptionStr = mDescriptionStr + mAudioClassifierTypeList.getJSONObject(i).get(PARAM_KEY_NAME) + " ";

            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean castToTrigger() {
        // Nothing in this class resets the flag, so every later state change is forwarded.
        mCastToTrigger = true;
        return mCastToTrigger;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    @Override
    public String getDescription() {
        return mDescriptionStr;
    }

    //check if the latest reported value belongs to audioclassifierTypeList
    private boolean isAudioClassifierRegistered(String audioclassifierValue) {
        Log.i(TAG, "reported audioclassifier Value:    <" + audioclassifierValue + ">");

        boolean isRegistered = false;
        // While setParam has not parsed a list, every report counts as unregistered.
        if (mAudioClassifierTypeList != null) {
            for (int i = 0; i < mAudioClassifierTypeList.length(); i++) {
                if (!mAudioClassifierTypeList.isNull(i)) {
                    try {
                        Log.i(TAG, mAudioClassifierTypeList.getString(i));
                        Log.i(TAG, "pre-defined audioclassifier[" + i + "]:    <" + mAudioClassifierTypeList.getJSONObject(i).get(PARAM_KEY_NAME) + ">");

                        // The match is a case-sensitive String.equals against the entry's "audio"
                        // value; an entry without that key throws, is logged, and the scan moves
                        // on to the next entry.
                        if (audioclassifierValue.equals(mAudioClassifierTypeList.getJSONObject(i).get(PARAM_KEY_NAME))) {
                            isRegistered = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.i(TAG, "isAudioClassifierRegistered " + "return " + isRegistered);
        return isRegistered;
    }


    public void waitForItemUpdate() {
        synchronized (mUpdateItemLock) {
            // The flag is cleared on entry, so only a notify that comes after this point releases
            // the wait. The loop also absorbs spurious wakeups, and an interrupt is only logged
            // before waiting again.
            mUpdateItemDone = false;
            while (!mUpdateItemDone) {
                try {
                    Log.i(TAG, "Start waitForItemResult");
                    mUpdateItemLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "End of waitForItemResult");
            }
        }
    }

    public void notifyItemUpdateDone() {
        synchronized (mUpdateItemLock) {
            mUpdateItemDone = true;
            // notifyAll wakes the worker, whether the call comes from onData after a sample or
            // from deactivation.
            mUpdateItemLock.notifyAll();
        }
    }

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

        @Override
        public void onData(IDataLooper dataLooper, String data) throws Exception {
            JsonParser parser = new JsonParser();
            JsonObject jdata = parser.parse(data).getAsJsonObject();

            //the data looper reports audio as an integer index; replace it with the type name
            JsonObject jvalue = jdata.get(PARAM_KEY_VALUE).getAsJsonObject();
            int ival = jvalue.get("audio").getAsInt();
            // The integer is used as an index into this table; for example {"value":{"audio":2}}
            // becomes {"value":{"audio":"Mechanical"}} before itemReceived parses it.
            String[] svals = {"Crowd", "Music", "Mechanical", "Motion", "Male", "Female", "Silence", "unknown"};
            jvalue.remove("audio");
            jvalue.add("audio", new JsonPrimitive(svals[ival]));
            itemReceived(jdata.toString());
            // This runs after the item is handled and releases the worker, which then stops the
            // looper and begins the next round.
            notifyItemUpdateDone();
        }
    };

    private class WorkerThread extends Thread {
        @Override
        public void run() {
            while (mIsWorkerThreadRunning) {
                try {
                    // Each round passes mAudioOption {"interval":5000} to start. If start throws,
                    // the worker still blocks below until a data callback or deactivation wakes
                    // it.
                    mAudioClassificationDataLooper.start(mContext, mCallback, mAudioOption);
                } catch (Exception e) {
                    Log.e(TAG, "satrt AudioClassificationDataLooper fail");
                    e.printStackTrace();
                }
                waitForItemUpdate();
                mAudioClassificationDataLooper.stop();
            }
        }
    }


    private static final String TAG = "AudioClassifierPlugin";
    private static final boolean ON = true;
    private static final boolean OFF = false;
}
