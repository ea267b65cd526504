/*
 * Lets the user choose the screen mode, on or off, for the screen state plugin, and returns it as
 * a JSON parameter. Two clickable rows keep two radio buttons mutually exclusive. Any parameter
 * passed in the launching intent's "iplugin-param-extra" extra preselects a button. The add
 * control builds {"version-key":1, "mode-key":"on"|"off"}, puts it back into that same intent and
 * finishes with RESULT_OK. Cancel finishes without setting a result.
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

public class ScreenStatePluginConfigureActivity extends Activity{

    private final static int VERSION = 1;
    private final static String TAG = "ScreenStatePlugin";
	private TextView mTVAddActionScreenState = null;
	private TextView mTVCancelActionScreenState = null;
    private RadioButton mRBScreenStateOn = null;
    private RadioButton mRBScreenStateOff = null;
    private RelativeLayout mRLScreenStateOn = null;
    private RelativeLayout mRLScreenStateOff = null;
    private Intent mIntent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_state_plugin);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
		
		mRLScreenStateOn = (RelativeLayout) findViewById(R.id.rl_item_screen_state_on);
		mRLScreenStateOff = (RelativeLayout) findViewById(R.id.rl_item_screen_state_off);
		mRBScreenStateOn = (RadioButton) findViewById(R.id.rb_screen_state_on);
		mRBScreenStateOff = (RadioButton) findViewById(R.id.rb_screen_state_off);

		// If any row or radio button is missing from the layout, setup stops here. Then no click
		// handlers are attached and any incoming parameter is not applied.
		if(mRLScreenStateOn == null || mRLScreenStateOff == null || 
		   mRBScreenStateOn == null || mRBScreenStateOff == null){
			return;
		}
		
		// Each row click checks its own button and unchecks the other by hand, so only one
		// selection exists at a time.
		mRLScreenStateOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRBScreenStateOn.setChecked(true);
				mRBScreenStateOff.setChecked(false);
			}
		});
		mRLScreenStateOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRBScreenStateOff.setChecked(true);
				mRBScreenStateOn.setChecked(false);
			}
		});

        mTVAddActionScreenState = (TextView) findViewById(R.id.add_state_condition);
        if (mTVAddActionScreenState == null) {
            return;
        }
        mTVAddActionScreenState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add proceeds only when one of the buttons is checked. Otherwise a toast is shown
                // and the activity stays open.
                if(mRBScreenStateOff.isChecked() || mRBScreenStateOn.isChecked()){
                    addAction();
                }else{
                    Toast.makeText(ScreenStatePluginConfigureActivity.this, 
                            "Select configuration please !", Toast.LENGTH_LONG).show();
                }
            }
        });
        
        mTVCancelActionScreenState = (TextView) findViewById(R.id.cancal_state_condition);
        if (mTVCancelActionScreenState == null) {
            return;
        }
        mTVCancelActionScreenState.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }	
        });
		
		mIntent = getIntent();
		String paramString = mIntent.getStringExtra("iplugin-param-extra");
		// Only the exact values "on" and "off" preselect a button. Any other value, a missing key
		// or bad JSON leaves both buttons unchecked.
		if (paramString != null && ! paramString.isEmpty()) {
			try {
				JSONObject jsonObj = new JSONObject(paramString);
				if (ScreenStatePlugin.TURN_ON.equals(jsonObj.getString(ScreenStatePlugin.PARAM_KEY_MODE))) {				
					mRBScreenStateOn.setChecked(true);
				} else if (ScreenStatePlugin.TURN_OFF.equals(jsonObj.getString(ScreenStatePlugin.PARAM_KEY_MODE))) {				
					mRBScreenStateOff.setChecked(true);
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_helper:
                // Opens the shared helper screen, filled with this plugin's name, type,
                // description and note strings.
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name" ,
                        getResources().getString(R.string.plugin_screen_state));
                intent.putExtra("Plugin Type" ,
                        getResources().getString(R.string.type_Condition));
                intent.putExtra("Plugin Description" ,
                        getResources().getString(R.string.description_screen_state_for_helper));
                intent.putExtra("Plugin Note" ,
                        getResources().getString(R.string.note_screen_state));
                startActivity(intent);
                break;
        }
        // Both handled cases still fall through to the superclass, whose return value is used.
        return super.onOptionsItemSelected(menuItem);
    }

	/**
	 * Writes VERSION 1 and the chosen mode. For example, with the On button checked it stores
	 * {"version-key":1,"mode-key":"on"}.
	 */
	private void addAction() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(ScreenStatePlugin.PARAM_KEY_VERSION, VERSION);
			if (mRBScreenStateOn.isChecked()) {
				jsonObj.put(ScreenStatePlugin.PARAM_KEY_MODE, ScreenStatePlugin.TURN_ON);
			} else if(mRBScreenStateOff.isChecked()) {
				jsonObj.put(ScreenStatePlugin.PARAM_KEY_MODE,ScreenStatePlugin.TURN_OFF);
			} else {
				// With nothing checked, or on a JSON error, the activity finishes without setting
				// a result.
				finish();
				return;				
			}
		} catch (JSONException e) {
				e.printStackTrace();
				finish();
				return;
		}
		// Replaces the incoming parameter in the launching intent and returns that same intent as
		// the result.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", jsonObj.toString());
		Log.i(TAG, jsonObj.toString());
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
}
