/*
 * Lets the user set up a notification reminder with a name, content, ringtone, vibrate mode and
 * popup flag. It stores these as one JSON string in the "iplugin-param-extra" intent extra, using
 * the key names from NotificationReminderPlugin. onCreate reads any existing string through
 * loadParam and setParam, which fill the shared fields and the views. The ringtone picker reports
 * back through onActivityResult, and the vibrate dialog fragment reports back through
 * doDialogItemClick. onAdd serializes the fields into the launching intent and returns it as the
 * result.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiReminderPluginConfigureActivity extends Activity {
	private static final String TAG = "NotiReminderPluginConfigureActivity";

	private static final int VERSION = 1;

	/**
	 * Used both as the stored ringer value meaning no ringtone and as the label shown for it; any
	 * other mRinger value is treated as a ringtone URI string.
	 */
	public static final String RINGERSILENT = "Silent";
	private TextView mTvRingtone;
	/**
	 * Index into the select_dialog_items_vibrate_state array, used for the label text and as the
	 * preselected item in the vibrate dialog.
	 */
	private int mVibrate;
	private String mParams = null;
	private Intent mIntent = null;

	private String mRinger = null;
	private String mNotiName = null;
	private String mNotiContent = null;
	private CheckBox mShowPopUp;
	/**
	 * Stays true unless loaded params override it; it is applied to the checkbox only after
	 * loadParam has run.
	 */
	private Boolean mIsShowPopUp = true;

	private DialogFragment mFragment;

	private TextView mTvVibrate = null;

	private EditText mReminderName = null;
	private EditText mReminderContent = null;
	private Button mBtCancel;
	private Button mBtAddAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_reminder);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mTvRingtone = (TextView) findViewById(R.id.item_ringtone_state);
		mTvVibrate = (TextView) findViewById(R.id.item_vibrate_state);

		mReminderName = (EditText) findViewById(R.id.et_noti_reminder_name);
		mReminderContent = (EditText) findViewById(R.id.et_noti_reminder_content);

		// Defaults are set before loadParam so that a missing or empty extra leaves the screen
		// showing Silent.
		mRinger = RINGERSILENT;
		mTvRingtone.setText(RINGERSILENT);

		mIntent = getIntent();
		mParams = mIntent
				.getStringExtra("iplugin-param-extra");
		// Must run after the ringtone, vibrate and text views are found, because it writes loaded
		// values into them.
		loadParam(mParams);

		mBtAddAction = (Button) findViewById(R.id.action_left);
		// Saving is refused while the name field is empty; the user gets a toast instead and the
		// activity stays open.
		mBtAddAction.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { if
		(mReminderName.getText().toString().length() != 0) { onAdd(); }else {Toast
		.makeText(getApplicationContext(), "Please input the Reminder name", Toast.LENGTH_SHORT)
		.show(); } }; });

		mBtCancel = (Button) findViewById(R.id.action_right);
		mBtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		RelativeLayout selctRingtone = (RelativeLayout) findViewById(R.id.perference_item_ringtone);
		selctRingtone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						"Select Ringtone");
				// Passes the current choice so the picker can preselect it; the silent state is
				// passed as a null existing URI.
				if (mRinger != null) {
					if (mRinger.equals(RINGERSILENT)) {
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,(Uri) null);
					} else {
						intent.putExtra(
								RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRinger));
					}
				}
				// Request code 0; onActivityResult does not check the code, so any returned result
				// is treated as a ringtone pick.
				startActivityForResult(intent, 0);
				
			}
		});
		RelativeLayout setVibrate = (RelativeLayout) findViewById(R.id.perference_item_vibrete);
		setVibrate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();

			}
		});

		mShowPopUp = (CheckBox) findViewById(R.id.check_popup);
		// Reflects the popup flag from loaded params, or the default of true.
		mShowPopUp.setChecked(mIsShowPopUp);

	}

	/**
	 * An empty or null param leaves the defaults. Otherwise the label is derived from mRinger: the
	 * system default ringtone URI shows "Default Ringtone", another URI shows the title
	 * RingtoneManager resolves, and it stays empty if no ringtone is found.
	 */
	private void loadParam(String param) {
		if (param == null || param.isEmpty()) {
			return;
		}
		setParam(param);
		String description = "";
		if (!mRinger.equals(RINGERSILENT)) {
			Log.d("NotiReminderPluginConfigureActivity", "ringtone value:"
					+ mRinger);
			Uri ringtoneUri = Uri.parse(mRinger);
			if (ringtoneUri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
				description = "Default Ringtone";
			} else {
				Ringtone ring = RingtoneManager.getRingtone(
						getApplicationContext(), ringtoneUri);
				if (ring != null) {
					description = ring.getTitle(getApplicationContext());
				}
			}
			mTvRingtone.setText(description);
		} else if (mRinger.equals(RINGERSILENT)) {
			description = "Silent";
			mTvRingtone.setText(description);
		}
		String ringtoneMode[] = getResources().getStringArray(
				R.array.select_dialog_items_vibrate_state);
		// mVibrate selects the label by position; for example, a stored value of 1 shows the
		// second array entry.
		mTvVibrate.setText(ringtoneMode[mVibrate]);
		if (null != mNotiName) {
			mReminderName.setText(mNotiName);
		}
		if (null != mNotiContent) {
			mReminderContent.setText(mNotiContent);
		}
	}

	// Shows an AlertDialog to select the vibrate mode
	private void showDialog() {
		// The current mVibrate is passed so the dialog opens with that item checked.
		mFragment = MyAlertDialogFragment.newInstance(
				R.string.title_vibrate_dialog, mVibrate);
		mFragment.show(getFragmentManager(), "Vibrate Dialog");
	}

	/**
	 * mFragment can be null when the activity was recreated while the dialog was open, so it is
	 * found again by the tag used in showDialog, and both tags must match.
	 */
	private void doDialogItemClick(int which) {
		if (mFragment == null) {
			mFragment = (DialogFragment) getFragmentManager().findFragmentByTag("Vibrate Dialog");
		}
		if (mFragment != null) {
			mFragment.dismiss();
		}
		mVibrate = which;
		String ringtoneMode[] = getResources().getStringArray(
				R.array.select_dialog_items_vibrate_state);
		mTvVibrate.setText(ringtoneMode[which]);
	}

	/**
	 * Static nested class so the framework can recreate it; title and checked item travel in the
	 * arguments Bundle rather than in fields.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		public static MyAlertDialogFragment newInstance(int title, int itemId) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			args.putInt("itemId", itemId);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");
			int itemId = getArguments().getInt("itemId");

			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setSingleChoiceItems(
							R.array.select_dialog_items_vibrate_state, itemId,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.d("Select Item", "id" + which);
									// getActivity() is null once the fragment is detached; the
									// cast assumes the host is always this activity.
									if (getActivity() != null) {
										((NotiReminderPluginConfigureActivity) getActivity())
										.doDialogItemClick(which);
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel has no handler body; the dialog closes and mVibrate keeps
								// its previous value.
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled picker leaves the current ringer and label unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null picked URI means the user chose silent, so both the stored value and the
			// label reset to Silent.
			String description = RINGERSILENT;
			mRinger = RINGERSILENT;
			if (null != uri) {
				Log.d("Select Ringtone", "ringtone value:" + uri.toString());
				mRinger = uri.toString();
				if (uri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
					description = "Default Ringtone";
				} else {
					Ringtone ring = RingtoneManager.getRingtone(
							getApplicationContext(), uri);
					description = (ring != null) ? ring.getTitle(getApplicationContext()) : "";
				}
			}
			mTvRingtone.setText(description);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Every key is required: the first missing or mistyped key throws, fields read before it keep
	 * their new values, and the method returns false.
	 */
	private boolean setParam(String params) {
		boolean result = false;
		try {
			JSONObject jObject = new JSONObject(params);

			mRinger = jObject.getString(NotificationReminderPlugin.PARAM_KEY_RINGER_STATE);
			mVibrate = jObject
					.getInt(NotificationReminderPlugin.PARAM_KEY_VIBRATE_STATE);
			mNotiName = jObject.getString(NotificationReminderPlugin.PARAM_KEY_NOTIFICATION_NAME);
			mNotiContent = jObject.getString(NotificationReminderPlugin.PARAM_KEY_NOTIFICATION_CONTENT);
			mIsShowPopUp = jObject.getBoolean(NotificationReminderPlugin.PARAM_KEY_IS_SHOW_POPUP);
			result = true;
			Log.i(TAG, mNotiName + " Notification reminder set");
		} catch (JSONException e) {
			Log.i(TAG, "JSON Exception " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public void onCancel() {
		finish();
	}

	/**
	 * Reads the current view state into the fields, then writes all five values plus VERSION into
	 * a new JSON object.
	 */
	public void onAdd() {
		JSONObject jObject = new JSONObject();
		mNotiName = mReminderName.getText().toString();
		mNotiContent = mReminderContent.getText().toString();
		mIsShowPopUp = mShowPopUp.isChecked();
		try {
			jObject.put(NotificationReminderPlugin.PARAM_KEY_VERSION, VERSION);
			jObject.put(NotificationReminderPlugin.PARAM_KEY_RINGER_STATE, mRinger);
			jObject.put(NotificationReminderPlugin.PARAM_KEY_VIBRATE_STATE, mVibrate);
			jObject.put(NotificationReminderPlugin.PARAM_KEY_NOTIFICATION_NAME, mNotiName);
			jObject.put(NotificationReminderPlugin.PARAM_KEY_NOTIFICATION_CONTENT, mNotiContent);
			jObject.put(NotificationReminderPlugin.PARAM_KEY_IS_SHOW_POPUP, mIsShowPopUp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The old extra is replaced in the same intent that started the activity, so the caller
        // gets back its own intent with the updated JSON.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra",
				jObject.toString());
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_helper:
			Intent intent = new Intent(this, PluginHelperActivity.class);
			intent.putExtra("Plugin Name",
					getResources().getString(
							R.string.plugin_notification_reminder));
			intent.putExtra("Plugin Type",
					getResources().getString(R.string.type_Action));
			intent.putExtra(
					"Plugin Description",
					getResources()
							.getString(
									R.string.description_notification_reminder_for_helper));
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// Every branch, including home and help, still falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}
}
