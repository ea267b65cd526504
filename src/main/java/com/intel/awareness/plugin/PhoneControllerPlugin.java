/*
 * Acts on a phone call according to a flag read from JSON: it hangs up, mutes the ringer or
 * answers. active looks up TelephonyManager and ITelephony through reflection, gets AudioManager
 * and registers a call-state listener on the main thread, and deActive unregisters it. The mute
 * path saves the prior ringer mode for revokeAction and sets a flag. The listener uses that flag
 * to restore the mode captured when ringing began, once the call ends or is picked up. setParam
 * must run before takeAction, and active must run before a mute because it supplies mAudioManager.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneControllerPlugin extends ActionBase {
    private static final String TAG = "PhoneControllerPlugin";

    public static final int PLUGIN_VERSION = 1;

    public static final String PARAM_KEY_VERSION = "key-version";
    public static final String PARAM_KEY_PHONE_CONTROL = "key-phone-control";

    /**
     * Values of key-phone-control. Any other value makes takeAction do nothing and leaves
     * getDescription returning an empty string.
     */
    public static final int FLAG_HUNG_UP = 0;
    public static final int FLAG_MUTE = 1;
    public static final int FLAG_ANSWER = 2;

    /**
     * Define the flag to indicate telephony control configuration.
     */
    private int mGivenPhoneControl;

    private boolean mIsRunning;

    private MyPhoneStateListener mPhoneStateListener;
    private ITelephony mITelephony;
    private TelephonyManager mTelephonyManager;
    private AudioManager mAudioManager;

    private String mDescription;
    private String mParameter;

    /**
     * -1 means no mode is saved. It is set by the first mute after activation or a revoke, and
     * cleared by revokeAction.
     */
    private int mPreviousRingerMode = -1;
    private int mOriginalRingerState;
    private boolean mIsSetToSilent;

    @Override
    public boolean active() {
        // If the reflective lookup fails, nothing is registered and the plugin does not report
        // itself as running.
        if (!initITelephony())
            return false;

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The listener is constructed inside the runnable, so it is created on the main thread,
        // whose looper then delivers its callbacks.
        Handler mainHandler = new Handler(mContext.getMainLooper());
        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                mPhoneStateListener = new MyPhoneStateListener();
                mTelephonyManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }
        };
        // set listener to main thread
        mainHandler.post(myRunnable);

        mIsRunning = true;
        // Each activation starts with no saved ringer mode.
        mPreviousRingerMode = -1;
        return true;
    }

    @Override
    public boolean deActive() {
        // Unregistration is posted to the main thread as well, so it runs after the posted
        // registration from active().
        new Handler(mContext.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (mPhoneStateListener != null)
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        });
        mITelephony = null;
        mAudioManager = null;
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
    public boolean setParam(String paramsAsJSONString) {
        Log.v(TAG, "in setParam");
        try {
            JSONObject params = new JSONObject(paramsAsJSONString);
            // A parse failure or missing key returns false and keeps the previous flag and
            // parameter string.
            mGivenPhoneControl = params.getInt(PARAM_KEY_PHONE_CONTROL);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get parameters from json String:");
            e.printStackTrace();
            return false;
        }
        mParameter = paramsAsJSONString;
        // Cleared here and rebuilt from the flag each time getDescription is called.
        mDescription = "";
        return true;
    }

    @Override
    public void revokeAction() {
        // Restores only once; for example, mode NORMAL saved by a mute is set back here and the
        // saved value returns to -1.
        if (mPreviousRingerMode != -1) {
            Log.i(TAG, "revoke action, set ringer mode to " + mPreviousRingerMode);
            mAudioManager.setRingerMode(mPreviousRingerMode);
            mPreviousRingerMode = -1;
        }
    }

    @Override
    public void takeAction() {
        switch (mGivenPhoneControl) {
        case (FLAG_HUNG_UP):
            try {
                ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                Log.i(TAG, "end call failed :");
                e.printStackTrace();
            }
            break;
        case (FLAG_MUTE):
            // Saving only when nothing is saved stops a second mute from overwriting the real
            // original with SILENT.
            if (mPreviousRingerMode == -1)
                mPreviousRingerMode = mAudioManager.getRingerMode();
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            // Tells the listener to restore the ringer when the call goes idle or off-hook.
            mIsSetToSilent = true;
            break;
        case (FLAG_ANSWER):
            try {
                ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
            } catch (SecurityException e) {
                Log.i(TAG, "answer call failed :");
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public String getDescription() {
        // No default case, so an unknown flag returns the empty description set in setParam.
        switch (mGivenPhoneControl) {
        case (FLAG_HUNG_UP):
            mDescription = "Hung Up the Call";
            break;
        case (FLAG_MUTE):
            mDescription = "Mute the Ringtone";
            break;
        case (FLAG_ANSWER):
            mDescription = "Answer the Incoming Call";
            break;
        }
        return mDescription;
    }

    /**
     * Uses reflection on the hidden getITelephony method and makes it accessible before invoking
     * it. Any lookup or invocation failure returns false. It also sets mTelephonyManager, which
     * listener registration needs.
     */
    private boolean initITelephony() {
        Method method_getITelephony = null;
        try {
            method_getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        method_getITelephony.setAccessible(true);

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // get ITelephony
            mITelephony = (ITelephony) method_getITelephony.invoke(mTelephonyManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // the call has ended or been answered
            if (state == TelephonyManager.CALL_STATE_IDLE
                    || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Restores mOriginalRingerState captured at ringing, which is separate from the
                // mode revokeAction restores.
                if (mIsSetToSilent == true) {
                    // restore ringer state
                    mAudioManager.setRingerMode(mOriginalRingerState);
                    mIsSetToSilent = false;
                    Log.i(TAG, "restore successfully");
                }
            }

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Records the ringer mode as it is when the phone starts ringing; the branch above
                // later restores this value.
                mOriginalRingerState = mAudioManager.getRingerMode();
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
