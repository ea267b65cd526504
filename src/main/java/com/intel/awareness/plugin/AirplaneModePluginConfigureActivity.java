/*
 * Lets the user choose airplane mode on or off and returns that choice as a JSON string in the
 * "iplugin-param-extra" extra, using the keys that AirplaneModePlugin parses. onCreate binds two
 * clickable rows to two radio buttons, wires the add and cancel buttons and pre-checks a radio
 * from an existing parameter. addAction builds the result and closes the activity. The setup is
 * nested, so each listener and the preset are installed only when every view looked up before it
 * was found.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class AirplaneModePluginConfigureActivity extends Activity {
  private TextView mTVaddactionairplane;
  private TextView mTVcancelactionairplane;
  private RadioButton mRBairplaneon;
  private RadioButton mRBairplaneoff;
  private RelativeLayout mRLairplaneon;
  private RelativeLayout mRLairplaneoff;
  /**
   * The launching intent, assigned only in the innermost branch of onCreate. addAction sends it
   * back as the result intent.
   */
  private Intent mIntent=null;
  private static final int VERSION = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.airplanemode_plugin);

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
    mRLairplaneon = (RelativeLayout) findViewById(R.id.rl_item_airplane_on);
    mRLairplaneoff = (RelativeLayout) findViewById(R.id.rl_item_airplane_off);
    mRBairplaneon = (RadioButton) findViewById(R.id.rb_airplane_on);
    mRBairplaneoff = (RadioButton) findViewById(R.id.rb_airplane_off);
    if(mRBairplaneon != null && mRBairplaneoff != null) {
        if (mRLairplaneon !=  null){
            // The rows act as the radio group: clicking a row checks its own radio and unchecks
            // the other one by hand.
            mRLairplaneon.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    mRBairplaneon.setChecked(true);
                    mRBairplaneoff.setChecked(false);
                }
            });
            if (mRLairplaneoff != null) {
                mRLairplaneoff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRBairplaneoff.setChecked(true);
                        mRBairplaneon.setChecked(false);
                    }
                });
                mTVaddactionairplane = (TextView) findViewById(R.id.add_action_airplane);
                if (mTVaddactionairplane != null) {
                    mTVaddactionairplane.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With neither radio checked, a toast is shown and the activity stays
                        // open. This is the state when no existing parameter preset a choice.
                        if (!mRBairplaneoff.isChecked() && !mRBairplaneon.isChecked()) {
                            Toast.makeText(AirplaneModePluginConfigureActivity.this, "Select configuration please !", Toast.LENGTH_LONG).show();
                        } else {
                            addAction();
                        }
                    }
                    });
                    mTVcancelactionairplane = (TextView) findViewById(R.id.cancel_action_airplane);
                    if (mTVcancelactionairplane != null) {
                        mTVcancelactionairplane.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        // Preset from an earlier parameter: "on" checks the on radio and "off"
                        // checks the off radio. Any other value or malformed JSON leaves both
                        // unchecked, so the user has to choose before adding.
                        mIntent = getIntent();
                        String param = mIntent.getStringExtra("iplugin-param-extra");
                        if (param != null && !param.isEmpty()) {
                            try {
                                JSONObject jsonObj = new JSONObject(param);
                                if (AirplaneModePlugin.TURN_ON.equals(jsonObj.getString(AirplaneModePlugin.PARAM_KEY_MODE))) {
                                        mRBairplaneon.setChecked(true);
                                } else if (AirplaneModePlugin.TURN_OFF.equals(jsonObj.getString(AirplaneModePlugin.PARAM_KEY_MODE))){
                                        mRBairplaneoff.setChecked(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
  }
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
    return true;
  }

  /**
   * Home behaves like back. The helper item opens PluginHelperActivity with the plugin's name,
   * type, description and note strings.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      break;
    case R.id.menu_helper:
      Intent intent = new Intent(this, com.intel.awareness.plugin.PluginHelperActivity.class);
      intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_airplane_mode));
      intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
      intent.putExtra("Plugin Description", getResources().getString(R.string.airplane_mode_description_for_helper));
      intent.putExtra("Plugin Note", getResources().getString(R.string.note_airplane_mode));
      startActivity(intent);
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }
  /**
   * Builds an object with "version-key" set to this activity's VERSION and "mode-key" set to "on"
   * or "off". For example, with off checked it builds version 1 and mode "off". If neither radio
   * is checked, it returns without a result.
   */
  private void addAction(){
    JSONObject jsonObj = new JSONObject();
    try {
        jsonObj.put(AirplaneModePlugin.PARAM_KEY_VERSION, VERSION);
        if (mRBairplaneon.isChecked() ){
             jsonObj.put(AirplaneModePlugin.PARAM_KEY_MODE, AirplaneModePlugin.TURN_ON);
        }else if (mRBairplaneoff.isChecked()){
            jsonObj.put(AirplaneModePlugin.PARAM_KEY_MODE, AirplaneModePlugin.TURN_OFF);
        }else{
            return;
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    // Replaces any earlier parameter on the same intent, then reports RESULT_OK and closes.
    mIntent.removeExtra("iplugin-param-extra");
    mIntent.putExtra("iplugin-param-extra", jsonObj.toString());
    setResult(RESULT_OK, mIntent);
    finish();
 }
}
