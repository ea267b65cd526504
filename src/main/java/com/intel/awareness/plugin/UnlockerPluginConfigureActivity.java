/*
 * Holds two activities for the unlock action: a configure screen for the single vibrate option,
 * and the nested UnlockerActivity that the plugin launches. The configure screen seeds
 * mShouldVibrate and the checkbox from the incoming JSON extra, toggles both together when the
 * option row is tapped, and on Add writes the version and the vibrate flag into the launching
 * intent with RESULT_OK. UnlockerActivity acts only while the keyguard is showing. It takes a
 * timed wake lock, asks its window to dismiss the keyguard and turn the screen on, vibrates if
 * asked, and finishes itself shortly afterwards from a background thread.
 */
package com.intel.awareness.plugin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Wakelock")
public class UnlockerPluginConfigureActivity extends Activity {
    private static final String TAG = "UnlockerPluginConfigureActivity";
    public static final int PARAM_VERSION = 0;
    private CheckBox mCheckBoxVibrate;
    private View mItemVibrate;
    private boolean mShouldVibrate;
    private TextView mTextButtonAdd;
    private TextView mTextButtonCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlocker_plugin_configure);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mTextButtonAdd = (TextView) findViewById(R.id.add_action);
        mTextButtonCancel = (TextView) findViewById(R.id.cancel_action);
        mCheckBoxVibrate = (CheckBox) findViewById(R.id.unlocker_vibration_checkbox);
        mItemVibrate = findViewById(R.id.unlocker_vibration_option);

        // Runs after the checkbox lookup because it sets the checkbox's state.
        setParamsFromIntent();

        if(mTextButtonAdd != null) {
            mTextButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject object = new JSONObject();
                    try {
                        // Uses the same keys that UnlockerPlugin.setParam reads, with
                        // PARAM_VERSION 0 as the version.
                        object.put(UnlockerPlugin.PARAM_KEY_VERSION, PARAM_VERSION);
                        object.put(UnlockerPlugin.PARAM_KEY_SHOULD_VIBRATIE, mShouldVibrate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Replaces the parameter extra on the launching intent and returns that same
                    // intent.
                    Intent intent = getIntent();
                    intent.removeExtra("iplugin-param-extra");
                    intent.putExtra("iplugin-param-extra", object.toString());
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            });
        }

        if(mTextButtonCancel != null) {
            mTextButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets no result, so the caller gets the Activity default of RESULT_CANCELED.
                    UnlockerPluginConfigureActivity.this.onBackPressed();
                }
            });
        }

        if(mItemVibrate != null) {
            mItemVibrate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the checkbox and mShouldVibrate together; the field, not the checkbox,
                    // is what Add writes.
                    if(!mCheckBoxVibrate.isChecked()) {
                        mCheckBoxVibrate.setChecked(true);
                        mShouldVibrate = true;
                    } else {
                        mCheckBoxVibrate.setChecked(false);
                        mShouldVibrate = false;
                    }

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;

        case R.id.menu_helper:
            Intent intent = new Intent(this,PluginHelperActivity.class);
            //set plugin name's tag
            intent.putExtra("Plugin Name", this.getResources().getString(R.string.plugin_unlocker));

            //set plugin type's tag
            intent.putExtra("Plugin Type", this.getResources().getString(R.string.type_Action));

            //set plugin description's tag
            intent.putExtra("Plugin Description", this.getResources().getString(R.string.unlocker_helper_description));


            this.startActivity(intent);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    private void setParamsFromIntent() {
        Intent intent = getIntent();
        String paramsAsJSON = intent.getStringExtra("iplugin-param-extra");
        // With no extra, mShouldVibrate stays false. On a parse error the method returns before
        // the checkbox is updated.
        if (paramsAsJSON != null) {
            try {
                JSONObject obj = new JSONObject(paramsAsJSON);
                mShouldVibrate = obj.getBoolean(UnlockerPlugin.PARAM_KEY_SHOULD_VIBRATIE);
            } catch (JSONException e) {
                Log.e(TAG, "failed to initialize parameter mPackageNameForStarting :");
                e.printStackTrace();
                return;
            }
        }
        mCheckBoxVibrate.setChecked(mShouldVibrate);
    }

    public static class UnlockerActivity extends Activity {

        private static final String TAG = "UnLockActivity";
        private static final int VIBRATE_TIME = 200;
        private static final int SLEEP_TIME = 500;
        private static final int WAKE_TIME = 3000;
        private PowerManager mPm;
        private PowerManager.WakeLock mWakeLock;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // When the keyguard is not restricting input there is nothing to unlock, so the
            // activity finishes at once.
            if (km.inKeyguardRestrictedInputMode()) {
                mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // the wake lock also turns the screen on when acquired
                Log.d(TAG, "acquire wakeLock, release in 3s");
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
                // acquire(WAKE_TIME) releases it by itself after 3000 ms.
                mWakeLock = mPm.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
                mWakeLock.acquire(WAKE_TIME);
                Window win = this.getWindow();
                Log.d(TAG, "set window, dismiss keyguard");
                if (win != null) {
                    // These window flags ask the system to dismiss the keyguard and keep the
                    // screen on while this activity is shown.
                    win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                Log.d(TAG, "start to shut down activity");
                // Waits SLEEP_TIME (500 ms) on a separate thread, so onCreate returns without
                // blocking, then finishes the activity.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "shut down activity");
                        finish();
                    }
                });
                thread.start();

                // The flag comes from UnlockerPlugin.takeAction and is treated as false when
                // absent.
                if (getIntent()
                        .getBooleanExtra(UnlockerPlugin.PARAM_KEY_SHOULD_VIBRATIE, false)) {
                    vibrate(VIBRATE_TIME);
                }
            } else {
                finish();
            }
        }

        /**
         * Vibrates for the given number of milliseconds; it is called with VIBRATE_TIME, 200 ms.
         */
        private void vibrate(long milliseconds) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
    }

}
