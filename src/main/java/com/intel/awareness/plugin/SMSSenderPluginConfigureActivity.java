/*
 * Configuration screen for the SMS sender. It collects recipients through
 * RecipientSelectorFragment, the message text and the send-back flag, and returns them as JSON
 * under "iplugin-param-extra" using SMSSenderPlugin's key names. onCreate first loads existing
 * parameters from the intent or from saved state, then builds a new recipient fragment seeded with
 * the loaded numbers. The Add handler validates the input and writes the JSON from the fragment
 * and the views. onSaveInstanceState writes the same JSON, so a recreated screen reloads through
 * the same path.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSSenderPluginConfigureActivity extends Activity {

	private static final String TAG = "SMSSenderPluginConfigureActivity";
    /**
     * Created in every onCreate. writeParamIntoJsonString reads recipients from it, so it must
     * exist before any save or add.
     */
    private RecipientSelectorFragment mRecipientFragment;
    /**
     * Numbers loaded from the parameters, used only to seed the recipient fragment.
     */
    private JSONArray mContactsNumber;
    private EditText mContentEditor;
    private boolean mShouldSendBack = false;
    private CheckBox mSendBackCheck;
	private TextView mTextForAdd;
	private TextView mTextForCancel;
    /**
     * Written under "key-version".
     */
    public static final int PARAM_VERSION = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_sender_plugin_configure);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mTextForAdd = (TextView) findViewById(R.id.add_action);
		mTextForCancel = (TextView) findViewById(R.id.cancel_action);
		mContentEditor = (EditText) findViewById(R.id.sms_sender_edit_message);
		mSendBackCheck = (CheckBox) findViewById(R.id.sms_sender_check_box);
		
		// A recreated screen restores the choices saved in onSaveInstanceState, not the caller's.
		if (savedInstanceState != null) {
			getIntent().putExtra("iplugin-param-extra", savedInstanceState.getString("iplugin-param-extra"));
		}
		// Must run before the fragment is created, because it fills mContactsNumber, which
		// getSelectedContactsString reads.
		setParamsFromIntent();

		if (mTextForAdd != null) {
			mTextForAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					JSONArray numberArray = mRecipientFragment.getContactsNumber();
					String tmpstring = mContentEditor.getText().toString();
					try {
						Log.d(TAG, "get the number array"+ numberArray.length());
						// Only the first entry is checked, so an empty first number with send-back
						// off is rejected even if later entries hold numbers. A JSONException
						// here, such as get(0) on an empty array, is only logged, and the flow
						// continues to the content checks.
						if(numberArray != null && numberArray.get(0).equals("") && !mSendBackCheck.isChecked()){								
							Toast.makeText(SMSSenderPluginConfigureActivity.this, "No target number !", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(tmpstring.length() == 0){
						Toast.makeText(SMSSenderPluginConfigureActivity.this, "No SMS content !", Toast.LENGTH_LONG).show();
					}
					else{
						// Texts of 1000 characters or more are refused; shorter long texts are
						// split into several messages by the plugin.
						if(tmpstring.length() > 999){
							Toast.makeText(SMSSenderPluginConfigureActivity.this, "SMS is too long !", Toast.LENGTH_SHORT).show();
						}
						else{
							Intent addIntent = getIntent();
							addIntent.removeExtra("iplugin-param-extra");
							addIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
							setResult(RESULT_OK, addIntent);
							// Finishing through onBackPressed returns the result set just above.
							onBackPressed();
						}
					}
				}
			});

		}

		if (mTextForCancel != null) {
			mTextForCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
		if (mSendBackCheck != null) {
			// setChecked does not fire this click listener, so setParamsFromIntent sets
			// mShouldSendBack itself.
			mSendBackCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mSendBackCheck.isChecked()){
						mShouldSendBack = true;
					}
					else{
						mShouldSendBack = false;
					}
				}
			});
		}
		
        // Create the recipient selector fragment and put it in the recipients container, in place
        // of the one a recreated screen restores, so only this one is shown and read.
        mRecipientFragment = new RecipientSelectorFragment();
        Bundle args = new Bundle();
        // The seed is {"key-contacts-numbers":[...]} when numbers were loaded, and "{}" otherwise.
        args.putString("key-extra", getSelectedContactsString());
        mRecipientFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.sms_recipients, mRecipientFragment).commit();
        
	
	}
	
	/**
	 * Returns "{}" for a new configuration. A failed put is only logged and yields the same empty
	 * object.
	 */
	private String getSelectedContactsString()
	{
		JSONObject contactsObject = new JSONObject();
		if(mContactsNumber != null){
			try {
				contactsObject.put("key-contacts-numbers", mContactsNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contactsObject.toString();
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_helper:
                final Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_sms_sender));
                intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
                intent.putExtra("Plugin Description",
                		getResources().getString(R.string.sms_sender_helper_description));
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

	/**
	 * Saves the whole parameter JSON, which onCreate puts back into the intent on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("iplugin-param-extra", writeParamIntoJsonString());
	}

	/**
	 * Reads the live values from the fragment, editor and flag. On a JSONException, the keys put
	 * before the failure are still returned.
	 */
	private String writeParamIntoJsonString() {
        JSONObject contactsObject = new JSONObject();
		try {
			contactsObject.put(SMSSenderPlugin.PARAM_KEY_VERSION, PARAM_VERSION);
			contactsObject.put(SMSSenderPlugin.PARAM_KEY_CONTACTS_NUMBERS, mRecipientFragment.getContactsNumber());
			contactsObject.put(SMSSenderPlugin.PARAM_KEY_CONTENT, mContentEditor.getText().toString());
			contactsObject.put(SMSSenderPlugin.PARAM_KEY_CONTACTS_TO_SHOW, mRecipientFragment.getContactsToShow());
			contactsObject.put(SMSSenderPlugin.PARAM_KEY_SHOULD_SEND_BACK, mShouldSendBack);
		} catch (JSONException e) {
	        Log.e(TAG,"Failed to write parameters to json string");
			e.printStackTrace();
		}
	    return contactsObject.toString();
	}
	
	/**
	 * Does nothing if either view is missing. A missing key stops reading at that key, and values
	 * read before it are kept. The checkbox is set from mShouldSendBack either way.
	 * "key-contacts-to-show" is not read, because the fragment produces it again.
	 */
	private void setParamsFromIntent() {
		if (mContentEditor != null && mSendBackCheck != null) {
			Intent getIntent = getIntent();
			String getParamsString = getIntent.getStringExtra("iplugin-param-extra");
			if (getParamsString != null){
				try {
					JSONObject paramsAsJSON = new JSONObject(getParamsString);
					mContentEditor.setText(paramsAsJSON.getString("key-content"));
					mShouldSendBack = paramsAsJSON.getBoolean("key-should-send-back");
					mContactsNumber = paramsAsJSON.getJSONArray("key-contacts-numbers");
				} catch (JSONException e) {
					Log.e(TAG,"failed to get parameters from intent :");
					e.printStackTrace();
				}
			}
			mSendBackCheck.setChecked(mShouldSendBack);
		}
	}

}
