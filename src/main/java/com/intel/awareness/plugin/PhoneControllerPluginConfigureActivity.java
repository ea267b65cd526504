/*
 * Lets the user pick one phone control action (hang up, mute or answer) and returns the choice to
 * the caller as a JSON string. setParamsFromIntent preselects a radio button from the incoming
 * "iplugin-param-extra" extra. Each row click then updates the three radios and
 * mGivenPhoneControl. The add button writes that value back under the same extra with RESULT_OK,
 * while cancel and the Up button leave through onBackPressed without calling setResult.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneControllerPluginConfigureActivity extends Activity {

	/**
	 * Stored under "key-version" next to the chosen control in the JSON returned by the add
	 * button.
	 */
	public static final int PARAM_VERSION = 1;
	private View mItemHungUp;
	private View mItemMute;
	private View mItemAnswer;
	private RadioButton mHungUpRadio;
	private RadioButton mMuteRadio;
	private RadioButton mAnswerRadio;
	private TextView mTextButtonAdd;
	private TextView mTextButtonCancel;
	
	// 0 = hang up, 1 = mute, 2 = answer
	private int mGivenPhoneControl = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.phone_controller_plugin_configure);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		mItemHungUp = findViewById(R.id.phone_controller_hung_up);
		mItemMute = findViewById(R.id.phone_controller_mute);
		mItemAnswer = findViewById(R.id.phone_controller_answer);
		
		mHungUpRadio = (RadioButton) findViewById(R.id.phone_controller_radio_button1);
		mMuteRadio = (RadioButton) findViewById(R.id.phone_controller_radio_button2);
		mAnswerRadio = (RadioButton) findViewById(R.id.phone_controller_radio_button3);
		
		mTextButtonAdd = (TextView) findViewById(R.id.add_action);
		mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);
		
		// Runs before the listeners are attached, so the first state comes only from the incoming
		// extra; every row click below then overwrites both the radios and mGivenPhoneControl.
		setParamsFromIntent();
		if (mItemHungUp != null){
			mItemHungUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row sets all three radios explicitly so exactly one stays checked, then
					// stores the matching code.
					mHungUpRadio.setChecked(true);
					mMuteRadio.setChecked(false);
					mAnswerRadio.setChecked(false);
					mGivenPhoneControl = 0;
				}
			});
		}
		
		if (mItemMute != null){
			mItemMute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHungUpRadio.setChecked(false);
					mMuteRadio.setChecked(true);
					mAnswerRadio.setChecked(false);
					mGivenPhoneControl = 1;
				}
			});
		}
		
		if (mItemAnswer != null){
			mItemAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHungUpRadio.setChecked(false);
					mMuteRadio.setChecked(false);
					mAnswerRadio.setChecked(true);
					mGivenPhoneControl = 2;
				}
			});
		}
		
		if (mTextButtonAdd != null) {
			mTextButtonAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject outData = new JSONObject();
			        try {
			        	outData.put("key-version", PARAM_VERSION);		        	
			        	outData.put("key-phone-control", mGivenPhoneControl);
			        } catch (JSONException e) {
			        	// If building the JSON fails, the click returns without a result and the
			        	// screen stays open.
			        	e.printStackTrace();
			        	return;
			        }
			        
			        // The launching intent is reused as the result: only the parameter extra is
			        // replaced, so other extras go back unchanged. For example, choosing mute
			        // returns an object with key-version 1 and key-phone-control 1.
			        Intent it = getIntent();
					it.removeExtra("iplugin-param-extra");
					it.putExtra("iplugin-param-extra", outData.toString());
					setResult(RESULT_OK, it);
					
					finish();
				}
			});
		}
		
		if (mTextButtonCancel != null) {
			mTextButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            onBackPressed();
            break;
		case R.id.menu_helper:
			Intent i = new Intent(this, PluginHelperActivity.class);
			i.putExtra("Plugin Name", getResources().getString(R.string.plugin_phone_controller));
			i.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
			i.putExtra("Plugin Description", getResources().getString(R.string.phone_controller_helper_description));
			startActivity(i);
			break;
		default:
			break;
		}
		// Both handled cases still fall through to the superclass, whose return value is passed
		// on.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}
	
	private void setParamsFromIntent(){
		// Without all three radios there is nothing to preselect, so mGivenPhoneControl keeps its
		// default 0.
		if (mHungUpRadio == null || mMuteRadio == null || mAnswerRadio == null){
			return;
		}
		
		Intent it = getIntent();
		String paramData = it.getStringExtra("iplugin-param-extra");

		try {
			if (paramData != null) {
				JSONObject jsonObject = new JSONObject(paramData);

				// getInt throws if the key is absent or not numeric; the catch below then leaves
				// the value at 0 and checks no radio.
				int givenPhoneControl = jsonObject.getInt("key-phone-control");
				
				// Only the matching radio is checked here; the other two keep whatever state the
				// layout gave them. Any code other than 0 or 1, such as 5, is treated as answer
				// and stored as 2.
				switch (givenPhoneControl) {
				case 0:
					mHungUpRadio.setChecked(true);
					mGivenPhoneControl = 0;
					break;
				case 1:
					mMuteRadio.setChecked(true);
					mGivenPhoneControl = 1;
					break;
				default:
					mAnswerRadio.setChecked(true);
					mGivenPhoneControl = 2;
					break;
				}
			} else {
				// set default
				mHungUpRadio.setChecked(true);
				mGivenPhoneControl = 0;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
