/*
 * Action plugin that writes the sleeping context into the hub service and announces each change.
 * active binds the service, waits on mSignal for the connect callback, then resets the state to
 * "no_sleeping" through revokeAction; takeAction sets "sleeping". Each successful write is
 * followed by a SLEEPING_CONTEXT_CHANGED broadcast.
 */
package com.intel.awareness.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Service.IAwareHubService;

public class SleepingContextWriterPlugin extends ActionBase {

	public static final int PLUGIN_VERSION = 1;

	/**
	 * Key written by the configure activity; setParam stores whatever string arrives without
	 * parsing it.
	 */
	public static final String PARAM_KEY_VERSION = "key-version";

	private static final String TAG = "SleepingContextWriterPlugin";
	private boolean mIsRunning;
	private String mParameter;
	private String mSignal = new String("signal");
	private boolean mThreadFinishExecuted = false;
	private IAwareHubService mIService = null;
	private boolean mIsBound = false;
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
		// Cleared before binding, so the wait below lasts until this bind's connect callback.
		mThreadFinishExecuted = false;
		if (!bindAwareService()) {
			Log.e(TAG, "service bind error");
		} else {
			waitThreadResult();

			if (mIService == null) {
				Log.e(TAG, "service bind error");
			} else {
				// Each activation starts by writing the awake state to the service and
				// broadcasting it.
				revokeAction();
				mIsRunning = true;
				ret = mIsRunning;
			}
		}
		return ret;
	}

	@Override
	public boolean deActive() {
		unBindAwareService();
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
		mParameter = param;
		return true;
	}

	@Override
	public void revokeAction() {
		Log.i(TAG, "revoke");
		// Writes only when a handler, context and service are all present; otherwise the call does
		// nothing. A RemoteException skips the broadcast.
		if((mConditionHandler != null) && (mContext != null) && (mIService != null)){
			try {
				mIService.setValue("key_sleeping_context", "no_sleeping");
				broadCastSleepState(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void takeAction() {
		Log.i(TAG, "take action");
		// Same guards as revokeAction; the value is written before the broadcast, so receivers
		// that read the service see the new state.
		if((mConditionHandler != null) && (mContext != null) && (mIService != null)){
			try {
				mIService.setValue("key_sleeping_context", "sleeping");
				broadCastSleepState(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getDescription() {
		return "Write the sleeping context";
	}

	private boolean bindAwareService() {
		Log.i(TAG, "bind aware hub service");
		Intent intent = new Intent(
				"com.intel.awareness.AwareHub.Service.IAwareHubService");
		intent.setPackage("com.intel.awareness.AwareHub");
		mIsBound = mContext.bindService(intent, mConnection,
				mContext.BIND_AUTO_CREATE);
		return mIsBound;
	}

	/**
	 * Unbinds only after a successful bind, and clears mIService so later take and revoke calls do
	 * nothing.
	 */
	private void unBindAwareService() {
		Log.i(TAG, "un bind aware hub service");
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
			mIService = null;
		}
	}

	/**
	 * The extra carries "sleeping" or "nosleeping"; the condition plugin's receiver ignores it and
	 * reads the value from the service instead.
	 */
	private void broadCastSleepState(boolean isSleep){
		Intent intent = new Intent("com.intel.aware.awareness.SLEEPING_CONTEXT_CHANGED");
		if(isSleep){
			intent.putExtra("key_sleeping", "sleeping");
		}else{
			intent.putExtra("key_sleeping", "nosleeping");
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * Loops until notifyThreadResult sets the flag, so an interrupt or spurious wakeup goes back
	 * to waiting.
	 */
	private void waitThreadResult() {
		synchronized (mSignal) {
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
		synchronized (mSignal) {
			mThreadFinishExecuted = true;
			mSignal.notify();
		}
	}
}
