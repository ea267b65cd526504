/*
 * Fires a trigger when the charger is plugged in, unplugged, or either, as chosen by the connect
 * value in a JSON parameter. setParam must run before active, since active builds its intent
 * filter from the parsed value. It then registers a receiver whose every broadcast calls
 * handleTrigger with the instance ID, and deActive unregisters it.
 */
package com.intel.awareness.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerConnectPlugin extends TriggerBase {
	private BroadcastReceiver mPowerConnectReceiver = null;
	private boolean mRunning = false;
	private String mConnect = null;
	private String mParam = null;
	public static final int PLUGIN_VERSION = 1;
	public static final String PARAM_KEY_VERSION = "version-key";
	public static final String PARAM_KEY_CONNECT = "connect";
	public static final String ACTION_CONNECT_ON = "on";
	public static final String ACTION_CONNECT_OFF = "off";
	public static final String ACTION_CONNECT_BOTH = "both";
	private static final String TAG = "PowerConnectPlugin";

	@Override
	public boolean active() {
		boolean result = false;
		if (isValid()) {
			if (!mRunning) {
				IntentFilter powerconnected = new IntentFilter();
				// For example {"connect":"both"} adds both power actions; a null or any other
				// value logs and returns false without registering.
				if (mConnect != null && ACTION_CONNECT_ON.equals(mConnect)) {
					powerconnected.addAction(Intent.ACTION_POWER_CONNECTED);
				} else if (mConnect != null && ACTION_CONNECT_OFF.equals(mConnect)) {
					powerconnected.addAction(Intent.ACTION_POWER_DISCONNECTED);
				} else if (mConnect != null && ACTION_CONNECT_BOTH.equals(mConnect)) {
					powerconnected.addAction(Intent.ACTION_POWER_CONNECTED);
					powerconnected.addAction(Intent.ACTION_POWER_DISCONNECTED);
				} else {

					Log.e(TAG, "Do not meet the condition, so return");
					return result;
				}

				// The receiver is created once and reused by later active calls after deActive.
				if (mPowerConnectReceiver == null) {
					mPowerConnectReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							mConditionHandler.handleTrigger(mInstanceID);
						}
					};
				}
				// The filter is fixed here, so a setParam call while running takes effect only
				// after deActive and active.
				mContext.registerReceiver(mPowerConnectReceiver, powerconnected);
				mRunning = true;
				result = true;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String getDescription() {
		String mPowerConnectPluginDescription;
		mPowerConnectPluginDescription = "Power Connect status:" + mConnect;
		return mPowerConnectPluginDescription;
	}

	@Override
	public boolean deActive() {
		// Returns true even when nothing was registered, so a second call does nothing and still
		// succeeds.
		if (mRunning) {
			if (mPowerConnectReceiver != null) {
				mContext.unregisterReceiver(mPowerConnectReceiver);
			}
			mRunning = false;
		}
		return true;
	}

	@Override
	public boolean isActive() {
		return mRunning;
	}

	@Override
	public boolean setParam(String param) {
		boolean result = false;
		if (param == null) {
			result = false;
		} else {
			// The raw string is kept even when parsing fails. In that case mConnect keeps its
			// earlier value, and true is still returned.
			mParam = param;
			if (param != null && !param.isEmpty()) {
				try {
					JSONObject json = new JSONObject(param);
					mConnect = json.getString(PARAM_KEY_CONNECT);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "Exception :" + e.getMessage());
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public String getParam() {
		return mParam;
	}

	private boolean isValid() {
		return (mInstanceID != -1 && mConditionHandler != null && mContext != null);
	}
}
