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

/**
 * Configuration screen for the place action. It has no options, so the returned parameter carries
 * only the version.
 */
public class PlaceActionPluginConfigureActivity extends Activity {

    public static final int PARAM_VERSION = 0;

    private TextView mTextButtonAdd;
    private TextView mTextButtonCancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_action_plugin_configure);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mTextButtonAdd = (TextView)findViewById(R.id.add_action);
        mTextButtonCancel = (TextView)findViewById(R.id.cancel_action);

        // Neither button gets a listener unless both views were found.
        if (mTextButtonAdd != null && mTextButtonCancel != null) {
            mTextButtonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The result is always {"key-version":0}.
                        JSONObject jsonParamObject = new JSONObject();
                        try {
                            jsonParamObject.put("key-version", PARAM_VERSION);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The caller's own intent is returned with only the parameter extra
                        // replaced, so its other extras reach the caller unchanged.
                        Intent intent = getIntent();
                        intent.removeExtra("iplugin-param-extra");
                        intent.putExtra("iplugin-param-extra", jsonParamObject.toString());
                        PlaceActionPluginConfigureActivity.this.setResult(Activity.RESULT_OK, intent);
                        onBackPressed();
                    }
                });

            mTextButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No result is set here, so the caller receives the Activity default,
                        // RESULT_CANCELED.
                        onBackPressed();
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
        switch(item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.menu_helper:
            Intent intent = new Intent(this,PluginHelperActivity.class);
            intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_place_action));
            intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
            intent.putExtra("Plugin Description", getResources().getString(R.string.place_action_description_helper));
            intent.putExtra("Plugin Note", getResources().getString(R.string.note_place_action));
            startActivity(intent);
            break;
        }
        // The superclass is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }    
}
