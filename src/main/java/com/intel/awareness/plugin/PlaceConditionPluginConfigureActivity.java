/*
 * A configuration screen for the place condition. Add builds a small JSON parameter and returns it
 * to the caller through the intent that started this activity, then leaves. Cancel and the up
 * arrow leave without setting a result. The helper menu item opens PluginHelperActivity, passing
 * the plugin's name, type, description and note strings as extras.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceConditionPluginConfigureActivity extends Activity {
    /**
     * Written under PlaceConditionPlugin.PARAM_KEY_VERSION, so Add returns {"key-version":2}.
     */
    public static final int PARAM_VERSION = 2;

    private TextView mTextButtonAdd;
    private TextView mTextButtonCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_condition_plugin_configure);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mTextButtonAdd = (TextView) findViewById(R.id.add_action);
        mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);

        // Listeners are attached only when both buttons exist in the layout. Otherwise neither
        // button responds.
        if (mTextButtonCancel != null && mTextButtonAdd != null) {
            mTextButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject paramsAsJSON = new JSONObject();
                    try {
                        paramsAsJSON.put(PlaceConditionPlugin.PARAM_KEY_VERSION, PARAM_VERSION);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = getIntent();
                    // Removing and then putting replaces any parameter the caller had already put
                    // into this same intent.
                    intent.removeExtra("iplugin-param-extra");
                    intent.putExtra("iplugin-param-extra", paramsAsJSON.toString());
                    // The result must be set before onBackPressed finishes the activity, or the
                    // caller would not receive it.
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
            });
            mTextButtonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No setResult here, so the caller gets the activity's default result,
                    // RESULT_CANCELED.
                    onBackPressed();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // The extras use PluginHelperActivity's key constants, which that activity reads back
            // in onCreate.
            case R.id.menu_helper: {
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra(PluginHelperActivity.PLUGIN_NAME,
                        getResources().getString(R.string.plugin_place_condition));
                intent.putExtra(PluginHelperActivity.PLUGIN_TYPE,
                        getResources().getString(R.string.type_Condition));
                intent.putExtra(PluginHelperActivity.PLUGIN_DESCRIPTION,
                        getResources().getString(R.string.place_condition_description_for_helper));
                intent.putExtra(PluginHelperActivity.PLUGIN_NOTE,
                        getResources().getString(R.string.note_place_condition));
                startActivity(intent);
                break;
            }
        }

        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
