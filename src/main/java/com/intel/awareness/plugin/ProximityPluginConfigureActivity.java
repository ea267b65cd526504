/*
 * Edits the proximity plugin's JSON parameter in a screen with two checkable rows and a
 * precondition spinner. On create, it reads "iplugin-param-extra" from the launching intent to
 * preset the controls. The add button requires at least one mode to be checked. It then writes the
 * version, both mode flags and the precondition back into that same intent and returns it with
 * RESULT_OK.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximityPluginConfigureActivity extends Activity {
	
	private static final int VERSION = 1;
	private static final String TAG = "ProximityPlugin";
	
	private Intent mIntent=null;
	
	private RelativeLayout mRLProximityNear;
	private RelativeLayout mRLProximityFar;
	private Spinner mSpSelection;
	private CheckBox mCBProximityNear;
	private CheckBox mCBProximityFar;	
	private TextView mTVAddActionProximity;
	private TextView mTVCancelActionProximity;
	/**
	 * This precondition string goes into the JSON, and it is assigned only by the spinner
	 * listener.
	 */
	private String mAlwaysOn;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximity);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);

		mRLProximityNear = (RelativeLayout)findViewById(R.id.rl_item_proximity_near);
		mRLProximityFar = (RelativeLayout)findViewById(R.id.rl_item_proximity_far);
		mCBProximityNear = (CheckBox)findViewById(R.id.rb_proximity_near);
		mCBProximityFar = (CheckBox)findViewById(R.id.rb_proximity_far);
		mSpSelection = (Spinner)findViewById(R.id.sp_choose_state);
		// If any of these views is missing, onCreate returns before attaching any listener or
		// loading the parameter.
		if ((null == mRLProximityNear) || (null == mRLProximityFar) || (null == mCBProximityNear) || (null == mCBProximityFar) || (null ==mSpSelection)) {
			return;
		}
		
		mSpSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Item id 0 maps to "none", and any other id maps to "incall".
				if (mSpSelection.getSelectedItemId() == 0) {
					mAlwaysOn = ProximityPlugin.VALUE_PRARM_PRECONDITION_NONE;
				} else {
					mAlwaysOn = ProximityPlugin.VALUE_PARAM_PRECONDITION_INCALL;
				}
				
				Log.i(TAG, "id is " + mSpSelection.getSelectedItemId() + " " +mAlwaysOn);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		
		// Tapping anywhere on the row flips its checkbox.
		mRLProximityNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCBProximityNear.isChecked()) {
					mCBProximityNear.setChecked(false);
				} else {
					mCBProximityNear.setChecked(true);
				}
			}
		});
		
		mRLProximityFar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCBProximityFar.isChecked()) {
					mCBProximityFar.setChecked(false);
				} else {
					mCBProximityFar.setChecked(true);
				}
			}
		});
		
		mTVAddActionProximity = (TextView)findViewById(R.id.add_state_condition);
		if (null == mTVAddActionProximity) {
			return;
		}
		mTVAddActionProximity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one mode must be checked; otherwise a toast is shown and the screen
				// stays open.
				if ((false == mCBProximityNear.isChecked()) && (false == mCBProximityFar.isChecked())) {
					Toast toast = Toast.makeText(ProximityPluginConfigureActivity.this, "Select configuration please !", Toast.LENGTH_LONG);
					toast.show();
				} else {	
					addAction();
				}
			}
		});

		mTVCancelActionProximity = (TextView)findViewById(R.id.cancal_state_condition);
		if (null == mTVCancelActionProximity) {
			return;
		}
		mTVCancelActionProximity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This intent is kept so that addAction can return it as the result.
		mIntent = getIntent();
		
		final String param = mIntent.getStringExtra("iplugin-param-extra");
		// With no parameter or an empty one, every control keeps its default state.
		if (null == param || param.isEmpty()) {
			return;
		}
		
		try {
			JSONObject keyJasonObj = new JSONObject(param);
			// getBoolean throws when a key is missing, and the catch below then skips the
			// remaining keys. For example, if the far key is absent, near is applied but the
			// precondition is not.
			final boolean mode_key_near = keyJasonObj.getBoolean(ProximityPlugin.PARAM_KEY_MODE_NEAR);
			if (mode_key_near) {
				mCBProximityNear.setChecked(true);
			}
			final boolean mode_key_far = keyJasonObj.getBoolean(ProximityPlugin.PARAM_KEY_MODE_FAR);
			if (mode_key_far) {
				mCBProximityFar.setChecked(true);
			}
			final String precondition = keyJasonObj.getString(ProximityPlugin.PARAM_PRECONDITION);
			// An unrecognised precondition leaves the spinner on its current selection.
			if (ProximityPlugin.VALUE_PRARM_PRECONDITION_NONE.equals(precondition)) {
				mSpSelection.setSelection(0);
			} else if (ProximityPlugin.VALUE_PARAM_PRECONDITION_INCALL.equals(precondition)) {
				mSpSelection.setSelection(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_helper:
				Intent intent = new Intent(this,PluginHelperActivity.class);
				intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_proximity));
				intent.putExtra("Plugin Type", getResources().getString(R.string.add_condition));
				intent.putExtra("Plugin Description", getResources().getString(R.string.description_proximity_for_helper));
				intent.putExtra("Plugin Note", getResources().getString(R.string.note_proximity));
				startActivity(intent);
				break;		
		}
		// Handled items still fall through to the superclass call.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Example: with near checked, far unchecked and spinner id 1, this builds
	 * {"version-key":1,"mode-key-near":true,"mode-key-far":false,"precondition":"incall"}.
	 */
	private void addAction() {
		JSONObject keyJasonObj = new JSONObject();
		try {
			keyJasonObj.put(ProximityPlugin.PARAM_KEY_VERSION, VERSION);
			if (mCBProximityNear.isChecked()) {
				keyJasonObj.put(ProximityPlugin.PARAM_KEY_MODE_NEAR, true);
			} else {
				keyJasonObj.put(ProximityPlugin.PARAM_KEY_MODE_NEAR, false);
			}
			if (mCBProximityFar.isChecked()) {
				keyJasonObj.put(ProximityPlugin.PARAM_KEY_MODE_FAR, true);
			} else {
				keyJasonObj.put(ProximityPlugin.PARAM_KEY_MODE_FAR, false);
			}

			// org.json drops a key put with a null value, so a precondition never chosen is
			// omitted; ProximityPlugin then treats it as none.
			keyJasonObj.put(ProximityPlugin.PARAM_PRECONDITION, mAlwaysOn);
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}

		// Replacing the extra on the launching intent hands the new parameter back to the caller
		// under the same key it sent.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", keyJasonObj.toString());
		Log.i(TAG, keyJasonObj.toString());
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}
}
