/*
 * Condition plugin that reports whether the hub's sleeping context matches the configured target.
 * setParam parses JSON into the sleep and wake flags. active binds the hub service, blocks on
 * mSignal until onServiceConnected calls notifyThreadResult, then registers a receiver for the
 * sleeping-context-changed broadcast. Once castToTrigger has been called, each broadcast makes the
 * receiver read the state from the service and call handleState(true) when it matches a selected
 * flag, or handleState(false) when it stops matching. getState answers the same question
 * synchronously, and deActive unregisters and unbinds.
 */
package com.intel.awareness.plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.AwareHub.Service.IAwareHubService;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepingContextConditionPlugin extends StateBase {

	public static final int PLUGIN_VERSION = 1;

	/**
	 * JSON keys shared with the configure activity, which writes them and pre-fills its buttons
	 * from them.
	 */
	public static final String PARAM_KEY_VERSION = "key-version";
	public static final String SLEEPING_SLEEP = "sleep";
	public static final String SLEEPING_WAKE = "wake";

	private static final String TAG = "SleepingContextConditionPlugin";
	/**
	 * Target flags filled by isParameterValid; the receiver and getState compare the hub's state
	 * value against them.
	 */
	private boolean mChageToSleep;
	private boolean mChageToWake;
	/**
	 * Set only by castToTrigger; until then the receiver still reads the state but never calls the
	 * condition handler.
	 */
	private boolean mCastToTrigger;
	private String mParameter;
	private boolean mIsRunning;
	private String mSleepState;
	private BroadcastReceiver mReceiver;
	/**
	 * Lock and wait object for the bind handshake; mThreadFinishExecuted is the flag guarded by
	 * it.
	 */
	private String mSignal = new String("signal");
	private boolean mThreadFinishExecuted = false;
	/**
	 * Whether handleState(true) was the last report, so repeated matching broadcasts do not report
	 * again and a non-match reports false only after a true.
	 */
	private boolean mHanderStateOn = false;
	private IAwareHubService mIService = null;
	private boolean mServiceBound = false;
	/**
	 * The callbacks set or clear mIService; the connect callback also releases waitThreadResult in
	 * active.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "Aware Hub Service Connected");
			mIService = IAwareHubService.Stub.asInterface(service);

			notifyThreadResult();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "Aware Hub Service Disconnected");
			mIService = null;
		}
	};

	@Override
	public boolean active() {
		boolean ret = false;

		mReceiver = new BroadcastReceiver() {
			private boolean mHandlerOff = true;

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onRecevie");
				// Reset on each broadcast; only a branch that finds a match clears it, so a null
				// or unmatched state reaches the OFF step below. Example: with sleep=true,
				// wake=false and state "no_sleeping" it stays true, so an earlier ON becomes OFF.
				mHandlerOff = true;
				String action = intent.getAction();

				if ("com.intel.aware.awareness.SLEEPING_CONTEXT_CHANGED".equals(action)) {
					// The state comes from the service, not from the intent's extra; it is null if
					// the service is gone or the call fails.
					mSleepState = readSleepState();
					if(mCastToTrigger){
						if(mSleepState != null && mSleepState.equals("sleeping")) {
							if (mChageToSleep){
								mHandlerOff = false;
								if(!mHanderStateOn){
									if(null != mConditionHandler) {
										mConditionHandler.handleState(mInstanceID,true);
										Log.i(TAG, "mChageToSleep HandleState ON");
										mHanderStateOn = true;
									}
								}
							}
						} else if(mSleepState != null && mSleepState.equals("no_sleeping")) {
							if (mChageToWake) {
								mHandlerOff = false;
								if(!mHanderStateOn){
									if(null != mConditionHandler) {
										mConditionHandler.handleState(mInstanceID,true);
										Log.i(TAG, "mChageToWake HandleState ON");
										mHanderStateOn = true;
									}
								}
							}
						}
						if(mHandlerOff) {
							if(mHanderStateOn){
								if(null != mConditionHandler) {
									mConditionHandler.handleState(mInstanceID, false);
									mHanderStateOn = false;
									Log.i(TAG, "HandleState OFF");
								}
							}
						}
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.intel.aware.awareness.SLEEPING_CONTEXT_CHANGED");

		// Cleared before binding, so waitThreadResult blocks until this bind's onServiceConnected
		// runs.
		mThreadFinishExecuted = false;
		if (!bindAwareService()) {
			Log.e(TAG, "service bind error");
		} else {
			// Blocks the calling thread until the connect callback sets the flag; mIService is
			// checked afterwards because it may still be null.
			waitThreadResult();

			if (mIService == null) {
				Log.e(TAG, "service bind error");
			} else {
				Log.i(TAG, "Active inside ");
				// The receiver is registered only once the service is available, so readSleepState
				// has a service on the first broadcast.
				mContext.registerReceiver(mReceiver, filter);
				mIsRunning = true;
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean deActive() {
		// Unbinding after unregistering also sets mIService to null.
		mContext.unregisterReceiver(mReceiver);
		unBindAwareService();
		Log.i(TAG, "DeActive inside ");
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
	public boolean setParam(String param) {
		boolean ret = false;
		if(!isParameterValid(param)) {
			return ret;
		} else {
			mParameter = param;
			Log.i(TAG, "setParam " + mParameter);
			ret = true;
		}
		return ret;
	}


	/**
	 * Parsing doubles as validation: "sleep" and "wake" must both be present booleans. The flags
	 * are written as a side effect, so this must run before the receiver or getState rely on them.
	 */
	private boolean isParameterValid(String param){
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(param);
			mChageToSleep = jsonObj.getBoolean(SLEEPING_SLEEP);
			mChageToWake = jsonObj.getBoolean(SLEEPING_WAKE);

			Log.i(TAG,"para mChageToSleep = "+mChageToSleep + " mChageToWake = "+ mChageToWake);
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		ret = true;
		return ret;
	}

	@Override
	public String getDescription() {
		return "Get Sleeping Context Condition";
	}

	@Override
	public boolean castToTrigger() {
		mCastToTrigger = true;
		return mCastToTrigger;
	}

	/**
	 * Explicit intent by action and package; the result is kept so unBindAwareService unbinds only
	 * after a successful bind.
	 */
	private boolean bindAwareService() {
		Log.i(TAG, "bind aware hub service");
		Intent intent = new Intent(
				"com.intel.awareness.AwareHub.Service.IAwareHubService");
		intent.setPackage("com.intel.awareness.AwareHub");
		mServiceBound = mContext.bindService(intent, mConnection,
				mContext.BIND_AUTO_CREATE);
		return mServiceBound;
	}

	private void unBindAwareService() {
		Log.i(TAG, "un bind aware hub service");
		if (mServiceBound) {
			mContext.unbindService(mConnection);
			mServiceBound = false;
			mIService = null;
		}
	}

	/**
	 * Queries the hub directly: "sleeping" returns mChageToSleep, "no_sleeping" returns
	 * mChageToWake, and any other or null value returns false. mIService is used without a null
	 * check, so active must have bound the service first.
	 */
	public boolean getState(){
		String tmpState = null;
		try {
			tmpState = mIService.getValue("key_sleeping_context");
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (tmpState != null && tmpState.equals("sleeping")) { // context is sleeping now
			if(mChageToSleep){ // the condition waits for sleep, so it holds.
				return true;
			} else{
				return false;
			}			
		}else {
			if(tmpState != null && tmpState.equals("no_sleeping")) { // context is awake now
				if(mChageToWake){
					return true;
				} else{
					return false;
				}
			} else{ // maybe no initialize.
				return false;
			}
		}
	}

	private String readSleepState() {
		// Copied so the null check and the call use the same reference even if
		// onServiceDisconnected clears the field.
		IAwareHubService service = mIService;
		if (service == null) {
			return null;
		}
		try {
			return service.getValue("key_sleeping_context");
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void waitThreadResult() {
		synchronized (mSignal) {
			// A loop rather than a single wait, so spurious wakeups and interrupts go back to
			// waiting until the flag is set.
			while (mThreadFinishExecuted == false) {
				try {
					mSignal.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.e(TAG, "InterruptedException :" + e.getMessage());
				}
			}
		}
	}

	private void notifyThreadResult() {
		// The flag is set under the lock before notify, so a waiter that has not yet reached wait
		// still sees it.
		synchronized (mSignal) {
			mThreadFinishExecuted = true;
			mSignal.notify();
		}
	}
}
