package com.intel.awareness.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports ON while the battery level is strictly between the two stored levels. Below and above
 * filters are stored as ranges: below 30 as 0..30, above 60 as 60..100, where 100 counts as above.
 */
public class PowerStatePlugin extends StateBase {
	public static final String PARAM_KEY_VERSION = "key-version";
	public static final String PARAM_KEY_STATE_FROM = "key-state-from";
	public static final String PARAM_KEY_STATE_TO = "key-state-to";
	public static final String PARAM_KEY_TYPE = "key-type";
	private static final boolean ON = true;
	private static final boolean OFF = false;
	private static final String TAG = "PowerStatePlugin";
	public static final int PLUGIN_VERSION = 1;
	private BroadcastReceiver mReceiver = null;
	private boolean mIsRunning = false;
	private boolean mCastToTrigger = false;
	private boolean mState = ON;
	private String mParameter = null;

	private static final int FILTER_TYPE_BELOW = 0;
	private static final int FILTER_TYPE_BETWEEN = 1;
	private static final int FILTER_TYPE_ABOVE = 2;

	private int mPowerL1;
	private int mPowerL2;
	private int mFilterType = -1;
	public static final int RESULT_CODE_ADD = 1;
	public static final int RESULT_CODE_CANCLE = 2;
	private boolean mFirstInitState = true;

	@Override
	public boolean active() {
		if (!mIsRunning) {

			mIsRunning = true;
			mFirstInitState = true;
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// The receiver is kept after deActive and reused on the next active.
			if (null == mReceiver) {
				mReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int level = intent.getIntExtra("level", -1);
						boolean tempState;
						// Both bounds are exclusive. With 20..80, levels 20 and 80 are OFF and 21
						// is ON. An above filter has no upper bound.
						if (mPowerL1 < level && (mPowerL2 > level || mFilterType == FILTER_TYPE_ABOVE)) {
							tempState = ON; // the new state
						} else {
							tempState = OFF;
						}
						// Battery-changed is sticky, so the current level arrives right after
						// registration. That first broadcast only sets the state and must not be
						// reported as a change.
						if(mFirstInitState == true) {
							mState = tempState; // init the state
							mFirstInitState = false;
						} else if (tempState != mState) {// state change
							mState = tempState;
							// Changes are pushed only after castToTrigger. Otherwise the state is
							// only available through getState.
							if (mCastToTrigger && mConditionHandler != null) {
								mConditionHandler.handleState(mInstanceID,
										mState);
							}
						}
					}
				};
			}
			mContext.registerReceiver(mReceiver, mFilter);
		}
		return true;
	}

	@Override
	public boolean deActive() {
		if (null != mReceiver) {
			mContext.unregisterReceiver(mReceiver);
			mIsRunning = false;
		}
		return true;
	}

	@Override
	public String getDescription() {
		String mystate = "There is no battery state";
		switch (mFilterType) {
		case FILTER_TYPE_ABOVE:
			mystate = "Battery state is above " + mPowerL1;
			break;
		case FILTER_TYPE_BETWEEN:
			mystate = "Battery state is between " + mPowerL1 + " and " + mPowerL2;
			break;
		case FILTER_TYPE_BELOW:
			mystate = "Battery state is below: " + mPowerL2;
			break;
		default:
			break;
		}
		return mystate;
	}

	@Override
	public String getParam() {
		return mParameter;
	}

	public boolean isActive() {
		return mIsRunning;
	}

	/**read the battery level range and filter type from the parameter
	 * @param param the parameter as a JSON string
	 * @return false if the parameter is null, otherwise true
	 */
	@Override
	public boolean setParam(String param) {
		if (null == param) {
			Log.e(TAG, "The parameter is null");
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			// The version is not compared, but getInt throws if it is missing, so then neither the
			// levels nor the type are read.
			jsonObject.getInt(PARAM_KEY_VERSION);
			mPowerL1 = jsonObject.getInt(PARAM_KEY_STATE_FROM);
			mPowerL2 = jsonObject.getInt(PARAM_KEY_STATE_TO);
			mFilterType = jsonObject.getInt(PARAM_KEY_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception :" + e.getMessage());
		}
		mParameter = param;
		return true;
	}

	@Override
	public boolean getState() {
		return mState;
	}

	@Override
	public boolean castToTrigger() {
		mCastToTrigger = true;
		return mCastToTrigger;
	}
}
