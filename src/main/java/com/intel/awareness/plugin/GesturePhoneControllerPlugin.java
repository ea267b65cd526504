package com.intel.awareness.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action plugin: an ear touch answers the ringing call and turning the handset face down switches
 * the ringer to vibrate. The saved ringer mode is put back when the data loopers are unregistered.
 */
public class GesturePhoneControllerPlugin extends ActionBase{
    private boolean mIsActive = false;
    private String mParam = null;
    private AudioManager mAudioManager;
    private ITelephony mITelephony;
    private Vibrator mVibrator;
    private int mMode = -1; // save current Ringer Mode
    private boolean mSetToMuteBefore = false; //whether the ringtong is set as mute
    static final public String PARAM_KEY_VERSION = "version";
    static final public int PLUGIN_VERSION = 2;
    static final public String PARAM_KEY_NAME_GESTURE = "gesture";
    static final public String PARAM_KEY_VALUE_GESTURE = "value";
    static final public String PARAM_KEY_NAME_TERMINAL = "face";
    static final public String PARAM_KEY_VALUE_TERMINAL = "value";
    private boolean mStateCheck = true; //whether we have added the listener
    private String mCurrentGesture = "non";
    private String mCurrentTerminal = "non";
    private static final int VIBRATION_TIME = 100; //tremble time
    private boolean mIsRunning = false;
    private static final String TAG = "GesturePhoneControllerPlugin";
    private static final String DEFINEGESTURE = "EarTouch"; //gesture for picking up the phone
    private static final String DEFINETERMINAL = "face_down";    //handset states for muting
    private DataLooper mGestureEartouchDataLooper = DataLooper.create("EarTouch");
    private DataLooper mTerminalDataLooper = DataLooper.create("TerminalContext");
    /**
     * Options for the ear-touch looper only; the terminal looper is started with null options.
     */
    private static final String OPTION="{\"clsmask\":3,\"continuous\":1}";

    /**
     * Succeeds only when the audio, telephony and vibrator services are all obtained.
     * registerRestart is called only on success.
     */
    public boolean active() {
        boolean ret = false;

        //get AudioManager
        getAudio();
        //get telephony for answering the phone
        ret = initITelephony();
        // A telephony failure returns before the vibrator is fetched, so mIsActive stays false.
        if(!ret){
            return ret;
        }
        //get vibrator
        getVibrate();
        //check which are failed
        if(mAudioManager == null || mITelephony == null || mVibrator == null){
            return false;
        }
        mIsActive = true;
        ret = true;
        registerRestart();
        return ret;
    }

    /**
     * Tears down when active; the loopers are stopped only while running. Returns false only if
     * unregistering fails while running, which leaves the plugin active.
     */
    public boolean deActive() {
        boolean ret = true;

        if (mIsActive) {
            // Reset so that the next takeAction starts the loopers again.
            mStateCheck = true;
           if(mIsRunning){
              if (unRegisterContextSource()) {
                  mIsRunning = false;
                  mIsActive = false;
                  unregisterRestart();
              }
              if(mIsActive == true){
                  ret = false;
              }
            } else {
              mIsActive = false;
              unregisterRestart();
            }
        }
        return ret;
    }

    /**
     * unregister the condition with aware service when action plot is revoked
     * or the action plot is deleted.
     */
    private boolean unRegisterContextSource() {
        boolean gestureStopped = true;
        boolean terminalStopped = true;
        Log.i(TAG, "unRegisterContextSource");
        //unRegister data looper;
        mGestureEartouchDataLooper.stop();
        mTerminalDataLooper.stop();
        //recovery ringer mode
        if (mSetToMuteBefore) {
            if (mMode == AudioManager.RINGER_MODE_NORMAL) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else if (mMode == AudioManager.RINGER_MODE_VIBRATE) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else if (mMode == AudioManager.RINGER_MODE_SILENT) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
            // Cleared so that the next face down saves the ringer mode afresh.
            mSetToMuteBefore = false;
        }
        if (!terminalStopped || !gestureStopped) {

            return false;
        }
        return true;
    }

    /**
     * get the static parameter of this action plot. Since the input parameter
     * of this plugin is empty, this function will always return null.
     *
     * @see com.intel.awareness.AwareHub.Plugin.IPlugin
     */
    public String getParam() {
        return mParam;
    }

    /**
     * get current status of this action plot
     *
     * @see com.intel.awareness.AwareHub.Plugin.IPlugin
     */
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * return the description of this action plot, which is always string "Using Gesture to control the phone".
     *
     * @see com.intel.awareness.AwareHub.Plugin.IPlugin
     */
    public String getDescription() {
        return "Using Gesture to control the phone";
    }

    /**
     * There is no parameter for this plugin, impact of this function is
     * none.
     *
     * @return return true directly.
     * @see com.intel.awareness.AwareHub.Plugin.IPlugin
     */
    public boolean setParam(String params) {
        return true;
    }

    /**
     * when action plot is revoked, this function will be invoked. The data
     * loopers are stopped, the ringer mode is restored and mStateCheck is set
     * as "true".
     *
     * @see com.intel.awareness.AwareHub.Plugin.ActionBase
     */
    public void revokeAction() {
        // Allows the next takeAction to start the loopers again.
        mStateCheck = true;
        if(unRegisterContextSource()){
            mIsRunning = false;
        }
    }

    /**
     * when action plot is taken, the data loopers for ear touch and terminal
     * state are started, unless they have been started already.
     *
     * @see com.intel.awareness.AwareHub.Plugin.ActionBase
     */
    public void takeAction() {
        // Guards against starting the loopers twice on repeated takeAction calls. It is cleared
        // whatever registerContextSource returns, so a new start waits for revokeAction or
        // deActive.
        if (mStateCheck) {
           mIsRunning = registerContextSource();
            mStateCheck = false;
        }
    }


    /**
     * called to do some init
     */
    private void getAudio(){
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private void getVibrate(){
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * getITelephony is not public on TelephonyManager, so it is reached by reflection. Any lookup
     * or invocation failure returns false and leaves mITelephony as it was.
     */
    private boolean initITelephony() {
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        boolean initflag = false;

        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
            if (getITelephonyMethod == null)
                return false;
            // Needed to call the non-public method; without it invoke throws
            // IllegalAccessException.
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException se) {
            se.printStackTrace();
            Log.e(TAG, "getTelephony Failed " + se.getMessage());
            return false;
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
            Log.e(TAG, "getTelephony Failed " + nsme.getMessage());
            return false;
        }
        try {
            mITelephony = (ITelephony) getITelephonyMethod.invoke(telMgr, (Object[]) null);
            initflag = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, "getTelephony Failed " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "getTelephony Failed " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "getTelephony Failed " + e.getMessage());
        }
        return initflag;
    }

    /*
    *   start data looper;
    */
    private boolean registerContextSource() {
        String strL = OPTION;
        String strT = null;
        boolean result = false;

        Log.i(TAG, "before starting data looper");
        //register Gesture
        try {
            // The ear-touch looper starts first; if it fails, the terminal looper is never
            // started.
            mGestureEartouchDataLooper.start(mContext, mGestureEartouchCallback, strL);
        } catch (Exception e) {
            Log.i(TAG, "Start gesture ear touch data looper failed");
            // A failed start leaves the looper marked started, so it is stopped for the next try.
            mGestureEartouchDataLooper.stop();
            return result;
        }
        //register Terminal
        try {
            // If this start fails, the ear-touch looper is stopped and the method returns false.
            mTerminalDataLooper.start(mContext,mTermianlCallback, strT);
            result = true;
        } catch (Exception e) {
            Log.i(TAG, "Start terminal data looper failed");
            mTerminalDataLooper.stop();
            mGestureEartouchDataLooper.stop();
        }
        return result;
    }

    private IDataLooper.Callback mGestureEartouchCallback = new IDataLooper.Callback() {
        @Override
        public void onStarted(IDataLooper looper)
                throws Exception {
        }

        @Override
        public void onStopped(IDataLooper looper)
                throws Exception {
        }

        @Override
        public void onError(IDataLooper looper, String s)
                throws Exception {
        }

        @Override
        public void onData(IDataLooper looper, String json)
                throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject jdata = parser.parse(json).getAsJsonObject();
        JsonObject jvalue = jdata.get("value").getAsJsonObject();
        // Index into svals: 0 None, 1 EarTouch, 2 EarTouchBack. Any other value throws out of
        // onData.
        int index = jvalue.get("eartouch").getAsInt();
        String[] svals = {"None","EarTouch","EarTouchBack"};
        // Replaces the object with the gesture name so that gestureEartouchItemReceived can read
        // "value" as a string. For example, {"value":{"eartouch":1}} becomes {"value":"EarTouch"}.
        jdata.remove("value");
        jdata.add("value", new JsonPrimitive(svals[index]));
        gestureEartouchItemReceived(jdata.toString());
        }
    };


    private IDataLooper.Callback mTermianlCallback = new IDataLooper.Callback() {
        @Override
        public void onStarted(IDataLooper looper)
                throws Exception {
        }

        @Override
        public void onStopped(IDataLooper looper)
                throws Exception {
        }

        @Override
        public void onError(IDataLooper looper, String s)
                throws Exception {
        }

        @Override
        public void onData(IDataLooper looper, String json)
                throws Exception {
        JsonParser parser = new JsonParser();
        JsonObject jdata = parser.parse(json).getAsJsonObject();
        JsonObject jvalue = jdata.get("value").getAsJsonObject();
        int orientXy = jvalue.get("orien_xy").getAsInt();
        int orientZ = jvalue.get("orien_z").getAsInt();
        String[] svals_xy = {"orient_unknown", "landscape_up", "landscape_down", "portrait_up", "portrait_down"};
        String[] svals_z = {"face_unknown", "face_up", "face_down"};
        // Rewrites the codes inside "value" and keeps the other members. For example,
        // {"orien_xy":3,"orien_z":2} becomes {"orient":"portrait_up","face":"face_down"}.
        jvalue.remove("orien_xy");
        jvalue.add("orient", new JsonPrimitive(svals_xy[orientXy]));
        jvalue.remove("orien_z");
        jvalue.add("face", new JsonPrimitive(svals_z[orientZ]));

        terminalItemReceived(jdata.toString());
        }
    };

    /**
     * handle the ear touch gesture data; an ear touch answers the ringing call.
     */

    public void gestureEartouchItemReceived(String dataList) throws RemoteException {

        String value = dataList;
        try {
            mCurrentGesture = new JSONObject(value).getString(PARAM_KEY_VALUE_GESTURE);
            Log.i(TAG, "Got Gesture " + mCurrentGesture);
            // Only "EarTouch" answers. "EarTouchBack" and "None" are just logged.
            if (mCurrentGesture.equals(DEFINEGESTURE)) {
                Log.i(TAG, "Got EarTouch, Answering Call");
                ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
                mVibrator.vibrate(VIBRATION_TIME);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e(TAG, "Exception: " + e1.getMessage());
        }
    }

    public void terminalItemReceived(String dataList) throws RemoteException {
        String value = dataList;
        try {
            mCurrentTerminal = new JSONObject(value).getJSONObject(PARAM_KEY_VALUE_TERMINAL).getString(PARAM_KEY_NAME_TERMINAL);
            Log.i(TAG, "Got Terminal " + mCurrentTerminal);
            // if face down, and has not been muted yet, mute ringer
            if (mCurrentTerminal.equals(DEFINETERMINAL) && (!mSetToMuteBefore)) {
                Log.i(TAG, "Got Face Down, Muting Ringtone");
                // Must be read before setRingerMode, or the value restored later would be VIBRATE.
                mMode = mAudioManager.getRingerMode();
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                mVibrator.vibrate(VIBRATION_TIME);
                mSetToMuteBefore = true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e(TAG, "Exception :" + e1.getMessage());
        }
    }

}
