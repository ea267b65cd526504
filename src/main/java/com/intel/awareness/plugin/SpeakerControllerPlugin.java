/*
 * Drives the speakerphone as a situation action. setParam stores a JSON string whose "mode-key"
 * picks on, off or auto, and takeAction applies that mode through AudioManager between active()
 * and deActive(). The first takeAction that gets past the headset checks records whether the
 * speaker was on. revokeAction writes that state back once, but only when the phone-state
 * condition read through mConditionHandler is idle. Off mode reads the proximity condition: near
 * turns the speaker off and puts the device to sleep, and far registers user activity. Auto mode
 * turns the speaker on only when the terminal condition reports face up.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerControllerPlugin extends ActionBase {
	private static final String TAG = "SpeakerControllerPlugin";
	/**
	 * Gate for takeAction and revokeAction; set only by active() and cleared only by deActive().
	 */
	private boolean mIsActive = false;
	/**
	 * Mode parsed from mParam by isParameterValid. It stays -1 until a recognized mode is parsed,
	 * and while it is -1 takeAction changes nothing and getDescription returns an empty string.
	 */
	private int mChageTo = -1;
	private String mParam = null;
        /**
         * Set by the first takeAction that gets past the headset checks and cleared by
         * revokeAction. Later takeAction calls in the same cycle do not overwrite the saved state.
         */
        private boolean mIsRavokeable = false;
        /**
         * Speaker state (MODE_ON or MODE_OFF) as it was before this plugin's first change;
         * revokeAction restores it.
         */
        private int mLastRavokeState = MODE_OFF;

	public static final int PLUGIN_VERSION = 1;
	public static final String PARAM_KEY_VERSION = "version-key";
	public static final String PARAM_KEY_MODE = "mode-key";

	public static final String TURN_ON = "on";
	public static final String TURN_OFF = "off";

	public static final String AUTO = "auto";

	private static final int MODE_OFF = 0;
	private static final int MODE_ON = 1;
	private static final int MODE_AUTO = 2;

	@Override
	public String getParam() {
		return mParam;
	}

	@Override
	public boolean setParam(String param) {
		// Rejects null, non-JSON text and JSON without mode-key. On rejection mParam keeps its old
		// value, but a valid string also refreshes mChageTo as a side effect.
		if (!isParameterValid(param)) {
			return false;
		}
		mParam = param;
		Log.i(TAG, "setParam " + mParam);

		return true;
	}

	@Override
	public void revokeAction() {
		Log.i(TAG, "revokeAction");
		if (mContext == null) {
			return;
		}
		// Re-parsing mParam here also refreshes mChageTo.
		if (!isParameterValid(mParam) || !mIsActive) {
			return;
		}

		// The restore runs only if the phone-state value is idle or null. Any failure reading it,
		// such as an empty result list throwing on get(0), also skips the restore.
		try {
			ArrayList<String> mimeTypes = new ArrayList<String>();
			mimeTypes.add(new String("aware/aware-phone-state"));
			ArrayList<Bundle> phoneBundles = new ArrayList<Bundle>();
			phoneBundles = mConditionHandler.getData(mSituationID, mimeTypes);
			Bundle phoneBundle = phoneBundles.get(0);
			String phone_status = phoneBundle
					.getString("key_value");
			if (phone_status != null
					&& !phone_status.equals("aware_phone_state_idle")) {
				Log.i(TAG, "phone state is " + phone_status + ", return");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Clearing the flag after restoring lets the next takeAction capture a fresh state.
		if (mIsRavokeable) {
                    if (mLastRavokeState == MODE_ON) {
                        Log.i(TAG, "setSpeakerphoneOn true");
                        audioManager.setSpeakerphoneOn(true);
                    } else {
                        Log.i(TAG, "setSpeakerphoneOn false");
                        audioManager.setSpeakerphoneOn(false);                 
                    }
                    mIsRavokeable = false;
                }
        	}

	@Override
	public void takeAction() {
		/*
		 * 1、judge the parameter validity 2、get current status 3、set the new
		 * status
		 */
		Log.i(TAG, "takeAction");
                if (mContext == null) {
			return;
		}
		// Re-parses mParam, so mChageTo always matches the stored parameter before the mode is
		// chosen.
		if (!isParameterValid(mParam) || !mIsActive) {
			return;
		}

		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Snapshot taken before any change; it is both the saved state for revoke and the on-mode
		// comparison value.
		boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
		int currentMODE = isSpeakerOn ? MODE_ON : MODE_OFF;

		// With a wired headset or Bluetooth SCO in use, the method returns before saving any
		// state, so such a call leaves nothing for revokeAction to restore.
		if (audioManager.isWiredHeadsetOn()) {
			Log.i(TAG, "WiredHeadsetOn");
			return;
		} 
		if (audioManager.isBluetoothScoOn()) {
			Log.i(TAG, "BluetoothScoOn");
			return;
		}
		if (!mIsRavokeable) {
		    mLastRavokeState = currentMODE;
		    mIsRavokeable = true;
		    Log.i(TAG, "revokestate " + mLastRavokeState);
		}
			
		Log.i(TAG, "currentMODE " + currentMODE + " " + "audioManager.isSpeakerphoneOn = "
						+ audioManager.isSpeakerphoneOn());
		if (mChageTo == MODE_ON) {
			Log.i(TAG, "mode on");
			// Already on: nothing changes. The state was still saved above, so a later revoke
			// writes back the same value.
			if (currentMODE == mChageTo) {
				return;
			}

			try {
				if (!audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(true);
					Log.i(TAG, "audioManager.setSpeakerphoneOn(true)");
					Log.i(TAG,
							"currentMODE " + currentMODE + " "
									+ "audioManager.isSpeakerphoneOn = "
									+ audioManager.isSpeakerphoneOn());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mChageTo == MODE_OFF) {
			// Off mode does not compare with currentMODE. With proximity "near" it turns the
			// speaker off if it is on and sleeps the device. With "far" it calls userActivity. A
			// null or other value, or a failed read, does nothing.
			Log.i(TAG, "mode off");
			try {
				ArrayList<String> mimeTypes = new ArrayList<String>();
				mimeTypes.add(new String("aware/proximity-status"));
				ArrayList<Bundle> proximiValues = new ArrayList<Bundle>();
				proximiValues = mConditionHandler.getData(mSituationID,
						mimeTypes);
				Log.i(TAG, "Bundle values " + proximiValues);
				Bundle proximityBundle = null;
				proximityBundle = proximiValues.get(0);
				String proximity = proximityBundle
						.getString("key_value");
				Log.i(TAG, "proximiti status = " + proximity);

				PowerManager pm = (PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE);
				if (null != proximity
						&& proximity.equals("proximity_status_near")) {
					if (audioManager.isSpeakerphoneOn()) {
						audioManager.setSpeakerphoneOn(false);
						Log.i(TAG, "audioManager.setSpeakerphoneOn(false)");
						Log.i(TAG,
								"currentMODE " + currentMODE + " "
										+ "audioManager.isSpeakerphoneOn = "
										+ audioManager.isSpeakerphoneOn());
					}
					// The current uptime is passed as the event time for goToSleep, and for
					// userActivity below.
					pm.goToSleep(SystemClock.uptimeMillis());
					Log.i(TAG, "go to sleep");
				} else if (null != proximity
						&& proximity.equals("proximity_status_far")) {
					pm.userActivity(SystemClock.uptimeMillis(), true);
					Log.i(TAG, "userActivity");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mChageTo == MODE_AUTO) {
			// Auto mode only ever turns the speaker on, and only when the device is face up; any
			// other terminal value leaves the speaker as it is.
			Log.i(TAG, "mode auto");
			try {
				ArrayList<String> mimeTypes = new ArrayList<String>();
				mimeTypes
						.add(new String("aware/terminal"));
				ArrayList<Bundle> terminalValues = new ArrayList<Bundle>();
				terminalValues = mConditionHandler.getData(mSituationID,
						mimeTypes);
				Bundle terminalBundle = terminalValues.get(0);
				String terminal_status = terminalBundle
						.getString("key_value");
				if (terminal_status != null
						&& terminal_status.equals("terminal_type_face_up")) {
					try {
						if (!audioManager.isSpeakerphoneOn()) {
							audioManager.setSpeakerphoneOn(true);
							Log.i(TAG,
									"audioManager.setSpeakerphoneOn(true)");
							Log.i(TAG, "currentMODE "
									+ currentMODE + " "
									+ "audioManager.isSpeakerphoneOn = "
									+ audioManager.isSpeakerphoneOn());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "takeAction finished!");
	}

	/**
	 * Example: {"mode-key":"off"} sets mChageTo to MODE_OFF and returns true. {"mode-key":"loud"}
	 * returns true but keeps the earlier mChageTo. {} makes getString throw, so it returns false.
	 */
	private boolean isParameterValid(String configureString) {
		if (configureString == null) {
			return false;
		}
		try {
			JSONObject paramJson = new JSONObject(configureString);
			String mode = paramJson.getString(PARAM_KEY_MODE);
			if (TURN_ON.equals(mode)) {
				mChageTo = MODE_ON;
			} else if (TURN_OFF.equals(mode)) {
				mChageTo = MODE_OFF;
			} else if (AUTO.equals(mode)) {
				mChageTo = MODE_AUTO;
			}
			Log.i(TAG, "mChageTo " + mChageTo);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Only flips the gate; no audio state is read or saved here.
	 */
	@Override
	public boolean active() {
		mIsActive = true;
		return true;
	}

	@Override
	public boolean deActive() {
		mIsActive = false;
		return true;
	}

	@Override
	public boolean isActive() {
		return mIsActive;
	}

	/**
	 * Maps mChageTo to a label; -1 gives an empty string.
	 */
	@Override
	public String getDescription() {
		return (mChageTo == MODE_ON) ? "Open Speaker"
				: ((mChageTo == MODE_OFF) ? "Close Speaker"
						: (mChageTo == MODE_AUTO) ? "AutoSet  Speaker" : "");
	}
}
