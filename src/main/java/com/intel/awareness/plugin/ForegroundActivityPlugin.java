/*
 * Implements a condition plugin whose state is true while the package on top of the running-task
 * stack is one of a configured set. setParam parses the configured package names and the display
 * text. active registers a screen on/off receiver and starts one polling thread; every
 * SLEEP_FOR_UPDATE ms that thread reads the top task's package and passes it to
 * activityMonitorFun. The receiver, waitThreadResult and notifyThreadResult share the mSignal
 * monitor, so polling pauses while the screen is off. State changes reach mConditionHandler only
 * after castToTrigger, and deActive stops and joins the thread and then unregisters the receiver.
 */
package com.intel.awareness.plugin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundActivityPlugin extends StateBase {

	private static final String TAG = "ForegroundActivityPlugin";

	public static final int PLUGIN_VERSION = 0;

	public static final String PARAM_KEY_NAME = "foregroundactivity";
	public static final String PARAM_KEY_DISPLAY = "display";
	public static final String PARAM_KEY_DISPLAY_VALUE = "displayname";
	public static final String PARAM_KEY_VALUE = "value";
	public static final String PARAM_KEY_TYPE = "type";
	public static final String PARAM_KEY_VERSION = "version";

	private boolean mIsRunning = false;
	private boolean mState = false;
	/**
	 * Set on each package change and cleared when the new package matches a list entry, so after
	 * the scan it means the foreground moved to an unlisted app.
	 */
	private boolean mHandlerOffState = false;
	private ActivityManager mActivityManager;

	private boolean mCastToTrigger = false;
	private String mParameter = null;
	private String mDescriptionStr = "";
	private static final boolean ON = true;
	private static final boolean OFF = false;
	private static final int SLEEP_FOR_UPDATE = 5000;

	/**
	 * Entries of the 'value' array from setParam, each an object whose PARAM_KEY_NAME field holds
	 * a package name; null until setParam has parsed one.
	 */
	private JSONArray mForegroundActivityTypeList = null;
	private String mLastForegroundActivity = "";
	private BroadcastReceiver mReceiver = null;
	private final String mstrScreenOn = "android.intent.action.SCREEN_ON";
	private volatile Thread mPthread = null;
	private boolean mIsThreadRunning = true;
	private String mSignal = new String("signal");
	private boolean isThreadTernimated = false;

	/**
	 * Acts only when the package differs from the last one seen, so a poll on the same app does
	 * nothing. Example with list [{"foregroundactivity":"com.a"}]: moving to com.a finds a match,
	 * calls handleState(true) if mState was false and sets mState. A later move to com.b finds no
	 * match, leaves mHandlerOffState true, and the block below then sets mState false and reports
	 * false.
	 */
	private synchronized void activityMonitorFun(String pkg) {
		if (!pkg.equals(mLastForegroundActivity)) {
			mLastForegroundActivity = pkg;
			Log.i(TAG, "mLastForegroundActivity" + mLastForegroundActivity);
			mHandlerOffState = true;
			if (mForegroundActivityTypeList != null)
			{
				for (int idx = 0; idx < mForegroundActivityTypeList.length(); idx++) {
					try {
						Log.i(TAG,
								"regisgered list"
										+ mForegroundActivityTypeList
												.getJSONObject(idx).get(
														PARAM_KEY_NAME));
						if (mForegroundActivityTypeList.getJSONObject(idx)
								.get(PARAM_KEY_NAME)
								.equals(mLastForegroundActivity)) {

							// Reports ON only on a false-to-true transition; consecutive matching
							// apps keep mState true without a repeated call.
							if (!mState && mCastToTrigger && mConditionHandler != null) {
								mConditionHandler.handleState(mInstanceID,
										true);
								Log.i(TAG, "HandleState ON");
							}
							mState = true;
							mHandlerOffState = false;
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Log.i(TAG, "mHandlerOffState = " + mHandlerOffState
						+ "mState = " + mState);
				// Reports OFF only when the previous state was on and the new package matched no
				// entry.
				if (mHandlerOffState && mState) {
					mState = false;
					if (mCastToTrigger && mConditionHandler != null) {
						mConditionHandler.handleState(mInstanceID, mState);
						Log.i(TAG, "HandleState off");
					}
				}
			}
		}
	}

	@Override
	public boolean active() {
		if (mIsRunning)
			return true;

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.SCREEN_ON");

		mFilter.addAction("android.intent.action.SCREEN_OFF");
		if (mReceiver == null) {

			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();
					Log.i(TAG, action);

					if (Intent.ACTION_SCREEN_ON.equals(action))// SreenOn
					{
						mIsThreadRunning = true;
						notifyThreadResult();
					} else {
						mIsThreadRunning = false;
					}
				}
			};

		}
		mContext.registerReceiver(mReceiver, mFilter);

		mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (mActivityManager == null) {

			return false;
		}

		mIsRunning = true;
		isThreadTernimated = false;
		// A thread is started only if none exists; deActive nulls mPthread after join, so the next
		// active starts a fresh one.
		if (mPthread == null) {
			mPthread = new Thread(new Runnable() {
				@Override
				public void run() {

					while (!isThreadTernimated) {
						// blocks while the screen is off
						waitThreadResult();

						List<ActivityManager.RunningTaskInfo> mTaskInfo = mActivityManager
								.getRunningTasks(1);

						if (mTaskInfo != null && !mTaskInfo.isEmpty()) {
							String pkg = mTaskInfo.get(0).topActivity
									.getPackageName();
							if (pkg != null) {
								activityMonitorFun(mTaskInfo.get(0).topActivity
										.getPackageName());
							}

						}

						// The sleep sets the poll interval, and the termination flag is checked
						// only after it, so the join in deActive can wait up to SLEEP_FOR_UPDATE
						// ms.
						try {
							Thread.sleep(SLEEP_FOR_UPDATE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			mPthread.start();
		}

		Log.i(TAG, "active");
		return true;
	}

	@Override
	public boolean deActive() {
		Log.i(TAG, "deActive");
		if (mIsRunning) {

			isThreadTernimated = true;
			if (mPthread != null) {
				// wake the thread in case it is waiting for the screen to turn on
				notifyThreadResult();
				try {
					Log.i(TAG, "before mPthread.join");
					mPthread.join();
					mPthread = null;
					Log.i(TAG, "mPthread.join finished");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mContext.unregisterReceiver(mReceiver);

			mIsRunning = false;

		}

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

	/**
	 * Expects JSON with a 'value' array of {foregroundactivity: package} objects and a 'display'
	 * array of {displayname: text} objects; null or empty input is rejected without touching
	 * stored state.
	 */
	@Override
	public boolean setParam(String arg0) {
		if (arg0 == null || arg0.isEmpty())
			return false;
		// Stored before parsing, so getParam returns this string even when parsing below fails and
		// false is returned.
		mParameter = arg0;

		try {
			JSONObject jsonObject = new JSONObject(mParameter);
			mForegroundActivityTypeList = jsonObject
					.getJSONArray(PARAM_KEY_VALUE);
			JSONArray mForegroundActivityValeList = jsonObject
					.getJSONArray(PARAM_KEY_DISPLAY);

			mDescriptionStr = "";
			// Each display name gets a trailing space, e.g. labels Mail and Maps give "Mail Maps
			// ".
			for (int idx = 0; idx < mForegroundActivityValeList.length(); idx++) {
				Log.i(TAG,
						(String) mForegroundActivityValeList.getJSONObject(idx)
								.get(PARAM_KEY_DISPLAY_VALUE));
				mDescriptionStr += (String) mForegroundActivityValeList
						.getJSONObject(idx).get(PARAM_KEY_DISPLAY_VALUE)
						+ " ";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	@Override
	public boolean castToTrigger() {
		mCastToTrigger = true;
		return mCastToTrigger;
	}

	@Override
	public boolean getState() {
		Log.i(TAG, "mState = " + mState);

		return mState;
	}

	@Override
	public String getDescription() {

		return mDescriptionStr;
	}

	/**
	 * Blocks only when mIsThreadRunning is false. A notify from SCREEN_ON or from deActive
	 * releases it, and an interrupt is logged and also lets the loop continue.
	 */
	private void waitThreadResult() {
		synchronized (mSignal) {
			try {

				if (!mIsThreadRunning) {
					Log.i(TAG, "wait");
					mSignal.wait();
					Log.i(TAG, "wait end");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "InterruptedException :" + e.getMessage());
			}

		}
	}

	private void notifyThreadResult() {
		synchronized (mSignal) {
			mSignal.notify();

		}
	}

}
