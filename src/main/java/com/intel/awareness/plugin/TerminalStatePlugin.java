/*
 * Turns device orientation samples into a boolean state for a condition handler. setParam reads a
 * JSON parameter with a "value" array of "define" names and an optional "precondition". active()
 * then either starts the data looper at once ("none"), or listens for call state and starts it
 * only while a call is off-hook ("incall"). Each looper sample goes through onData, which swaps
 * the numeric orientation codes for names, and then to itemReceived, which checks face and then
 * orient against the configured names and flips mState. mIsRunning, mState and mCurrentPhoneState
 * are shared by the caller's thread, the main-looper listener and a worker thread.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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

public class TerminalStatePlugin extends StateBase {

	/* Constants of Key Name in Parameter */
    public static final String PARAM_DEFINE = "define";
    /**
     * "face" and "orient" are the keys that onData writes into the sample's "value" object and
     * that itemReceived reads back.
     */
    public static final String PARAM_KEY_NAME1   = "face";
	public static final String PARAM_KEY_NAME2   = "orient";
	public static final String PARAM_KEY_VALUE   = "value";
	public static final String PARAM_PRECONDITION   = "precondition";
    public static final String PARAM_KEY_VERSION = "version";
    public static final int PLUGIN_VERSION = 2;
    public static final String VALUE_PARAM_PRECONDITION_INCALL = "incall";
    public static final String VALUE_PRARM_PRECONDITION_NONE = "none";

	/**
	 * mPrecondition keeps -1 until setParam succeeds, and neither branch of active() matches -1,
	 * so active() starts nothing and returns false.
	 */
	private static final int PRECONDITION_INCALL = 1;
	private static final int PRECONDITION_NONE = 0;

	private static final boolean ON = true;
	private static final boolean OFF = false;


    private static final String TAG = "TerminalStatePlugin";
    /**
     * Holds the parsed "value" array of the parameter; each entry is an object whose "define"
     * string is one accepted face or orient name.
     */
    private JSONArray mTerminalTypeList = null;
    private int mPrecondition = -1;
    private volatile boolean mIsRunning= false;
    private boolean mCastToTrigger = false;
    /**
     * True while the latest sample matches a configured name; it changes only on transitions, so
     * handleState is called once per edge.
     */
    private boolean mState = false;

    private String mParameter = null;
    private String mDescriptionStr = "";

    /* CSP data looper */
	private DataLooper mDataLooper = DataLooper.create("TerminalContext");

	private TelephonyManager mTelephonyManager;
	private MyPhoneStateListener mPhoneStateListener;
	/**
	 * Holds the last call state the listener saw; it is volatile because the worker thread reads
	 * it again before starting the looper.
	 */
	private volatile int mCurrentPhoneState;

	private IDataLooper.Callback mCallback = new IDataLooper.Callback() {

		@Override
		public void onStarted(IDataLooper looper) throws Exception {
		}

		@Override
		public void onStopped(IDataLooper looper) throws Exception {
		}

		@Override
		public void onError(IDataLooper looper, String msg) throws Exception {
		}

		// Expects JSON whose "value" object holds integer "orien_xy" and "orien_z". For example,
		// orien_xy 3 and orien_z 2 become "orient":"portrait_up" and "face":"face_down", because
		// the codes index svals_xy and svals_z directly.
		@Override
		public void onData(IDataLooper looper, String data) throws Exception {
			JsonParser parser = new JsonParser();
	        JsonObject jdata = parser.parse(data).getAsJsonObject();
	        JsonObject jvalue = jdata.get("value").getAsJsonObject();

	        int xy = jvalue.get("orien_xy").getAsInt();
	        int z = jvalue.get("orien_z").getAsInt();

	        String[] svals_xy = new String[] {
	            "orient_unknown",
	            "landscape_up",
	            "landscape_down",
	            "portrait_up",
	            "portrait_down",
	        };
	        String[] svals_z = new String[] {
	            "face_unknown", "face_up", "face_down",
	        };

	        /* replace the numeric orientation codes with their names */
	        jvalue.remove("orien_xy");
	        jvalue.add("orient", new JsonPrimitive(svals_xy[xy]));

	        jvalue.remove("orien_z");
	        jvalue.add("face", new JsonPrimitive(svals_z[z]));

	        // Passes on the rewritten document, so itemReceived compares names and not codes.
	        itemReceived(jdata.toString());
		}

	};

	/**
	 * Maps a matched name to "terminal_type_" plus that name under "key_value". A name outside the
	 * six known ones leaves out "key_value", but the bundle is still posted whenever content is
	 * non-null and a handler exists.
	 */
	void postData(String content) {
        Bundle b = new Bundle();

    	b.putString("key_mime_type", "aware/terminal");
		if ("face_down".equals(content)) {
			b.putString("key_value", "terminal_type_face_down");
		} else if ("face_up".equals(content)) {
			b.putString("key_value", "terminal_type_face_up");
		} else if ("landscape_down".equals(content)) {
			b.putString("key_value", "terminal_type_landscape_down");
		} else if ("landscape_up".equals(content)) {
			b.putString("key_value", "terminal_type_landscape_up");
		} else if ("portrait_down".equals(content)) {
			b.putString("key_value", "terminal_type_portrait_down");
		} else if ("portrait_up".equals(content)) {
			b.putString("key_value", "terminal_type_portrait_up");
		}

        if ((null != mConditionHandler) && (null != content)) {
            mConditionHandler.postData(b, mSituationID, mInstanceID);
        }
	}

	/**
	 * The listener is created and registered on the main looper, so mPhoneStateListener is set
	 * some time after active() has returned.
	 */
	private void registerPhoneStateCallback() {
		// Register phone state callback method
		Handler mainHandler = new Handler(mContext.getMainLooper());

		Runnable myRunnable = new Runnable() {
			public void run() {
				mPhoneStateListener = new MyPhoneStateListener();
				mTelephonyManager.listen(mPhoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}
		};
		mainHandler.post(myRunnable);
	}

	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Repeated callbacks that report the same state are ignored.
			if (state != mCurrentPhoneState) {
				mCurrentPhoneState = state;
				if (mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
					Log.i(TAG, "Phone state changed to OFFHOOK");
					// The looper is started on a new thread rather than on the main looper that
					// delivers this callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "Inside Thread To register item observer");
							// The call may have ended meanwhile and stopped the looper.
							synchronized (TerminalStatePlugin.this) {
								// Skips the start if deActive has cleared mIsRunning, or if the
								// state has left off-hook, by the time this thread gets the lock
								// it shares with startDataLooper and stopDataLooper.
								if (mIsRunning && mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
									startDataLooper();
								}
							}
						}
					}).start();
				} else {
					Log.i(TAG, "Phone state changed to None-OFFHOOK");
					// Any state other than off-hook (idle or ringing) stops the looper. If the
					// state was true, it is also cleared and false is reported.
					stopDataLooper();
					if (mState) {
						mState = false;
						if (mCastToTrigger && (mConditionHandler != null)) {
							try {
								mConditionHandler.handleState(mInstanceID, mState);
							} catch (Exception e) {
								Log.e(TAG, "Exception :" + e.getMessage());
							}
						}
					}
				}
			}
		}

	}

	private void unregisterPhoneStateCallback() {
		Log.i(TAG, "unregister phone state callback");
		// Posted to the main looper as well, so it runs after any pending registration.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			public void run() {
				// Guards the case where no registration runnable has run before this one, so there
				// is no listener to remove.
				if (mPhoneStateListener != null)
					mTelephonyManager.listen(mPhoneStateListener,
							PhoneStateListener.LISTEN_NONE);
			}
		});
	}

	@Override
    public boolean active() {
        // Calling active() again while running does nothing and returns true.
        if (!mIsRunning) {
			if (mPrecondition == PRECONDITION_NONE) {
				if (startDataLooper()) {
		            mIsRunning = ON;
				}
			} else if (mPrecondition == PRECONDITION_INCALL) {
				// mIsRunning is set before any call state arrives, so active() returns true even
				// though the looper will start only once a call goes off-hook.
				mIsRunning = ON;
				Log.i(TAG, "Start to register phone state callback");
				mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				registerPhoneStateCallback();
				// Seeds an idle state so an initial off-hook callback still starts the looper.
				mCurrentPhoneState = TelephonyManager.CALL_STATE_IDLE;
			}
		}

        return mIsRunning;
    }

    @Override
    public boolean deActive() {
        // Returns true when already inactive; otherwise returns whether mIsRunning was cleared.
        if (mIsRunning) {
			if (mPrecondition == PRECONDITION_NONE) {
				if (stopDataLooper())
					mIsRunning = OFF;
			} else if (mPrecondition == PRECONDITION_INCALL) {
				unregisterPhoneStateCallback();
				if (stopDataLooper()) {
					mIsRunning = OFF;
				}
			}
			return !mIsRunning;
		}
		return true;
    }

    @Override
    public String getParam() {
        return mParameter;
    }

    @Override
    public String getDescription() {
    	return mDescriptionStr;
    }

    @Override
    public boolean isActive() {
        return mIsRunning;
    }

    @Override
    public boolean setParam(String param) {
		// A null or empty parameter is rejected and leaves the earlier settings untouched.
		if ((null == param) || (param.isEmpty()))
			return false;

		boolean result = true;
		try {
			JSONObject jsonObject = new JSONObject(param);

			// If the "value" array is missing, or an entry has no "define", this throws and
			// setParam returns false; mParameter then keeps its old value.
			mTerminalTypeList = jsonObject.getJSONArray(PARAM_KEY_VALUE);

			/* Get Description String */
			mDescriptionStr = "";
			for (int idx = 0; idx < mTerminalTypeList.length(); idx++) {
				// Rebuilt on each call. For example, entries "face_up" and "portrait_down" give
				// "face_up portrait_down ".
				mDescriptionStr += mTerminalTypeList.getJSONObject(idx).get(PARAM_DEFINE) + " ";
			}

			// A missing precondition, or any string other than "incall", selects "none".
			try {
				String preconditionStr = jsonObject
						.getString(PARAM_PRECONDITION);
				if (VALUE_PARAM_PRECONDITION_INCALL.equals(preconditionStr)) {
					mPrecondition = PRECONDITION_INCALL;
				} else {
					mPrecondition = PRECONDITION_NONE;
				}
			} catch (JSONException le) {
				mPrecondition = PRECONDITION_NONE;
			}
			mParameter = param;
		} catch (JSONException je) {
			je.printStackTrace();
			Log.e(TAG, "Exception :" + je.getMessage());
			result = false;
		}
		return result;
	}


    /**
     * Returns false when start throws; being synchronized, it cannot overlap stopDataLooper or the
     * worker thread's check.
     */
    private synchronized boolean startDataLooper() {
        boolean result = true;
        try {
        	Log.i(TAG, "before start data looper");
        	mDataLooper.start(mContext, mCallback, null);
        	Log.i(TAG, "after start data looper");
        } catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Start data looper failed");
			result = false;
		}
        return result;
    }

    private synchronized boolean stopDataLooper() {
        boolean result = true;
        mDataLooper.stop();
        return result;
    }

    /**
     * The face name is tested before the orient name. While mState is true, further matching
     * samples are neither posted nor reported again. Example: with only "face_up" configured, a
     * face_up sample sets true, posts once and reports true; a later face_down, landscape_up
     * sample sets false and only reports false.
     */
    public void itemReceived(String value) throws RemoteException {
        try {
        	JSONObject jsonObject = new JSONObject(value);
			String currentTerminalface = jsonObject.getJSONObject(PARAM_KEY_VALUE).getString(PARAM_KEY_NAME1);
			String currentTerminalorient = jsonObject.getJSONObject(PARAM_KEY_VALUE).getString(PARAM_KEY_NAME2);
			/* based on face or orient info, set the corresponding state */
			if (isTerminalRegistered(currentTerminalface)) {
				if (!mState) {
					mState = true;
					Log.i(TAG, "I'm in Face");
					postData(currentTerminalface);
					if (mCastToTrigger && (mConditionHandler != null)) {
						mConditionHandler.handleState(mInstanceID, mState);
					}
				}
			} else if (isTerminalRegistered(currentTerminalorient)) {
				if (!mState) {
					mState = true;
					Log.i(TAG, "I'm in orient");
					postData(currentTerminalorient);
					if (mCastToTrigger && (mConditionHandler != null)) {
						mConditionHandler.handleState(mInstanceID, mState);
					}
				}
			} else {
				if (mState) {
					mState = false;
					if (mCastToTrigger && (mConditionHandler != null)) {
						mConditionHandler.handleState(mInstanceID, mState);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception :" + e.getMessage());
		}
    }

    /**
     * Matches terminalValue by equals against the "define" of each non-null entry. An entry that
     * is not an object is logged and skipped, and the loop goes on.
     */
    private boolean isTerminalRegistered(String terminalValue){
    	Log.i(TAG, "reported TerminalValue:    <" + terminalValue + ">");
    	boolean isRegistered = false;
		if (null != mTerminalTypeList) {
			for (int idx = 0; idx < mTerminalTypeList.length(); idx++) {
				if (!mTerminalTypeList.isNull(idx)) {
					try {
						Log.i(TAG, "pre-defined Terminal[" + idx + "]:    <"
								+ mTerminalTypeList.getJSONObject(idx)
										.get(PARAM_DEFINE) + ">");
						if (terminalValue.equals(mTerminalTypeList
								.getJSONObject(idx).get(PARAM_DEFINE))) {
							isRegistered = true;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "Exception : " + e.getMessage());
					}
				}
			}
		}
		return isRegistered;
    }

    /**
     * After this call, every later change of mState is also reported through handleState; nothing
     * in this class turns that off again.
     */
    @Override
    public boolean castToTrigger() {
        mCastToTrigger = true;
        return mCastToTrigger;
    }

    @Override
    public boolean getState() {
        return mState;
    }


}
