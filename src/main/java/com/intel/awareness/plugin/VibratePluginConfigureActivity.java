/*
 * Lets the user pick a vibration length for the vibrate action and returns it as JSON in the
 * intent extra "iplugin-param-extra". onCreate first passes any existing extra to setParam, so the
 * seek bar opens at the saved value. It then wires the bar, which moves in steps of a tenth of a
 * second, and the add and cancel labels. onAdd writes {"vibrate_sec": seconds} back into the
 * launching intent and returns it with RESULT_OK, while cancel finishes without setting a result.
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
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class VibratePluginConfigureActivity extends Activity {
    private static final String TAG = "VibratePlugin";
    private SeekBar mDurationBar = null;
    private Intent mIntent = null;
    private String mParams = null;
    private TextView mTxtDuration = null;
    private TextView mTxtAddAction = null;
    private TextView mTxtCancel = null;
    /**
     * Seconds per seek-bar step: progress is multiplied by this to get the value shown and saved.
     */
    private static final double RATE = 0.1;
    /**
     * One step, i.e. 0.1 s, which matches the initial mTrueVibrateDuration.
     */
    public static final int DEFAULT_VIBRATE_DURATION = 1; // 1/10s
    /**
     * The bar ranges over 0 to 30 steps, so 0.0 to 3.0 seconds.
     */
    public static final int MAX_VIBRATE_DURATION = 30;
    /**
     * Steps per second, the inverse of RATE, used when turning saved seconds back into a bar
     * position.
     */
    private static final int TRATE = 10;
    /**
     * mVibrateDuration (steps) and mTrueVibrateDuration (seconds) are kept in step by both the
     * listener and setParam.
     */
    private int mVibrateDuration = DEFAULT_VIBRATE_DURATION; // 1/10s
    private float mTrueVibrateDuration = (float) RATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrate_plugin);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mIntent = getIntent();
        // The extra is null when no value was saved before, and then the defaults stay in place.
        mParams = mIntent.getStringExtra("iplugin-param-extra");
        if (mParams != null) {
            // Must run before the views are set up, because the label text and setProgress below
            // read the fields it fills.
            setParam(mParams);
        }

        mTxtDuration = (TextView) findViewById(R.id.txt_vibrate_duration);
        mDurationBar = (SeekBar) findViewById(R.id.skb_vibrate_duration);
        if (mTxtDuration != null) {
            // The label is set here because the listener is attached only after setProgress, so
            // the initial setProgress does not update it.
            mTxtDuration.setText(String.valueOf(mTrueVibrateDuration) + "s");
        }
        if (mDurationBar != null) {
            // setProgress clamps values above this maximum, so a saved value above 3.0 s shows as
            // a full bar.
            mDurationBar.setMax(MAX_VIBRATE_DURATION);
            mDurationBar.setProgress(mVibrateDuration);
            mDurationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    mVibrateDuration = progress;
                    // Example: progress 15 gives 15 × 0.1 = 1.5 and the label "1.5s", and progress
                    // 0 gives "0.0s".
                    mTrueVibrateDuration = (float) (mVibrateDuration * RATE);
                    Log.i(TAG, "Now i'm in listener : the true value is " + mTrueVibrateDuration);
                    mTxtDuration.setText(String.valueOf(mTrueVibrateDuration) + "s");
                }
            });
        }

        mTxtAddAction = (TextView) findViewById(R.id.add_action);
        mTxtCancel = (TextView) findViewById(R.id.cancel);
        if (mTxtAddAction != null) {
            mTxtAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTxtAddAction.setTextColor(getResources().getColor(R.color.title_white));
                    onAdd();
                }
            });
        }
        if (mTxtCancel != null) {
            mTxtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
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

    /**
     * if the return is true, it means the parse is successful, else it is
     * failure
     */
    private boolean setParam(String mParam) {
        boolean resultSetParam = false;
        // Null or empty input leaves every field unchanged and returns false.
        if (mParam != null && !mParam.isEmpty()) {
            mParams = new String(mParam);
            JSONObject obj = null;
            try {
                obj = new JSONObject(mParams);
                // A missing "vibrate_sec" key or a non-numeric value throws JSONException, which
                // is logged, and the previous values stay.
                mTrueVibrateDuration = (float) obj.getDouble("vibrate_sec");
                // Example: 1.5 s becomes 15 steps. The cast truncates, so 0.25 s gives 2.5 and
                // then 2 steps.
                mVibrateDuration = (int) (mTrueVibrateDuration * TRATE);
                resultSetParam = true;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception :" + e.getMessage());
            }
        }
        return resultSetParam;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An IllegalStateException from going back is only printed, and the item is still
                // reported as not handled.
                try {
                    onBackPressed();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }
                return false;
            case R.id.menu_helper:
                // Opens the shared helper screen with three extras giving the plugin's name, type
                // and description.
                Intent intent = new Intent(this, PluginHelperActivity.class);
                String PluginName = this.getResources().getString(R.string.plugin_vibrate);
                String PluginType = this.getResources().getString(R.string.type_Action_vibration);
                String PluginDescription = this.getResources().getString(
                        R.string.description_vibrate_helper);
                intent.putExtra("Plugin Name", PluginName);
                intent.putExtra("Plugin Type", PluginType);
                intent.putExtra("Plugin Description", PluginDescription);
                this.startActivity(intent);
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onAdd() {
        JSONObject jsonobj = new JSONObject();
        try {
            // Only the seconds are saved. The step count is rebuilt from them by setParam the next
            // time this screen opens.
            jsonobj.put("vibrate_sec", mTrueVibrateDuration);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage());
        }
        // The launching intent is reused as the result, so any other extras it carried go back
        // too, and only the parameter extra is replaced.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", jsonobj.toString());
        setResult(RESULT_OK, mIntent);
        finish();
    }

    public void onCancel() {
        finish();
    }
}
