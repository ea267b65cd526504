/*
 * Shows the settings screen for the meeting-context writer action, which has nothing for the user
 * to choose. Add puts a JSON parameter that holds only key-version 0 into the
 * "iplugin-param-extra" extra of the launching intent, sets RESULT_OK and backs out. Cancel and
 * the up arrow leave without a result, and the options menu opens PluginHelperActivity with this
 * plugin's name, type and description.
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
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingContextWriterPluginConfigureActivity extends Activity
{
    private static final String TAG               = "MeetingContextWriterPluginConfigureActivity";
    public static final int     PARAM_VERSION     = 0;
    private TextView            mTextButtonAdd    = null;
    private TextView            mTextButtonCancel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetingcontextwriter_layout);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        mTextButtonAdd = (TextView) findViewById(R.id.add_action);
        mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);
        if (mTextButtonAdd != null)
        {
            mTextButtonAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The parameter carries only the version number, since this action has no
                    // settings; the result string holds key-version 0.
                    JSONObject paramsAsJSON = new JSONObject();
                    try
                    {
                        paramsAsJSON.put("key-version", PARAM_VERSION);
                    }
                    catch (JSONException e)
                    {
                        // Even if the put fails, the empty object is still written and returned
                        // with RESULT_OK.
                        e.printStackTrace();
                        Log.e(TAG, "Exception is :" + e.getMessage());
                    }
                    // Reusing the launching intent returns any other extras the caller set along
                    // with the parameter.
                    Intent intent = getIntent();
                    intent.removeExtra("iplugin-param-extra");
                    intent.putExtra("iplugin-param-extra", paramsAsJSON.toString());
                    setResult(RESULT_OK, intent);
                    // setResult runs before back finishes the activity, so the caller receives
                    // RESULT_OK.
                    onBackPressed();
                }
            });
        }
        if (mTextButtonCancel != null)
        {
            mTextButtonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_helper:
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name",
                                getResources().getString(R.string.one_meetingcontextwriter));
                intent.putExtra("Plugin Type",
                                getResources().getString(R.string.type_Action_meetingcontextwriter));
                intent.putExtra("Plugin Description",
                                getResources().getString(R.string.description_meetingcontextwriter));
                startActivity(intent);
                break;
            // Back is taken without a setResult call, so the caller receives RESULT_CANCELED.
            case android.R.id.home:
                try
                {
                    onBackPressed();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
