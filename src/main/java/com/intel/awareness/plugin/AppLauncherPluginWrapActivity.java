/*
 * Wakes the screen and starts another app's launcher activity, taking the package from the "pack"
 * extra and the keyguard flag from the "disableKG" extra. When the flag is set and the keyguard is
 * not secure, it disables the keyguard in onCreate and re-enables it in onDestroy, so the keyguard
 * stays off for this activity's lifetime. For the contacts package it also broadcasts
 * "start_foreground_activity" after the launch. Any exception raised in onCreate is printed and
 * swallowed.
 */
package com.intel.awareness.plugin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;

public class AppLauncherPluginWrapActivity extends Activity{
    private boolean mDisableKG = false;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private static final String ACTION_FOREGROUND_ACTIVITY_LOOP =
            "start_foreground_activity";
    private static final String CONTACTS_PACKAGE_NAME =
            "com.android.contacts";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing "disableKG" extra counts as false. Without "pack", the activity
                    // does nothing.
                    mDisableKG = extras.getBoolean("disableKG", false);
                    String pack = extras.getString("pack", null);
                    if (pack != null) {
                        if(mDisableKG) {
                            KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
                            if (!km.isKeyguardSecure()){
                                mKeyguardLock = km.newKeyguardLock("kd");
                                if (mKeyguardLock != null) {
                                    mKeyguardLock.disableKeyguard();
                                }
                            }
                        }
                        PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        PackageManager packMgr = getPackageManager();
                        if (powerMgr != null && packMgr != null) {
                            Intent launchIntent = packMgr.getLaunchIntentForPackage(pack);
                            if (launchIntent != null) {
                                // Acquiring the lock with ACQUIRE_CAUSES_WAKEUP turns the screen
                                // on. It is released straight away, so the screen is not held on.
                                PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "waker");
                                wl.acquire();
                                wl.release();
                                // Launch the app as foreground activity.
                                startActivityForResult(launchIntent, 1);
                                // Only the contacts package triggers the extra broadcast, and it
                                // is sent after the launch has been requested.
                                if (pack.equals(CONTACTS_PACKAGE_NAME)) {
                                    triggerForegroundActivityLoop();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the keyguard disable from onCreate. The lock is null when no disable was done.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
        super.onDestroy();
    }

    /**
     * The launched app's result for request code 1 is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void triggerForegroundActivityLoop() {
        Intent intent = new Intent(ACTION_FOREGROUND_ACTIVITY_LOOP);
        sendBroadcast(intent);
    }
}
