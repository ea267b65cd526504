/*
 * Turns proximity-sensor readings into trigger events for the hub's condition handler. setParam
 * parses a JSON config holding the near and far mode flags and an optional precondition, and it
 * must run before active(), because active() branches on the parsed precondition. With
 * precondition "none", active() registers the sensor listener at once. With "incall", it instead
 * listens for call state on the main looper, and the sensor is registered only while the phone is
 * off-hook. Each matching reading in onSensorChanged posts a status bundle and then calls
 * handleTrigger; sensor registration and unregistration are synchronized on the plugin instance.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximityPlugin extends TriggerBase implements SensorEventListener{

	private static final String TAG = "ProximityPlugin";
	private volatile boolean mIsActive = false;
	/**
	 * These mode flags are written by isParameterValid and choose which readings fire in
	 * onSensorChanged.
	 */
	private boolean mChageToNear = false;
	private boolean mChageToFar = false;
	private String mParam = null;
	
	public final static String VALUE_PRARM_PRECONDITION_NONE = "none";
	public final static String VALUE_PARAM_PRECONDITION_INCALL = "incall";
	
	private final static int PRECONDITION_NONE = 0;
	private final static int PRECONDITION_INCALL = 1;
	/**
	 * Stays -1 until a parameter has been parsed; in that state active() matches neither branch
	 * and returns false.
	 */
	private int mPrecondition = -1;
	private boolean mProximityRegistered = false;
	
	public static final int PLUGIN_VERSION = 1;
	
	public static final String PARAM_KEY_VERSION = "version-key";
	public static final String PARAM_KEY_MODE_NEAR = "mode-key-near";
	public static final String PARAM_KEY_MODE_FAR = "mode-key-far";
	public static final String PARAM_PRECONDITION = "precondition";
	
	// Threshold around 0 used to tell "near" from "far"
	private static final float MAGIC_NUMBER = 0.0001F;
	private SensorManager mSenMana;
	private Sensor mProximitySensor;
	
	@Override
	public String getParam() {
		return mParam;
	}
	
	@Override
	public boolean setParam(String param) {

		boolean ret = true;
		
		// Validation and parsing happen in one pass, so the mode and precondition fields are
		// written before mParam is assigned.
		ret = isParameterValid(param);		
		if (false == ret) {
			return false;
		}
		
		mParam = param;

		Log.i(TAG, "setParam " + mParam);
		
		return true;
	}
	
	/**
	 * Both mode keys must be present as booleans, otherwise the JSONException makes the parameter
	 * invalid. The precondition is optional: if it is missing or has any value other than
	 * "incall", it means none. Example: {"mode-key-near":true,"mode-key-far":false} gives
	 * near-only mode with no precondition.
	 */
	private boolean isParameterValid(String param) {
		boolean res = true;
		
		try {
			JSONObject keyJasonObj = new JSONObject(param);
			mChageToNear = keyJasonObj.getBoolean(PARAM_KEY_MODE_NEAR);
			mChageToFar = keyJasonObj.getBoolean(PARAM_KEY_MODE_FAR);
			try {
				final String precondition = keyJasonObj.getString(PARAM_PRECONDITION);
				if (VALUE_PARAM_PRECONDITION_INCALL.equals(precondition)) {
					mPrecondition = PRECONDITION_INCALL;
				} else {
					mPrecondition = PRECONDITION_NONE;
				}
			} catch (JSONException e) {
				mPrecondition = PRECONDITION_NONE;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	/**
	 * Looks up the sensor service on every call and returns registerListener's result; in the
	 * "none" branch, active() sets mIsActive only if this returns true.
	 */
	private synchronized boolean registerProximity() {
        mSenMana = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSenMana.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mProximityRegistered = mSenMana.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.i(TAG, "Proximity Registered "+mProximityRegistered);
        return mProximityRegistered;
	}
	
	/**
	 * The mProximityRegistered guard makes repeated calls from deActive and from the call-state
	 * listener harmless.
	 */
	private synchronized void unregisterProximity() {
		if (mSenMana != null && mProximityRegistered == true) {
			mSenMana.unregisterListener(this);
			mProximityRegistered = false;
		}
	}
	
	private TelephonyManager mTelephonyManager;
	private MyPhoneStateListener mPhoneStateListener;
	/**
	 * Declared volatile because it is written on the main looper and read on the worker thread
	 * started for off-hook.
	 */
	private volatile int mCurrentPhoneState;
	
	private void registerPhoneStateCallback() {
		// Run the callback in UI thread context.
		//
		// PhoneStateListener requires a Looper, so the listener is created
		// and registered on the main Looper of mContext.
		
		Handler mainHandler = new Handler(mContext.getMainLooper());
		Runnable myRunnable = new Runnable() {
		    public void run() {                 
				mPhoneStateListener = new MyPhoneStateListener();
				mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		    }
		}; 
		mainHandler.post(myRunnable);
	}
	
	private void unregisterPhoneStateCallback() {
		Log.i(TAG, "unregister phone state callback");
		
		// Unregister PhoneStateListener, posted so it runs after any pending registration.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
		    public void run() {
				if (mPhoneStateListener != null)
					mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		    }
		});
	}		
	
	class MyPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			// Repeated reports of the same state are ignored. active() seeds mCurrentPhoneState idle,
			// so a call already in progress when the listener registers counts as a change.
			if (state == mCurrentPhoneState) {
				return;
			}
			mCurrentPhoneState = state;
			if (mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
				Log.i(TAG, "Phone state changed to OFFHOOK");
				// Registration runs on a new thread. Under the plugin lock it rechecks mIsActive
				// and the call state, so nothing is registered if the plugin was deactivated or
				// the call ended before the thread ran.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "Inside Thread To register item observer");
						synchronized (ProximityPlugin.this) {
							if (mIsActive && mCurrentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
								registerProximity();
							}
						}
					}
				}).start();
			} else {
				Log.i(TAG, "Phone state changed to None-OFFHOOK");
				// Any state other than off-hook, whether idle or ringing, removes the sensor
				// listener.
				unregisterProximity();
			}
		}
	}	
	
	@Override
	public boolean active() {
		// Calling active() again while already active does nothing.
		if (mIsActive) {
			return true;
		}		
		if (mPrecondition == PRECONDITION_NONE) {
			if (registerProximity()) {
				mIsActive = true;
			}
		} else if (mPrecondition == PRECONDITION_INCALL) {
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			mCurrentPhoneState = TelephonyManager.CALL_STATE_IDLE;
			registerPhoneStateCallback();
			// In this branch active() reports success before the phone listener is registered on
			// the main looper; the sensor itself is registered later, once a call goes off-hook.
			mIsActive = true;
		}
		return mIsActive;
	}

	@Override
	public boolean deActive() {	
		Log.i(TAG, "deActive");
		// The flag is cleared first, so a pending off-hook worker thread sees it and skips
		// registering.
		mIsActive =false;
		
		if (mPrecondition == PRECONDITION_INCALL) {
			unregisterPhoneStateCallback();
		}
		unregisterProximity();
		return true;
	}

	@Override
	public boolean isActive() {
		return mIsActive;
	}
	
	@Override
	public String getDescription() {
		String strRespo = "Proximity";
		// With both modes set, the result is "Proximity Near Far".
		if (mChageToNear) {
			strRespo += " Near";
		}
		if (mChageToFar) {
			strRespo += " Far";
		}
		return strRespo;
	}	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.i(TAG, "onAccuracyChanged");
	}
	
	// Post Data, the value tells whether it's near or far
	private void postData(String proximityStatus) {
		Bundle data = new Bundle();
		data.putString("key_mime_type", "aware/proximity-status");
		data.putString("key_value", proximityStatus);
		mConditionHandler.postData(data, mSituationID, mInstanceID);		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		Log.i(TAG, "onSensorChanged"+event.values[0]);
		// The near and far checks are independent. A reading of 0.0 fires near and 5.0 fires far,
		// while a reading below -MAGIC_NUMBER matches neither.
		if (mChageToNear) {
			// A reading of about 0 counts as "Near"
			if ((event.values[0] <= MAGIC_NUMBER) && (event.values[0] >= -1*MAGIC_NUMBER)) {	
				postData("proximity_status_near");
				mConditionHandler.handleTrigger(mInstanceID);
			}
		}
		
		if (mChageToFar) {
			if (event.values[0] > MAGIC_NUMBER) {
				postData("proximity_status_far");
				mConditionHandler.handleTrigger(mInstanceID);
			}
		}
	}		
}
