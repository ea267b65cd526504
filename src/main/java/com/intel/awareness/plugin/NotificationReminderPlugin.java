package com.intel.awareness.plugin;

import android.content.Intent;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * This plugin shows a reminder dialog when its action is taken.
 * The main control of the plugin is in parameter which is got from {@link NotiReminderPluginConfigureActivity} 
 *
 */
public class NotificationReminderPlugin extends ActionBase {

	/**
	 * Define log tag. 
	 * 
	 */
	public static final String TAG = "Notification Reminder Plugin";

	private boolean mIsActive = false;

	public static final int PLUGIN_VERSION = 0;

	public static final String PARAM_KEY_VERSION = "version-key";

	// reminder control content key.
	public static final String PARAM_KEY_RINGER_STATE = "Ringer-state";
	public static final String PARAM_KEY_VIBRATE_STATE = "Vibrate-state";
	public static final String PARAM_KEY_NOTIFICATION_NAME = "Notification-name";
	public static final String PARAM_KEY_NOTIFICATION_CONTENT = "Notification-content";
	public static final String PARAM_KEY_IS_SHOW_POPUP = "Notification-showpopup";

	// reminder control content value.
	private int mVibrate;
	private String mRinger = null;
	private String mNotiName = null;
	private String mNotiContent = null;
	// raw JSON parameter string
	private String mParam = null;
	private Boolean mIsShowPopUp = true; 

	// active the Plugin then set mIsActive as true
	public boolean active() {
		mIsActive = true;
		return true;
	}

	// deactivate the Plugin then set mIsActive as false.
	public boolean deActive() {
		mIsActive = false;
		return true;
	}

	// get the parameter information.
	public String getParam() {
		return mParam;
	}

	// get the isActive.
	public boolean isActive() {
		return mIsActive;
	}

	/**
	 * Null or empty input returns false without touching the stored string. Otherwise the raw
	 * string is kept even if parsing fails, and getParam returns it.
	 */
	public boolean setParam(String params) {
		boolean result = false;
		if (params == null || params.isEmpty()) {
			return result;
		}

		// get the params.
		mParam = params;
		try {
			JSONObject jsonObject = new JSONObject(mParam);
			// A missing key stops parsing there. Fields already read keep their new values, and
			// the rest keep their previous ones.
			mRinger = jsonObject.getString(PARAM_KEY_RINGER_STATE);
			mVibrate = jsonObject.getInt(PARAM_KEY_VIBRATE_STATE);
			mNotiName = jsonObject.getString(PARAM_KEY_NOTIFICATION_NAME);
			mNotiContent = jsonObject.getString(PARAM_KEY_NOTIFICATION_CONTENT);
			mIsShowPopUp = jsonObject.getBoolean(PARAM_KEY_IS_SHOW_POPUP);

			result = true;
			Log.i(TAG, mNotiName + " Notification reminder set");
		} catch (JSONException e) {
			Log.i(TAG, "JSON Exception " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void revokeAction() {
	}

	// take the action: start the ReminderDialog.
	public void takeAction() {
		Intent dialogIntent = new Intent(
				"com.intel.awareness.plugin.ReminderDialog");
		// set up the parameters which control the notification reminder
		dialogIntent.putExtra("Reminder Name", mNotiName);
		dialogIntent.putExtra("Reminder Content", mNotiContent);
		dialogIntent.putExtra("Ringer", mRinger);
		dialogIntent.putExtra("Vibrate", mVibrate);
		dialogIntent.putExtra("Is Show PopUp", mIsShowPopUp);
		// The instance hash code gives each plugin instance its own reminder ID.
		dialogIntent.putExtra("Reminder ID", this.hashCode());
		dialogIntent.putExtra("Is First Launch", true);
		// This is needed when mContext is not an Activity, since starting an activity from outside
		// one requires a new task.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// start ReminderDialog
		mContext.startActivity(dialogIntent);
	}

	@Override
	public String getDescription() {
		// This is null until setParam has read a name.
		return mNotiName;
	}
}
