/*
 * Lets the user pick one of three speaker modes and returns it as a JSON parameter string.
 * onCreate wires three row layouts so that tapping a row checks its radio button and unchecks the
 * other two. It then preselects the button matching the mode-key in any "iplugin-param-extra"
 * string the launching intent carries. The add button calls addAction only when a button is
 * checked. addAction writes version and mode into JSON, replaces the extra on the launching
 * intent, and returns that intent with RESULT_OK. Cancel finishes without setting a result.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerControllerPluginConfigureActivity extends Activity {
	private static final String TAG = "SpeakerControllerPlugin";
	/**
	 * Written under version-key; the plugin's parser reads only mode-key.
	 */
	private static final int VERSION = 1;

	private RelativeLayout mRLSpeakerControllerOn;
	private RelativeLayout mRLSpeakerControllerOff;
	private RelativeLayout mRLSpeakerControllerAuto;
	private RadioButton mRBSpeakerControllerOn;
	private RadioButton mRBSpeakerControllerOff;
	private RadioButton mRBSpeakerControllerAuto;

	private TextView mTVAddActionSpeakerController;
	private TextView mTVCancelActionSpeakerController;

	/**
	 * Launching intent, assigned near the end of onCreate so addAction can return it carrying the
	 * new parameter.
	 */
	private Intent mIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.speaker_controller_plugin);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// do not show app icon
		actionBar.setDisplayShowHomeEnabled(false);

		mRLSpeakerControllerOn = (RelativeLayout) findViewById(R.id.rl_item_speaker_controller_on);
		mRLSpeakerControllerOff = (RelativeLayout) findViewById(R.id.rl_item_speaker_controller_off);
		mRLSpeakerControllerAuto = (RelativeLayout) findViewById(R.id.rl_item_speaker_controller_auto);
		mRBSpeakerControllerOn = (RadioButton) findViewById(R.id.rb_speaker_controller_on);
		mRBSpeakerControllerOff = (RadioButton) findViewById(R.id.rb_speaker_controller_off);
		mRBSpeakerControllerAuto = (RadioButton) findViewById(R.id.rb_speaker_controller_auto);

		// If any row or radio button is missing from the layout, onCreate stops here, with no
		// listeners attached and no preselection.
		if ((mRLSpeakerControllerOn == null)
				|| (mRLSpeakerControllerOff == null)
				|| (mRLSpeakerControllerAuto == null)
				|| (mRBSpeakerControllerOn == null)
				|| (mRBSpeakerControllerOff == null)
				|| (mRBSpeakerControllerAuto == null)) {
			return;
		}

		// The rows act as a hand-made radio group: each listener checks its own button and clears
		// the other two, so at most one stays checked.
		mRLSpeakerControllerOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRBSpeakerControllerOn.setChecked(true);
				mRBSpeakerControllerOff.setChecked(false);
				mRBSpeakerControllerAuto.setChecked(false);
			}
		});
		mRLSpeakerControllerOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRBSpeakerControllerOff.setChecked(true);
				mRBSpeakerControllerOn.setChecked(false);
				mRBSpeakerControllerAuto.setChecked(false);
			}
		});
		mRLSpeakerControllerAuto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRBSpeakerControllerOff.setChecked(false);
				mRBSpeakerControllerOn.setChecked(false);
				mRBSpeakerControllerAuto.setChecked(true);
			}
		});

		// Without an add button, onCreate stops before the cancel button and the preselection.
		mTVAddActionSpeakerController = (TextView) findViewById(R.id.add_action_speaker_controller);
		if (mTVAddActionSpeakerController == null) {
			return;
		}
		mTVAddActionSpeakerController.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards addAction so that a save with nothing selected only shows a toast and
				// keeps the screen open.
				if (mRBSpeakerControllerOff.isChecked()
						|| mRBSpeakerControllerOn.isChecked()
						|| mRBSpeakerControllerAuto.isChecked()) {
					addAction();
				} else {
					Toast.makeText(SpeakerControllerPluginConfigureActivity.this,
							"Select configuration please !", Toast.LENGTH_LONG).show();
				}

			}
		});

		// A missing cancel view also ends onCreate early, before the earlier configuration is
		// read.
		mTVCancelActionSpeakerController = (TextView) findViewById(R.id.cancel_action_speaker_controller);
		if (mTVCancelActionSpeakerController == null) {
			return;
		}
		mTVCancelActionSpeakerController
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();// configuration failed
					}
				});

		/*
		 * Update the previous configuration
		 */
		mIntent = getIntent();
		// Preselects from the earlier configuration. A missing or empty extra, or an unknown mode
		// value, leaves all buttons unchecked. A string that is not JSON or lacks mode-key is
		// logged and ignored.
		String paramString = mIntent
				.getStringExtra("iplugin-param-extra");
		if (paramString != null && !paramString.isEmpty()) {
			JSONObject obj;
			try {
				obj = new JSONObject(paramString);
				String mode = obj
						.getString(SpeakerControllerPlugin.PARAM_KEY_MODE);
				if (SpeakerControllerPlugin.TURN_ON.equals(mode)) {
					mRBSpeakerControllerOn.setChecked(true);
				} else if (SpeakerControllerPlugin.TURN_OFF.equals(mode)) {
					mRBSpeakerControllerOff.setChecked(true);
				} else if (SpeakerControllerPlugin.AUTO.equals(mode)) {
					mRBSpeakerControllerAuto.setChecked(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts like Back. The helper item opens PluginHelperActivity with this plugin's name,
		// type, description and note. In both cases the item then still reaches
		// super.onOptionsItemSelected, whose result is returned.
		switch (item.getItemId()) {
        		case android.R.id.home:
 		        	onBackPressed();
			      break;
			case R.id.menu_helper:
				Intent intent = new Intent(this, PluginHelperActivity.class);
				intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_speaker_controller));
				intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
				intent.putExtra("Plugin Description", getResources().getString(R.string.description_speaker_controller_for_helper));
				intent.putExtra("Plugin Note", getResources().getString(R.string.note_speaker_controller));
				startActivity(intent);
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Example: with Auto checked, the result holds version-key 1 and mode-key "auto", which the
	 * plugin parses to MODE_AUTO.
	 */
	private void addAction() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(SpeakerControllerPlugin.PARAM_KEY_VERSION, VERSION);
			if (mRBSpeakerControllerOn.isChecked()) {
				jsonObject.put(SpeakerControllerPlugin.PARAM_KEY_MODE,
						SpeakerControllerPlugin.TURN_ON);
			} else if (mRBSpeakerControllerOff.isChecked()) {
				jsonObject.put(SpeakerControllerPlugin.PARAM_KEY_MODE,
						SpeakerControllerPlugin.TURN_OFF);
			} else if (mRBSpeakerControllerAuto.isChecked()) {
				jsonObject.put(SpeakerControllerPlugin.PARAM_KEY_MODE,
						SpeakerControllerPlugin.AUTO);
			} else {
				finish();
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}

		// Removing the old value first makes the returned intent carry only the new parameter
		// string.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra",
				jsonObject.toString());
		Log.i(TAG, jsonObject.toString());

		setResult(RESULT_OK, mIntent);
		finish();
	}
}
