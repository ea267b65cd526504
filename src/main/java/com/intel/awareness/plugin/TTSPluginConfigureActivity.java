/*
 * Edits the text-to-speech parameter, which is either fixed text typed into the field or a
 * checkbox meaning the text comes from condition data. onCreate binds the views and buttons and
 * prefills the form from any earlier "iplugin-param-extra" string on the launching intent. It also
 * links the checkbox to the text field. addTTSAction builds JSON with version, language "US" and
 * speech, puts it back on the launching intent, and finishes with RESULT_OK. Cancel finishes
 * without a result.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSPluginConfigureActivity extends Activity {
	private static final String TAG = "TTSPlugin";
	/**
	 * Written under the "version" key of the result.
	 */
	private static final int VERSION = 1;
	private TextView mTVAddActiontts;
	private TextView mTVCancelActiontts;

	private Intent mIntent = null;
	/**
	 * Holds the incoming parameter string; addTTSAction replaces it with the outgoing JSON.
	 */
	private String mParams = null;
	private EditText mTxtTakeAction = null;
	private CheckBox mReadShareDataTake = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tts_plugin);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);


    mTxtTakeAction = (EditText) findViewById(R.id.et_text_content_tts);
    mReadShareDataTake = (CheckBox) findViewById(R.id.cb_tts);
    mTVAddActiontts = (TextView) findViewById(R.id.add_action_tts);
    mTVCancelActiontts = (TextView) findViewById(R.id.cancel_action_tts);

    if (mTVAddActiontts != null) {
        mTVAddActiontts.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
                addTTSAction();
            }
        });
    }

    if(mTVCancelActiontts != null) {
        mTVCancelActiontts.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) {
                finish();// configuration failed
            }
        });
    }
		/*
		 * Update the previous configuration
		 */
		mIntent = getIntent();
		String mStrTakeAction = null;
		mParams = mIntent
				.getStringExtra("iplugin-param-extra");

		// A missing extra, a non-JSON string or a missing speech key leaves mStrTakeAction null,
		// so no earlier text is restored.
		if (mParams != null) {
			JSONObject paramObj;
			try {
				paramObj = new JSONObject(mParams);
				mStrTakeAction = paramObj.getString(TTSPlugin.PARAM_KEY_SPEECH);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Exception : " + e.getMessage());
			}

		}

    // If the earlier speech was the source marker, the box is checked and the field disabled, so
    // the marker itself is never shown as text. The listener is attached only after this prefill,
    // so the initial setChecked does not reach it; that is why the field is disabled explicitly
    // here. After this, toggling the box enables or disables the field.
    if ((mTxtTakeAction != null) && (mReadShareDataTake != null)) {
        if (TTSPlugin.GET_TEXT_FROM_SOURCE.equals(mStrTakeAction)) {
            mTxtTakeAction.setEnabled(false);
            mReadShareDataTake.setChecked(true);
        } else {
            mTxtTakeAction.setText(mStrTakeAction);
        }

        mReadShareDataTake.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                      {
                          mTxtTakeAction.setEnabled(!isChecked);
                      }
            });
       }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return false and others go to super. An IllegalStateException from
		// onBackPressed is only logged instead of ending the activity.
		switch (item.getItemId()) {
        		case android.R.id.home:
			      try {
 		        		onBackPressed();
			        } catch (IllegalStateException e){
                                   e.printStackTrace();
                                   
			        }
			      break;
			case R.id.menu_helper:
				Intent intent = new Intent(this, PluginHelperActivity.class);
				intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_tts));
				intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action_TTS));
				intent.putExtra("Plugin Description", getResources().getString(R.string.description_tts_helper));
				startActivity(intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return false;
	}

	private void addTTSAction() {

        JSONObject jsonObject = new JSONObject();
        String mStrContent;
        // A checked box wins over any typed text. Otherwise, empty text is refused with a toast.
        // The text is trimmed before the empty check, so "  hi  " is saved as "hi" and a field of
        // spaces alone is refused.
        if (mReadShareDataTake.isChecked()) {
            mStrContent = TTSPlugin.GET_TEXT_FROM_SOURCE;
        } else if (mReadShareDataTake.isChecked()
                || mTxtTakeAction.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.notewrite, Toast.LENGTH_LONG).show();
            return;
        } else {
            mStrContent = mTxtTakeAction.getText().toString().trim();
        }

        // A JSONException is only logged; the intent is still returned with whatever the object
        // holds.
        try {
            jsonObject.put(TTSPlugin.PARAM_KEY_VERSION, VERSION);
            jsonObject.put(TTSPlugin.PARAM_KEY_LANGUAGE, "US");
            jsonObject.put(TTSPlugin.PARAM_KEY_SPEECH, mStrContent);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        mParams = jsonObject.toString();

        // Removing the old value first makes the returned intent carry only the new parameter
        // string.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", mParams);
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
