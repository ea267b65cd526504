/*
 * Shows a settings screen with two choices, meeting and free time, and returns them to the caller
 * as a JSON string. onCreate wires the row clicks so that the choices act as one exclusive pair.
 * It also presets the buttons from a JSON parameter that arrives in the "iplugin-param-extra"
 * extra. The Add button runs addAction, which writes the same extra back into the launching intent
 * and finishes with RESULT_OK, but only when at least one choice is checked. The options menu
 * opens PluginHelperActivity with this plugin's name, type and description.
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

public class MeetingContextPluginConfigureActivity extends Activity
{
    private static final String TAG                         = "SleepingContextConditionConfigureActivity";
    public static final int     PARAM_VERSION               = 0;
    private RelativeLayout      mRLMeeting;
    private RelativeLayout      mRLFreeTime;
    private RadioButton         mCBMeeting;
    private RadioButton         mCBFreeTime;
    /**
     * The launching intent, kept so addAction can return this same intent, with any other extras
     * the caller set, as the result.
     */
    private Intent              mIntent;
    private TextView            mTextButtonAdd              = null;
    private TextView            mTextButtonCancel           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetingcontext_layout);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        mTextButtonAdd = (TextView) findViewById(R.id.add_action);
        mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);
        mRLMeeting = (RelativeLayout) findViewById(R.id.rl_item_meeting);
        mRLFreeTime = (RelativeLayout) findViewById(R.id.rl_item_freetime);
        mCBMeeting = (RadioButton) findViewById(R.id.rb_meeting);
        mCBFreeTime = (RadioButton) findViewById(R.id.rb_freetime);
        // A row click checks its own button and clears the other one, so row clicks leave exactly
        // one choice selected; each wiring is skipped when the layout lacks that view.
        if (mRLMeeting != null)
        {
            mRLMeeting.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mCBFreeTime.setChecked(false);
                    mCBMeeting.setChecked(true);
                }
            });
        }
        if (mRLFreeTime != null)
        {
            mRLFreeTime.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mCBFreeTime.setChecked(true);
                    mCBMeeting.setChecked(false);
                }
            });
        }
        if (mTextButtonAdd != null)
        {
            mTextButtonAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addAction();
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
        // A previous setting arrives in the same extra and JSON keys that addAction writes, so
        // reopening the screen shows what was saved before.
        mIntent = getIntent();
        String param = mIntent.getStringExtra("iplugin-param-extra");
        JSONObject jsonObj;
        if (mCBMeeting != null && mCBFreeTime != null && param != null && !param.isEmpty())
        {
            try
            {
                jsonObj = new JSONObject(param);
                // getBoolean throws when the key is absent: a missing "meeting" leaves both
                // buttons as the layout set them, while a missing "free" fails only after
                // "meeting" was already applied.
                if (jsonObj.getBoolean("meeting") == true)
                {
                    mCBMeeting.setChecked(true);
                }
                else
                {
                    mCBMeeting.setChecked(false);
                }
                if (jsonObj.getBoolean("free") == true)
                {
                    mCBFreeTime.setChecked(true);
                }
                else
                {
                    mCBFreeTime.setChecked(false);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e(TAG, "Exception is " + e.getMessage());
            }
        }
    }

    /**
     * Builds the JSON from the two buttons and returns it only when at least one is checked. For
     * example, with meeting checked the string holds key-version 0, meeting true and free false.
     * With neither checked, a toast is shown and the screen stays open.
     */
    private void addAction()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("key-version", PARAM_VERSION);
            if (mCBMeeting.isChecked() == true) jsonObj.put("meeting", true);
            else
                jsonObj.put("meeting", false);
            if (mCBFreeTime.isChecked() == true) jsonObj.put("free", true);
            else
                jsonObj.put("free", false);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(TAG, "Exception is " + e.getMessage());
            // Without a complete JSON object there is nothing valid to return, so the method
            // leaves without setting a result.
            return;
        }

        if (mCBMeeting.isChecked() == true || mCBFreeTime.isChecked() == true)
        {
            // The new parameter replaces the old one on the launching intent, which then becomes
            // the result.
            mIntent.removeExtra("iplugin-param-extra");
            mIntent.putExtra("iplugin-param-extra", jsonObj.toString());
            Log.i(TAG, jsonObj.toString());
            setResult(RESULT_OK, mIntent);
            finish();
        }
        else
        {
            // No result is set here, so the user can still pick a choice and press Add again.
            Toast.makeText(this, R.string.noteselect, Toast.LENGTH_LONG).show();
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
        // Both handled cases still fall through to the superclass call, so the method returns the
        // superclass answer rather than true.
        switch (item.getItemId())
        {
            case R.id.menu_helper:
                Intent intent = new Intent(this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name",
                                getResources().getString(R.string.one_meetingcontext));
                intent.putExtra("Plugin Type",
                                getResources().getString(R.string.type_Conditionmeetingcontext));
                intent.putExtra("Plugin Description",
                                getResources().getString(R.string.description_meetingcontext));
                startActivity(intent);
                break;
            // The up arrow acts like Cancel: back finishes without a setResult call, so the caller
            // receives RESULT_CANCELED.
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
