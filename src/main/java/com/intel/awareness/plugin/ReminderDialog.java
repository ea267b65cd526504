/*
 * Shows a reminder as an activity with OK and Cancel buttons and, on first launch, also posts a
 * notification with optional sound and vibration. The intent extras, under the keys defined below,
 * drive everything. A first launch posts a notification whose tap relaunches this activity without
 * the first-launch flag, so the relaunch only shows the dialog. OK cancels that notification and
 * closes, Cancel only closes, and any pause also closes the activity.
 */
package com.intel.awareness.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog on the top of screen to show the items
 */
public class ReminderDialog extends Activity {

    private boolean mIsFirstLaunch;
    private int mReminderId;
    private NotificationManager mNotificationManager;
    private String mRinger = null;
    private int mVibrate;
    private String mNotiName = null;
    private String mNotiContent = null;
    /**
     * Whether the dialog stays visible on first launch, read from the extras.
     */
    private Boolean mIsShowPopUp = true;
    /**
     * Vibration length in milliseconds.
     */
    private int mVibrateDuration = 3000;
    public static final String TAG = "Notification Reminder Plugin_Reminder dialog";

    public static final String RISSHOWPOPUP = "Is Show PopUp";
    public static final String RFIRSTLAUNCH = "Is First Launch";
    public static final String RVIBRATE = "Vibrate";
    public static final String RRINGER = "Ringer";
    public static final String RID = "Reminder ID";
    public static final String RNAME = "Reminder Name";
    public static final String RCONTENT = "Reminder Content";
    public static final String RPARAM = "Reminder Parametric";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is set up and no layout is inflated.
        if (bundle != null) {
            mNotiName = bundle.getString(RNAME);
            mNotiContent = bundle.getString(RCONTENT);
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mReminderId = bundle.getInt(RID);
            mIsFirstLaunch = bundle.getBoolean(RFIRSTLAUNCH);
            Log.i(TAG, "The ReminderId" + mReminderId);
            // getBoolean returns false when the key is absent, so the relaunch from the
            // notification, which never sets this flag, does not post a second notification.
            if (mIsFirstLaunch) {
                mRinger = bundle.getString(RRINGER);
                mVibrate = bundle.getInt(RVIBRATE);
                Intent intent = new Intent(this, ReminderDialog.class);
                intent.putExtra(RNAME, mNotiName);
                intent.putExtra(RCONTENT, mNotiContent);
                intent.putExtra(RISSHOWPOPUP, true);
                intent.putExtra(RID, mReminderId);
                // The reminder ID serves as both request code and notification ID, so each
                // reminder has its own pending intent and notification, and a later notify with
                // the same ID replaces the earlier one. FLAG_ONE_SHOT lets the pending intent fire
                // once.
                PendingIntent pIntent = PendingIntent.getActivity(this, mReminderId,
                        intent, PendingIntent.FLAG_ONE_SHOT);
                Notification noti = new Notification.Builder(this)
                        .setContentTitle(mNotiName)
                        .setContentText(mNotiContent)
                        .setSmallIcon(R.drawable.ic_noti_reminder)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .getNotification();
                // The ringer string is parsed as a sound URI; null or "Silent" leaves the
                // notification without sound.
                if (mRinger != null && !mRinger.equals("Silent")) {
                    noti.sound = Uri.parse(mRinger);
                }

                mNotificationManager.notify(mReminderId, noti);
                // Vibrate mode 0 always vibrates, 1 vibrates only when the ringer is "Silent", and
                // any other value never vibrates.
                switch (mVibrate) {
                    case 0:
                        doVibrate();
                        break;
                    case 1:
                        if (mRinger != null && mRinger.equals("Silent")) {
                            doVibrate();
                        }
                        break;
                    default:
                        break;
                }
                mIsShowPopUp = bundle.getBoolean(RISSHOWPOPUP);
                // finish() only schedules closing; the rest of onCreate still runs and inflates
                // the layout.
                if (!mIsShowPopUp) {
                    finish();
                }
            }
            
            setContentView(R.layout.dilaog_reminder);

            if (mNotiName != null) {
                setTitle(mNotiName);
            }
            if (mNotiContent != null) {
                TextView txContent = (TextView) findViewById(R.id.text_content);
                if (txContent != null) {
                    txContent.setText(mNotiContent);
                }
            }
            Button btOK = (Button) findViewById(R.id.bt_OK);
            if (btOK != null) {
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the notification posted under this reminder ID, including one
                        // posted by an earlier launch.
                        mNotificationManager.cancel(mReminderId);
                        Log.i(TAG, "Notificaiton id:" + mReminderId + "canceled. ");
                        ReminderDialog.this.finish();
                    }
                });
            }
            
            Button btCancel = (Button) findViewById(R.id.bt_Cancel);
            if (btCancel != null) {
                btCancel.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ReminderDialog.this.finish();
                    }
                });
            }
            
        }
    }

    /**
     * Vibration errors are caught and logged so they do not stop the dialog.
     */
    private void doVibrate() {
        Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try {
            Log.i(TAG, "Vibrating for " + mVibrateDuration + " milliseconds");
            mVibrator.vibrate(mVibrateDuration);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Vibrate Failed " + e.getMessage());
        }
    }

    /**
     * Any pause, such as the screen turning off or another activity coming forward, closes the
     * dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
