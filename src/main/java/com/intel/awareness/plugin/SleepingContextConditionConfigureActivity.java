/*
 * Lets the user choose whether the sleeping-context condition matches on falling asleep or on
 * waking, and returns that choice as JSON to the caller. onCreate makes the two rows act as a
 * mutually exclusive pair of radio buttons and pre-checks them from any JSON already in the
 * launching intent's "iplugin-param-extra" extra. The add button calls addAction, which writes the
 * version and both flags back into that same intent as the result. The options menu opens a help
 * screen or goes back.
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

public class SleepingContextConditionConfigureActivity extends Activity{

	/**
	 * Stored under PARAM_KEY_VERSION in the result JSON; the plugin's isParameterValid reads only
	 * the sleep and wake flags.
	 */
	public static final int PARAM_VERSION = 0;
	private static final String TAG = "SleepingContextConditionConfigureActivity";


	private TextView mTextButtonAdd;
	private TextView mTextButtonCancel;
	private RelativeLayout mRLSleepingSleep;
	private RelativeLayout mRLSleepingWake;
	private RadioButton mCBSleepingSleep;
	private RadioButton mCBSleepingWake;
	/**
	 * Launching intent, kept so addAction can return it carrying the new parameter JSON.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleeping_context_configure);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mTextButtonAdd = (TextView) findViewById(R.id.add_action);
		mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);
		mRLSleepingSleep = (RelativeLayout) findViewById(R.id.rl_item_sleeping);
		mRLSleepingWake = (RelativeLayout) findViewById(R.id.rl_item_waking);
		mCBSleepingSleep = (RadioButton) findViewById(R.id.rb_sleeping);
		mCBSleepingWake = (RadioButton) findViewById(R.id.rb_waking);

		// All six views must exist; if any lookup returns null, no listeners are attached and no
		// saved parameter is loaded, so the screen does nothing.
		if((mTextButtonAdd != null) && (mTextButtonCancel != null) && (mRLSleepingSleep != null) 
				&& (mRLSleepingWake != null) && (mCBSleepingSleep != null) 
				&& (mCBSleepingWake != null) ) {
			// Clicking either row checks its own radio button and clears the other, so row clicks
			// leave at most one flag true.
			mRLSleepingSleep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCBSleepingWake.setChecked(false);
					mCBSleepingSleep.setChecked(true);
				}
			});

			mRLSleepingWake.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCBSleepingWake.setChecked(true);
					mCBSleepingSleep.setChecked(false);
				}
			});

			mTextButtonAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// With neither choice made, warn and stay on the screen instead of returning a
					// result.
					if (!((mCBSleepingWake.isChecked()) || (mCBSleepingSleep.isChecked()))) {
						Toast.makeText(SleepingContextConditionConfigureActivity.this, "Select configuration please !", Toast.LENGTH_LONG).show();
					}else{

						addAction();
					}
				}
			});

			mTextButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					onBackPressed();
				}
			});

			// Pre-select from an existing parameter, e.g. {"sleep":true,"wake":false} checks only
			// the sleep button; getBoolean throws on a missing key or malformed string, which is
			// logged and leaves the buttons as set so far.
			mIntent = getIntent();
			String jsonStr = mIntent.getStringExtra("iplugin-param-extra");
			if(jsonStr != null && !jsonStr.isEmpty()){
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					if(jsonObj.getBoolean(SleepingContextConditionPlugin.SLEEPING_SLEEP)) {
						mCBSleepingSleep.setChecked(true);
					}
					if(jsonObj.getBoolean(SleepingContextConditionPlugin.SLEEPING_WAKE)) {
						mCBSleepingWake.setChecked(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds {"key-version":0,"sleep":...,"wake":...} from the radio states, replaces the intent's
	 * parameter extra with it and finishes with RESULT_OK; if building the JSON fails, the
	 * activity finishes without setting a result.
	 */
	private void addAction(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(SleepingContextConditionPlugin.PARAM_KEY_VERSION, PARAM_VERSION);
			if(mCBSleepingSleep.isChecked()) {
				jsonObj.put(SleepingContextConditionPlugin.SLEEPING_SLEEP, true);
			} else {
				jsonObj.put(SleepingContextConditionPlugin.SLEEPING_SLEEP, false);
			}
			if(mCBSleepingWake.isChecked()) {
				jsonObj.put(SleepingContextConditionPlugin.SLEEPING_WAKE, true);
			} else {
				jsonObj.put(SleepingContextConditionPlugin.SLEEPING_WAKE, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
		// Remove then put, so the returned intent carries only the new parameter string.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", jsonObj.toString());
		Log.i(TAG, jsonObj.toString());
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper item opens PluginHelperActivity with this plugin's name, type, description
		// and note strings; the home (up) button behaves like back. Both then return the
		// superclass's value.
		switch (item.getItemId()) {
		case R.id.menu_helper:
			Intent intentHelper = new Intent(this, PluginHelperActivity.class);
			intentHelper.putExtra("Plugin Name",getResources().getString(R.string.plugin_sleeping_context_condition));
			intentHelper.putExtra("Plugin Type",getResources().getString(R.string.type_Condition));
			intentHelper.putExtra("Plugin Description",getResources().getString(R.string.sleeping_context_condition_description_for_helper));
			intentHelper.putExtra("Plugin Note",getResources().getString(R.string.note_sleeping_context_condition));
			startActivity(intentHelper);
			break;
		case android.R.id.home:
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
