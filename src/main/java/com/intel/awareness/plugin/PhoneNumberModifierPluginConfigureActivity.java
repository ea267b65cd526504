/*
 * Lets the user switch a single checkbox option on or off and hands that choice back as JSON in
 * the launching intent's "iplugin-param-extra" extra. onCreate reads any earlier JSON from that
 * extra, restores the choice into mCbcheck through setParam, and sets click listeners on the
 * option row, the add text and the cancel text. mCbcheck is the state they share: a row click
 * toggles it together with the checkbox, and onAdd writes it out as {"Check Box": value}, returns
 * RESULT_OK with the same intent and finishes. Cancel finishes without calling setResult.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberModifierPluginConfigureActivity extends Activity {
    private static final String TAG = "PhoneNumberModifierPlugin";
    private Intent mIntent;
    private String mParams = null;
    private CheckBox mCheckBox;
    private TextView mTxtAddAction = null;
    private TextView mTxtCancel = null;
    private RelativeLayout mVibrator = null;
    /**
     * The saved choice, CHECKOFF (0) or CHECKON (1); onAdd writes this field, not the checkbox
     * widget's state.
     */
    private int mCbcheck = 0;
    private static final int CHECKOFF = 0, CHECKON = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonenumbermodifier_layout);

        //Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        Intent intent = getIntent();
        mIntent = intent;
        // Earlier saved parameters such as {"Check Box":1}; null on a first configuration, in
        // which case the checkbox keeps its layout default and mCbcheck stays 0.
        mParams = mIntent.getStringExtra("iplugin-param-extra");
        mCheckBox = (CheckBox)findViewById(R.id.pvibration_checkbox);

        // setParam must run before the checkbox is set, because it fills mCbcheck; if parsing
        // fails mCbcheck stays 0 and the box is shown unchecked.
        if (mCheckBox != null && mParams != null) {
            setParam(mParams);
            if(mCbcheck == CHECKON)
                mCheckBox.setChecked(true);
            else
                mCheckBox.setChecked(false);
        }

        mVibrator = (RelativeLayout) findViewById(R.id.pvibration_action);

        if(mVibrator != null)
        {
                mVibrator.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                               // Keeps the widget and mCbcheck in step: if either one shows on,
                               // both become off, otherwise both become on.
                               if(mCheckBox.isChecked() || mCbcheck == CHECKON)
                                {
                                        mCheckBox.setChecked(false);
                                        mCbcheck = CHECKOFF;
                                }
                                else
                                {
                                        mCheckBox.setChecked(true);
                                        mCbcheck = CHECKON;
                                }
                        }
                });
        }

        mTxtAddAction = (TextView)findViewById(R.id.add_action);
        mTxtCancel = (TextView)findViewById(R.id.cancel);
        if(mTxtAddAction != null)
        {
                mTxtAddAction.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // Recolors the add text before onAdd returns the result and
                                // finishes the activity.
                                mTxtAddAction.setTextColor(getResources().getColor(R.color.title_white));
                                onAdd();
                        }
                });
        }

        if(mTxtCancel != null)
        {
                mTxtCancel.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                onCancel();
                        }
                });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                // An IllegalStateException from onBackPressed is caught and printed; result stays
                // false for the Up item either way.
                try {
                	// This is called when the Home (Up) button is pressed
                    onBackPressed();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Copies the JSON's "Check Box" int into mCbcheck and returns true only when that works. Null
     * or empty input returns false and leaves mCbcheck alone; malformed JSON or a missing key is
     * logged and also returns false. Any int is stored as is, so a value of 2 shows the box
     * unchecked, since only CHECKON checks it.
     */
    private boolean setParam(String param){
        boolean result = false;

        if (param !=null && param.isEmpty() != true){
            try {
                JSONObject jsonObject = new JSONObject(param);
                mCbcheck = jsonObject.getInt("Check Box");
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception :" + e.getMessage());
            }
        }
        return result;
    }

    public void onAdd(){
        JSONObject jsonObject = new JSONObject();
        try {
            // If the put fails the object stays empty and "{}" is still returned to the caller.
            jsonObject.put("Check Box", mCbcheck);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage());
        }

        // The parameter is replaced on the intent that started this activity, so the caller gets
        // back its own extras plus the new JSON string.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", jsonObject.toString());
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    public void onCancel(){
        // Closes without calling setResult, so any earlier parameter string is not replaced.
        finish();
    }
}
