/*
 * Turns orientation readings from a data looper into triggers for the enclosing situation.
 * setParam parses a JSON config that lists the face or orientation values to watch and an optional
 * in-call precondition. active() then either starts the looper at once or waits for a phone call
 * to go off-hook. The looper callback rewrites numeric codes into names, and itemReceived matches
 * them against the config, posting a Bundle and a trigger to mConditionHandler. mIsRunning and the
 * looper are shared by the caller's thread, the main-thread phone listener and a worker thread,
 * with looper start and stop serialized on the plugin's monitor.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalPlugin extends TriggerBase {

	private final static String TAG ="TerminalPlugin";

    public static final String PARAM_DEFINE = "define";
	public static final String PARAM_KEY_VALUE = "value";

	public static final String PARAM_KEY_VERSION = "version";
	public static final String PARAM_PRECONDITION = "precondition";
	public static final String VALUE_PARAM_PRECONDITION_INCALL = "incall";
	public static final String VALUE_PRARM_PRECONDITION_NONE = "none";

	public static final String PARAM_KEY_NAME1 = "face";
	public static final String PARAM_KEY_NAME2 = "orient";

	public static final int PLUGIN_VERSION = 2;

	private JSONArray mTerminalTypeList = null;

	/**
	 * Stays -1 until setParam succeeds; until then active() matches neither branch and returns
	 * false.
	 */
	private int mPrecondition = -1;

	private static final int PRECONDITION_NONE = 0;
	private static final int PRECONDITION_INCALL = 1;

	/**
	 * Volatile because the worker thread started on OFFHOOK reads it under the plugin's monitor.
	 */
	private volatile boolean mIsRunning = false;

	private String mParameter = null;
	private String mDescriptionStr = "";

	private TelephonyManager mTelephonyManager;
	private MyPhoneStateListener mPhoneStateListener;
	/**
	 * Last call state seen by the listener; written on the main thread and read again by the
	 * OFFHOOK worker thread.
	 */
	private volatile int mCurrentPhoneState;

	private DataLooper mDataLooper = null;

	public TerminalPlugin() {
		super();
		mDataLooper = DataLooper.create("TerminalContext");
	}

	/**
	 * Maps a reported name to key_value, e.g. "face_down" becomes "terminal_type_face_down"; any
	 * other string leaves key_value unset, but the Bundle with its mime type is still posted.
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

		if( mConditionHandler != null ) {
		    mConditionHandler.postData(b, mSituationID, mInstanceID);
		}
	}

	/**
	 * Builds and registers the listener from the main looper, so the listener is created on the
	 * main thread and its call-state callbacks run there; active() sets mTelephonyManager before
	 * calling this.
	 */
	private void registerPhoneStateCallback() {
		Handler mainHandler = new Handler(mContext.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
			mPhoneStateListener = new MyPhoneStateListener();
				mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			}
		};
		mainHandler.post(myRunnable);
	}

	private void unregisterPhoneStateCallback() {
		Log.i(TAG, "unregister phone state callback");
		// Posted to the main looper as well, so it runs after any pending registration.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mPhoneStateListener != null)
					mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		});
	}

	/**
	 * Without a precondition, the looper starts now and mIsRunning turns true only if that start
	 * succeeded. With incall, mIsRunning turns true at once and the looper waits for an OFFHOOK
	 * callback. When already running, this only returns true.
	 */
	public boolean active() {

		if( !mIsRunning ) {

			if (mPrecondition == PRECONDITION_NONE) {
				if (startDataLooper()) {
					mIsRunning = true;
				}
			} else if (mPrecondition == PRECONDITION_INCALL) {
				mIsRunning = true;
				Log.i(TAG, "Context Source Exist, Start to register phone state callback");
				mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Start from idle so the initial callback after registration reports an ongoing
				// call as a transition.
				mCurrentPhoneState = TelephonyManager.CALL_STATE_IDLE;
				registerPhoneStateCallback();
			}
		}
		return mIsRunning;
	}

	/**
	 * Returns true when the plugin was not running or has now stopped. The in-call path
	 * unregisters the listener asynchronously and also stops the looper, in case a call had
	 * started it.
	 */
	public boolean deActive() {

		if( mIsRunning ) {
			if (mPrecondition == PRECONDITION_NONE) {
				if (stopDataLooper()) {
					mIsRunning = false;
				}
			} else if (mPrecondition == PRECONDITION_INCALL) {
				unregisterPhoneStateCallback();
				if (stopDataLooper()) {
					mIsRunning = false;
				}
			}

			if( mIsRunning ) {
				return false;
			}
		}

		return true;
	}

	public String getParam() {

		return mParameter;
	}

	public String getDescription() {

		return mDescriptionStr;
	}

	public boolean isActive() {

		return mIsRunning;
	}

	/**
	 * For {"value":[{"define":"face_up"},{"define":"portrait_down"}],"precondition":"incall"} the
	 * description becomes "face_up portrait_down " with a trailing space and the precondition
	 * becomes incall; a missing value array makes this return false.
	 */
	public boolean setParam(String param) {
		
		if( param == null || param.isEmpty() ) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(param);
			mTerminalTypeList = jsonObject.getJSONArray(PARAM_KEY_VALUE);

			String description = "";
			for (int idx = 0; idx < mTerminalTypeList.length(); ++idx) {
		        description += mTerminalTypeList.getJSONObject(idx).get(PARAM_DEFINE) + " ";
		    }
			mDescriptionStr = description;
			// A missing precondition key, or any value other than incall, means no precondition.
			try {
				String s = jsonObject.getString(PARAM_PRECONDITION);
				if (VALUE_PARAM_PRECONDITION_INCALL.equals(s)) {
					mPrecondition = PRECONDITION_INCALL;
				} else {
					mPrecondition = PRECONDITION_NONE;
				}
			} catch (JSONException e) {
				// NO PRECONDITION
				mPrecondition = PRECONDITION_NONE;
			}

		} catch (JSONException e) {
			// On failure mParameter keeps its old value, though mTerminalTypeList may already have
			// been replaced.
			e.printStackTrace();
			Log.e(TAG, "Exception :" + e.getMessage());
			return false;
		}

		mParameter = param;
		return true;
	}

	/**
	 * Acts only when the state differs from mCurrentPhoneState: going OFFHOOK starts the looper,
	 * and any other new state stops it. Because active() seeds IDLE, an idle first callback is
	 * ignored.
	 */
	class MyPhoneStateListener extends PhoneStateListener {

		public void onCallStateChanged(int state, String incomingNumber) {
			if (state != mCurrentPhoneState) {
				mCurrentPhoneState = state;
				if (mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
					Log.i(TAG, "Phone state changed to OFFHOOK");
					// The start runs on its own thread, off the main thread that delivers this
					// callback.
					new Thread(new Runnable() {

						public void run() {
							Log.i(TAG, "Inside Thread To register item observer");
							// The call may have ended meanwhile and stopped the looper.
							synchronized (TerminalPlugin.this) {
								if (mIsRunning && mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
									startDataLooper();
								}
							}
						}
					}).start();
				} else {
					Log.i(TAG, "Phone state changed to None-OFFHOOK");
					stopDataLooper();
				}
			}
		}
	}

	/**
	 * Synchronized on the plugin, the same monitor the OFFHOOK thread takes, so start and stop
	 * never interleave; returns false if start throws.
	 */
	private synchronized boolean startDataLooper() {
		try {
			Log.i(TAG, "before start data looper");
			mDataLooper.start(mContext, mCallback, null);
			Log.i(TAG, "after start data looper");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Start data looper failed");
			return false;
		}
		return true;
	}

	/**
	 * Always reports success, so deActive's checks of this result always pass.
	 */
	private synchronized boolean stopDataLooper() {

		if(mDataLooper != null) {
			mDataLooper.stop();
		}
		return true;
	}

    private IDataLooper.Callback mCallback = new IDataLooper.Callback() {

		@Override
		public void onStarted(IDataLooper dataLooper) throws Exception {}

    	@Override
		public void onData(IDataLooper dataLooper, String data) throws Exception {
			// Replace the numeric orientation codes with their names
			JsonParser parser = new JsonParser();
            // The input must be a JSON object whose value object holds integer orien_xy and
            // orien_z fields.
            JsonObject jdata = parser.parse(data).getAsJsonObject();
            JsonObject jvalue = jdata.get("value").getAsJsonObject();
            int xy = jvalue.get("orien_xy").getAsInt();
            int z = jvalue.get("orien_z").getAsInt();

            // The codes index these arrays, xy in 0–4 and z in 0–2: orien_xy 3 with orien_z 2
            // becomes orient "portrait_up" and face "face_down". Codes outside those ranges throw
            // on the array index, and the exception leaves onData.
            String [] svals_xy = {
            	"orient_unknown",
            	"landscape_up",
            	"landscape_down",
            	"portrait_up",
            	"portrait_down" };
            String [] svals_z = {
            	"face_unknown",
            	"face_up",
            	"face_down" };

            jvalue.remove("orien_xy");
            jvalue.add("orient", new JsonPrimitive(svals_xy[xy]));
            jvalue.remove("orien_z");
            jvalue.add("face", new JsonPrimitive(svals_z[z]));

            // The rewritten JSON is parsed again with org.json by itemReceived.
            itemReceived(jdata.toString());
		}

		@Override
		public void onStopped(IDataLooper dataLooper) throws Exception {
		}

		@Override
		public void onError(IDataLooper dataLooper,String data) throws Exception {
		}
    };

	/**
	 * Face wins over orient. If both face_up and landscape_up are configured and a reading carries
	 * both, only face_up is posted and one trigger fires; readings that match neither are dropped
	 * without logging.
	 */
	public void itemReceived(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);

			String currentTerminalface = jsonObject.getJSONObject("value").getString("face");
			String currentTerminalorient =jsonObject.getJSONObject("value").getString("orient");


			if (isTerminalRegistered(currentTerminalface)) {
				Log.i(TAG, "I'm in Face");
				postData(currentTerminalface);
				if( mConditionHandler != null ) {
					mConditionHandler.handleTrigger(mInstanceID);
				}
			} else if (isTerminalRegistered(currentTerminalorient)) {
				Log.i(TAG, "I'm in Orient");
				postData(currentTerminalorient);

				if( mConditionHandler != null ) {
					mConditionHandler.handleTrigger(mInstanceID);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception :" + e.getMessage());
		}
	}

	/**
	 * Linear scan comparing the value with each entry's define; null entries are skipped, and an
	 * entry without define logs its exception and the scan moves on.
	 */
	private boolean isTerminalRegistered(String TerminalValue) {
		boolean isRegistered = false;

		Log.i(TAG, "reported TerminalValue:    <" + TerminalValue + ">");
		if (mTerminalTypeList != null) {
			for (int idx = 0; idx < mTerminalTypeList.length(); idx++) {
				if( !mTerminalTypeList.isNull(idx)) {
					try {
						Log.i(TAG, "pre-defined Terminal[" + idx + "]:    <"
								+ mTerminalTypeList.getJSONObject(idx).get(PARAM_DEFINE) + ">");
						if (TerminalValue.equals(mTerminalTypeList.getJSONObject(idx).get(PARAM_DEFINE))) {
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
}
