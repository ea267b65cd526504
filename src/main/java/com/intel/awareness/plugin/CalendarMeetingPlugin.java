/*
 * Reports whether a calendar meeting is in progress as a boolean state, pushed to the condition
 * handler, by reading calendar alert rows and setting wall-clock alarms for the next change.
 * active() registers the receivers and a calendar content observer, then runs Thread1. Thread1
 * sets the state from the current time and sets either an end alarm for the meeting in progress or
 * a start alarm for the nearest future one. When an alarm fires, the alarm receiver runs Thread2,
 * which either moves the end alarm out to an overlapping meeting or clears the state and sets the
 * next start alarm. Clock, time zone, date or calendar changes cancel both alarms, clear the state
 * and rerun Thread1, and deActive() undoes the registrations.
 */
package com.intel.awareness.plugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class CalendarMeetingPlugin extends StateBase {
    /**
     * Used only to format times for log messages.
     */
    private static final String TIMEFORMAT = "yyyyMMddhhmmss";
    private static final String TAG = "CalendarMeetingPlugin";
    private static final boolean TRUE = true;
    private static final boolean FALSE = false;
    /**
     * Column positions in ALERT_PROJECTION; they must match the order of the array below.
     */
    private static final int ALERT_INDEX_EVENT_ID = 0;
    private static final int ALERT_INDEX_BEGIN = 1;
    private static final int ALERT_INDEX_END = 2;
    private static final String[] ALERT_PROJECTION = new String[] {
    CalendarAlerts.EVENT_ID, // 0
    CalendarAlerts.BEGIN, // 1
    CalendarAlerts.END, // 2
    };
    public static final int PLUGIN_VERSION = 1;
    /**
     * Static, so it is shared by every instance; the static block fills it once with the clock,
     * time zone and date change actions.
     */
    private static IntentFilter sIntentFilter = new IntentFilter();
    private ContentResolver mContentResolver = null;
    private AlarmManager mAlarmMgr = null;
    /**
     * Pending start-of-meeting alarm, kept so it can be cancelled; it is set to null once
     * cancelled.
     */
    private PendingIntent mSender1 = null;
    /**
     * Pending end-of-meeting alarm, handled the same way as mSender1.
     */
    private PendingIntent mSender2 = null;
    private boolean mIsRunning = false;
    /**
     * Set during a scan when some alert spans the reference time; it makes the scan set the end
     * alarm instead of the start alarm.
     */
    private boolean mUpdateAlarm = false;
    /**
     * State returned by getState() and pushed to the handler each time it flips.
     */
    private boolean mState = false;
    /**
     * Turned on only by castToTrigger(); while it is false, state changes are kept here but never
     * pushed to the handler.
     */
    private boolean mCastToTrigger = false;
    /**
     * Set by getStateUpPoint() when it finds a future begin; cleared after the start alarm is set.
     */
    private boolean mTimeCheck = false;
    /**
     * Action of the last alarm broadcast; Thread2 reads it to pick which overlap test to apply.
     */
    private String mParameter = null;
    /**
     * The same two action strings build the alarm Intents and the receiver filter, so both kinds
     * of alarm reach mAlarmReceiver.
     */
    private String mFilter1 = "com.intel.awareness.plugin.CalendarMeetingPlugin.TimeStart";
    private String mFilter2 = "com.intel.awareness.plugin.CalendarMeetingPlugin.TimeEnd";
    /**
     * Per-row lists indexed by mCount: end time, begin time, and begin minus scan time (positive
     * for a future begin).
     */
    private ArrayList<Long> mEndTime = new ArrayList<Long>();
    private ArrayList<Long> mBeginTime = new ArrayList<Long>();
    private ArrayList<Long> mTemp = new ArrayList<Long>();
    private int mCount = 0;
    /**
     * Time the end alarm targets: the end of the meeting in progress, possibly extended by
     * overlapping rows.
     */
    private long mTempEndTime = 0;
    private long mTempBeginTime = 0;
    private long mCurrentTime;
    private String mAction1 = null;
    private String mAction2 = null;
    private Intent mIntent1 = null;
    private Intent mIntent2 = null;
    /**
     * Looper of the handler thread that hosts the content observer; deActive() quits it.
     */
    private Looper mTempLooper;
    private ContentObserver mObserver = null;
    /**
     * Handles clock, time zone and date changes, because alarms computed against the old clock
     * would fire at the wrong moment.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                action.equals(Intent.ACTION_DATE_CHANGED)) {
                if (mSender1 != null) {
                    mAlarmMgr.cancel(mSender1);
                    mSender1 = null;
                }
                if (mSender2 != null) {
                    mAlarmMgr.cancel(mSender2);
                    mSender2 = null;
                }
                if (mState) {
                    mState = FALSE;
                    if (mCastToTrigger && mConditionHandler != null) {
                        mConditionHandler.handleState(mInstanceID, mState);
                        Log.i(TAG, "Now I change state to false");
                    }
                }
                // Rescans from scratch so the state and alarms are rebuilt for the new clock.
                Thread1 mThread1 = new Thread1();
                mThread1.start();
            }
        }
     };
    /**
     * Runs on the handler thread's looper, so new Handler() binds the observer's callbacks to that
     * looper rather than to the main thread.
     */
    private Runnable mProgressThread = new Runnable() {
        @Override
        public void run() {
            mObserver = new PersonContentdObserver(new Handler());
            mContentResolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, FALSE,
                                                     mObserver);
        }
    };
    private BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mParameter = intent.getAction();
            // Only the start action raises the state here; after an end alarm, Thread2 decides
            // whether an overlapping meeting keeps the state up.
            if (mFilter1.equals(mParameter) && !mState) {
                mState = TRUE;
                if (mCastToTrigger && mConditionHandler != null) {
                    mConditionHandler.handleState(mInstanceID, mState);
                }
            }
            Thread2 mThread2 = new Thread2();
            mThread2.start();
        }
    };
    static {
        sIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }

    /**
     * The first three values come from the base class; active() must fetch the resolver and alarm
     * manager before calling this.
     */
    private boolean isValid() {
        return mInstanceID != -1
               && mConditionHandler != null
               && mContext != null
               && mContentResolver != null
               && mAlarmMgr != null;
    }


//Find the earliest start time for a future event to set up alarm
    private void getStateUpPoint() {
        // The bound starts at the current epoch time, so any positive offset below it qualifies
        // and the smallest one is kept; e.g. offsets of 3,600,000 and 1,800,000 ms select the
        // begin that is 30 minutes away.
        long time = mCurrentTime;
        for (int i = 0; i < mCount; i ++) {
            // Offsets of zero or less are begins already reached and are skipped.
            if (mTemp.get(i) > 0 && mTemp.get(i) < time) {
                mTimeCheck = TRUE;
                time = mTemp.get(i);
                mTempBeginTime = mBeginTime.get(i);
            }
        }
    }

    public boolean active() {
        mContentResolver = mContext.getContentResolver();
        mAlarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if (!isValid()) {
            return false;
        } else if (mIsRunning) {
            return TRUE;
        }
        Log.i(TAG, "I'm in active");
        mIsRunning = TRUE;
        mAction1 = mFilter1;
        mAction2 = mFilter2;
        mIntent1 = new Intent(mAction1);
        mIntent2 = new Intent(mAction2);
        IntentFilter alarmfilter = new IntentFilter();
        alarmfilter.addAction(mAction1);
        alarmfilter.addAction(mAction2);
        // Both use request code 0, but their different actions make them distinct PendingIntents.
        mSender1 = PendingIntent.getBroadcast(mContext, 0, mIntent1, 0);
        mSender2 = PendingIntent.getBroadcast(mContext, 0, mIntent2, 0);
        mContext.registerReceiver(mAlarmReceiver, alarmfilter);
        mContext.registerReceiver(mTimeChangedReceiver, sIntentFilter);
        // The observer is registered on its own thread, separately from the first scan started
        // next.
        ThreadContentResolver mContentResolverThread = new ThreadContentResolver();
        mContentResolverThread.start();
        Thread1 mThread1 = new Thread1();
        mThread1.start();
        return TRUE;
    }

    /**
     * Tears down everything active() set up and reports the state as false if it was true.
     */
    public boolean deActive() {
        Log.i(TAG, "I'm in deActive");
        if (mSender1 != null) {
            mAlarmMgr.cancel(mSender1);
            mSender1 = null;
        }
        if (mSender2 != null) {
            mAlarmMgr.cancel(mSender2);
            mSender2 = null;
        }
        if (mState) {
            mState = FALSE;
            if (mCastToTrigger && mConditionHandler != null) {
                mConditionHandler.handleState(mInstanceID, mState);
            }
        }
        // Cleared under the same monitor the scan threads hold, so a scan that is running finishes
        // before the lists are emptied.
        synchronized (this) {
        mBeginTime.clear();
        mEndTime.clear();
        mTemp.clear();
        }
        mContext.unregisterReceiver(mTimeChangedReceiver);
        mContext.unregisterReceiver(mAlarmReceiver);
        if (mObserver != null) {
            mContentResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mTempLooper != null) {
            mTempLooper.quit();
            mTempLooper = null;
        }
        mIsRunning = FALSE;
        return TRUE;
    }

    public String getParam() {
        return null;
    }

    public boolean isActive() {
        return mIsRunning;
    }

    public boolean setParam(String param) {
        return TRUE;
    }

    /**
     * Gates every handleState call in this class; nothing shown turns it off again.
     */
    public boolean castToTrigger(){
        mCastToTrigger = TRUE;
        return mCastToTrigger;
    }

    public String getDescription() {
       return "Check your calendar state";
    }

    public boolean getState() {
        return mState;
    }

    /**
     * Handler with no overrides, used only to post onto the handler thread's looper.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        public MyHandler() {
        }
        public MyHandler(Looper looper) {
            super(looper);
        }
    }

    class PersonContentdObserver extends ContentObserver {
        public PersonContentdObserver(Handler handler) {
            super(handler);
        }
        /**
         * Any change under the calendars URI is treated like a clock change: alarms cancelled,
         * state dropped, full rescan.
         */
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "The result is " + selfChange);
            if (mSender1 != null) {
                mAlarmMgr.cancel(mSender1);
                mSender1 = null;
            }
            if (mSender2 != null) {
                mAlarmMgr.cancel(mSender2);
                mSender2 = null;
            }
            if (mState) {
                mState = FALSE;
                if (mCastToTrigger && mConditionHandler != null) {
                    mConditionHandler.handleState(mInstanceID, mState);
                    Log.i(TAG, "Now I change state to false");
                }
            }
            Thread1 mThread1 = new Thread1();
            mThread1.start();
        }
    }

    /**
     * Initial and rebuild scan, which uses the current time as its reference.
     */
    class Thread1 extends Thread {
        public void run() {
            synchronized (CalendarMeetingPlugin.this) {
            mCount = 0;
            mCurrentTime = System.currentTimeMillis();
            // No selection, so every alert row is read; when the cursor is null the loop is
            // skipped.
            Cursor alertCursor = mContentResolver.query(CalendarAlerts.CONTENT_URI, ALERT_PROJECTION, null, null, null);
            while ((alertCursor != null) && alertCursor.moveToNext()) {
                long eventId = alertCursor.getLong(ALERT_INDEX_EVENT_ID);
                Log.i(TAG, "Get the event id is" + eventId);
                mEndTime.add(mCount, alertCursor.getLong(ALERT_INDEX_END));
                mBeginTime.add(mCount, alertCursor.getLong(ALERT_INDEX_BEGIN));
                mTemp.add(mCount, (mBeginTime.get(mCount) - mCurrentTime));
                SimpleDateFormat dataFormat = new SimpleDateFormat(TIMEFORMAT);
                Log.i(TAG, eventId + " end time is " + dataFormat.format(mEndTime.get(mCount)));
                // Tests begin <= now < end. For example, begin 9:00, end 11:00 and now 10:00 give
                // -1 h <= 0 and -1 h < 0, so the meeting is in progress. When several rows match,
                // the last row's end is used.
                if (mBeginTime.get(mCount) - mCurrentTime <= 0 && (mCurrentTime - mEndTime.get(mCount) < 0)) {
                    mUpdateAlarm = TRUE;
                    mTempEndTime = mEndTime.get(mCount);
                    if (!mState) {
                        mState = TRUE;
                        if (mCastToTrigger && mConditionHandler != null) {
                            mConditionHandler.handleState(mInstanceID, mState);
                        }
                    }
                }
                mCount ++;
            }
            // A start alarm is considered only when no meeting is in progress.
            if (!mUpdateAlarm) {
                getStateUpPoint();
                if (mTimeCheck) {
                    SimpleDateFormat dataFormat = new SimpleDateFormat(TIMEFORMAT);
                    if (mSender1 != null) {
                        mAlarmMgr.cancel(mSender1);
                    }
                    mSender1 = PendingIntent.getBroadcast(mContext, 0, mIntent1, 0);
                    mAlarmMgr.set(AlarmManager.RTC_WAKEUP, mTempBeginTime, mSender1);
                    Log.i(TAG, "In Thread 1 mTempBeginTime is " + dataFormat.format(mTempBeginTime));
                    mTimeCheck = FALSE;
                }
            }
            // Sets the end alarm at the chosen end time, replacing any earlier one.
            if (mUpdateAlarm) {
                SimpleDateFormat dataFormat = new SimpleDateFormat(TIMEFORMAT);
                if (mSender2 != null) {
                    mAlarmMgr.cancel(mSender2);
                }
                mSender2 = PendingIntent.getBroadcast(mContext, 0, mIntent2, 0);
                mAlarmMgr.set(AlarmManager.RTC_WAKEUP, mTempEndTime, mSender2);
                Log.i(TAG, "In Thread 1 mTempEndTime is " + dataFormat.format(mTempEndTime));
                mUpdateAlarm = FALSE;
            }
            if (alertCursor != null) {
                alertCursor.close();
            }
            }
        }
    }

    /**
     * Scan run after an alarm fires, using mParameter to choose the reference time.
     */
    class Thread2 extends Thread {
        public void run() {
            synchronized (CalendarMeetingPlugin.this) {
            mCount = 0;
            mCurrentTime = System.currentTimeMillis();
            Cursor alertCursor = mContentResolver.query(CalendarAlerts.CONTENT_URI, ALERT_PROJECTION, null, null, null);
            while ((alertCursor != null) && alertCursor.moveToNext()) {
                long eventId = alertCursor.getLong(ALERT_INDEX_EVENT_ID);
                Log.i(TAG, "Get the event id is" + eventId);
                mEndTime.add(mCount, alertCursor.getLong(ALERT_INDEX_END));
                mBeginTime.add(mCount, alertCursor.getLong(ALERT_INDEX_BEGIN));
                mTemp.add(mCount, (mBeginTime.get(mCount) - mCurrentTime));
                // After an end alarm the reference is the old end time rather than now. A row with
                // begin <= old end < its own end extends the meeting; e.g. old end 11:00 and a row
                // from 10:45 to 12:00 move the end to 12:00, and later rows test against the new
                // value.
                if (mParameter.equals(mFilter2)) {
                    if ((mBeginTime.get(mCount) - mTempEndTime <= 0) && (mTempEndTime - mEndTime.get(mCount) < 0)) {
                        mUpdateAlarm = TRUE;
                        mTempEndTime = mEndTime.get(mCount);
                    }
                    mCount ++;
                } else if (mParameter.equals(mFilter1)) {
                    // After a start alarm, uses the same in-progress test as Thread1, against the
                    // current time.
                    if (mBeginTime.get(mCount) - mCurrentTime <= 0 && (mCurrentTime - mEndTime.get(mCount) < 0)) {
                        mUpdateAlarm = TRUE;
                        mTempEndTime = mEndTime.get(mCount);
                    }
                    mCount++;
                }
            }
            // An overlap or an in-progress meeting keeps the state up and moves the end alarm to
            // the new end.
            if (mUpdateAlarm) {
                SimpleDateFormat dataFormat = new SimpleDateFormat(TIMEFORMAT);
                if (mSender2 != null) {
                    mAlarmMgr.cancel(mSender2);
                }
                mSender2 = PendingIntent.getBroadcast(mContext, 0, mIntent2, 0);
                mAlarmMgr.set(AlarmManager.RTC_WAKEUP, mTempEndTime, mSender2);
                Log.i(TAG, "In Thread 2 mTempEndTime is " + dataFormat.format(mTempEndTime));
            } else {
                getStateUpPoint();
                if (mTimeCheck) {
                    SimpleDateFormat dataFormat = new SimpleDateFormat(TIMEFORMAT);
                    if (mSender1 != null) {
                        mAlarmMgr.cancel(mSender1);
                    }
                    mSender1 = PendingIntent.getBroadcast(mContext, 0, mIntent1, 0);
                    mAlarmMgr.set(AlarmManager.RTC_WAKEUP, mTempBeginTime, mSender1);
                    Log.i(TAG, "In Thread 2 mTempBeginTime is " + dataFormat.format(mTempBeginTime));
                    mTimeCheck = FALSE;
                }
                if (mState) {
                    mState = FALSE;
                    if (mCastToTrigger && mConditionHandler != null) {
                        mConditionHandler.handleState(mInstanceID, mState);
                    }
                }
            }
            // Reset here because, unlike Thread1, the overlap branch does not clear it itself.
            mUpdateAlarm = FALSE;
            if (alertCursor != null) {
                alertCursor.close();
            }
            }
        }
    }

    class ThreadContentResolver extends Thread {
        public void run() {
            // getLooper() waits until the started handler thread has created its looper, so the
            // looper is ready before the post below.
            HandlerThread handlerThread = new HandlerThread("handler_thread");
            Looper.prepare();
            handlerThread.start();
            mTempLooper = handlerThread.getLooper();
            if (mTempLooper != null) {
                MyHandler mHandler = new MyHandler(mTempLooper);
                // Registration runs on the handler thread, not on this short-lived thread.
                mHandler.post(mProgressThread);
            }
        }
    }
}
