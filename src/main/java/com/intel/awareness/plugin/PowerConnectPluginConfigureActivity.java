/*
 * Lets the user choose whether a condition fires on power connect, power disconnect or both, and
 * hands that choice back to the caller as JSON. onCreate wires each tappable row to its checkbox
 * and wires the add and cancel labels. It then pre-checks boxes from the "iplugin-param-extra"
 * string the caller passed in. addCondition turns the checkbox pair into "on", "off" or "both",
 * writes it with a version into that same extra, and finishes with RESULT_OK.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerConnectPluginConfigureActivity extends Activity {
	private static final int VERSION = 1;
	private static final String TAG = "PowerConnectPlugin";
	private TextView mTVAddCondition;
	private TextView mTVCancelCondition;
	private RelativeLayout mRLPowerConnect;
	private RelativeLayout mRLPowerDisconnect;
	private CheckBox mCBPowerConnect;
	private CheckBox mCBPowerDisconnect;
	private Intent mIntent = null;
	/**
	 * true while the connecting power checkbox is unchecked
	 */
	private boolean mCheckedPowerConnect = true;
	/**
	 * true while the disconnecting power checkbox is unchecked
	 */
	private boolean mCheckedPowerDisconnect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerconnect_plugin);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		mRLPowerConnect = (RelativeLayout) findViewById(R.id.rl_item_power_connect);
		mRLPowerDisconnect = (RelativeLayout) findViewById(R.id.rl_item_power_disconnect);
		mCBPowerConnect = (CheckBox) findViewById(R.id.rb_power_connect);
		mCBPowerDisconnect = (CheckBox) findViewById(R.id.rb_power_disconnect);
		if (mRLPowerConnect != null) {
			mRLPowerConnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the row toggles its checkbox and keeps the flag as the inverse of
					// the box. Starting from true, the first tap checks the box and sets the flag
					// to false.
					if (!mCheckedPowerConnect) {
						// set the checkbox unchecked
						mCBPowerConnect.setChecked(false);
						mCheckedPowerConnect = true;
					} else {
						// set the checkbox checked
						mCBPowerConnect.setChecked(true);
						mCheckedPowerConnect = false;
					}
				}
			});
		}
		if (mRLPowerDisconnect != null) {
			mRLPowerDisconnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mCheckedPowerDisconnect) {
						mCBPowerDisconnect.setChecked(false);
						mCheckedPowerDisconnect = true;
					} else {
						mCBPowerDisconnect.setChecked(true);
						mCheckedPowerDisconnect = false;
					}
				}
			});
		}
		mTVAddCondition = (TextView) findViewById(R.id.add_condition_powerconnect);
		if (mTVAddCondition != null) {
			mTVAddCondition.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addCondition();
				}
			});
		}
		mTVCancelCondition = (TextView) findViewById(R.id.cancel_condition_powerconnect);
		if (mTVCancelCondition != null) {
			mTVCancelCondition.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mIntent = this.getIntent();
		String params = mIntent
				.getStringExtra("iplugin-param-extra");
		// An absent or empty extra leaves both boxes unchecked and both flags true, which is the
		// starting state for a new condition.
		if (params != null && !params.isEmpty()) {
			String connect = null;
			try {
				JSONObject jsonObj = new JSONObject(params);
				// getString throws if "connect" is missing or the string is not valid JSON. In
				// that case connect stays null and none of the branches below pre-checks a box.
				connect = jsonObj.getString("connect");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Exception: " + e.getMessage());
			}
			// Each branch sets both flags so they stay the inverse of the boxes. For example,
			// "off" checks only the disconnect box, leaving the connect flag true and the
			// disconnect flag false.
			if ((mCBPowerConnect != null) && (connect != null)
					&& ("on".equals(connect))) {
				mCBPowerConnect.setChecked(true);
				mCheckedPowerConnect = false;
				mCheckedPowerDisconnect = true;
			} else if ((mCBPowerDisconnect != null) && (connect != null)
					&& ("off".equals(connect))) {
				mCBPowerDisconnect.setChecked(true);
				mCheckedPowerConnect = true;
				mCheckedPowerDisconnect = false;
			} else if ((mCBPowerConnect != null) && (mCBPowerDisconnect != null)
					&& (connect != null) && ("both".equals(connect))) {
				mCBPowerConnect.setChecked(true);
				mCBPowerDisconnect.setChecked(true);
				mCheckedPowerConnect = false;
				mCheckedPowerDisconnect = false;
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
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				this.onBackPressed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return false;
		case R.id.menu_helper:
			// The helper screen gets this plugin's name, type and description from string
			// resources under fixed extra keys.
			Intent intentR = new Intent(this, PluginHelperActivity.class);
			intentR.putExtra("Plugin Name", getResources().getString(
					R.string.plugin_power_connect));
			intentR.putExtra("Plugin Type", getResources().getString(
					R.string.type_Action_power));
			intentR.putExtra("Plugin Description", getResources().getString(
					R.string.description_power_helper));
			startActivity(intentR);
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * write the condition entry to a JSONObject and return it as the result
	 */
	private void addCondition() {
		JSONObject jsonObj = new JSONObject();
		String value;
		// Both checked gives "both", only connect gives "on", and only disconnect gives "off".
		// These are the same strings onCreate reads, so reopening with the returned extra restores
		// the same boxes.
		if (mCBPowerConnect.isChecked() && mCBPowerDisconnect.isChecked()) {
			value = "both";
		} else if (mCBPowerConnect.isChecked()
				&& !mCBPowerDisconnect.isChecked()) {
			value = "on";
		} else if (!mCBPowerConnect.isChecked()
				&& mCBPowerDisconnect.isChecked()) {
			value = "off";
		} else {
			// neither of them is checked, toast it
			Toast.makeText(this, R.string.noteselect, Toast.LENGTH_LONG)
					.show();
			// Returning here keeps the activity open with no result set, so the user can still
			// tick a box and add again.
			return;
		}
		try {
			// The object holds "version-key" set to VERSION (1) and "connect" set to the chosen
			// value, e.g. 1 and "both".
			jsonObj.put("version-key", VERSION);
			jsonObj.put("connect", value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		// The new JSON replaces the caller's parameter on the intent that started this activity,
		// and that intent is sent back as the result.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", jsonObj.toString());
		setResult(RESULT_OK, mIntent);
		this.finish();
	}
}
