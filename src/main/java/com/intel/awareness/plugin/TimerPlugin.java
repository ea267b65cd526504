/*
 * Fires a condition handler at a time of day, either on selected weekdays or once at a specific
 * date and time. setParam parses and keeps the JSON parameters, and active checks that they and
 * the base-class context, handler and instance ID are set. active then registers a broadcast
 * receiver for an action unique to the instance and arms a one-shot RTC_WAKEUP alarm with
 * AlarmManager. Each alarm calls handleTrigger. In repeat mode the receiver re-arms the alarm for
 * the next enabled day, using the mAlarmTime and mAlarmDayOfWeek state that getFirstAlarm started.
 * In single-date mode it tears everything down through deActive.
 */
package com.intel.awareness.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerPlugin extends TriggerBase
{

    private static final String TAG = "TimerPlugin";

    public static final String PARAM_KEY_VERSION = "key-version";
    public static final String PARAM_KEY_TIME = "key-time";
    public static final String PARAM_KEY_DATE = "key-date";
    public static final String PARAM_KEY_REPEATTYPE = "key-repeattype";
    public static final String PARAM_KEY_REPEATDAYS = "key-repeatdays";

    public static final boolean REPEATTYPE_REPEAT = true;
    public static final boolean REPEATTYPE_SPECIFICDAY = false;

    /**
     * Parses mDate + " " + mTime for the single-date alarm; mTimeFormatTime below parses the time
     * alone for repeat mode.
     */
    private final DateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final DateFormat mTimeFormatTime = new SimpleDateFormat("HH:mm");

    private String mParameter = null;
    public static final int PLUGIN_VERSION = 91;

    private boolean mRepeatType;
    private boolean[] mRepeatDays = new boolean[7];
    private String mTime = null;
    private String mDate = null;
    private String mAction = null;
    private BroadcastReceiver mReceiver = null;
    private PendingIntent mSender = null;
    private boolean mRunning = false;
    /**
     * Time of the alarm last chosen, in epoch milliseconds. getFirstAlarm sets it, and
     * getNextAlarm advances it a day at a time.
     */
    private long mAlarmTime = -1;
    /**
     * Calendar weekday of mAlarmTime, raised by seven when below mFirstDayOfWeek. This keeps
     * mAlarmDayOfWeek - mFirstDayOfWeek in 0..6 as an index into mRepeatDays.
     */
    private int mAlarmDayOfWeek = -1;
    private int mFirstDayOfWeek = -1;



    private static final int MAGIC_SEVEN = 7;

    public static final int RESULT_CODE_ADD = 1;
    public static final int RESULT_CODE_CANCLE = 2;

    public String getParam()
    {
        return mParameter;
    }

    public boolean expired()
    {

        // Only a single-date trigger can expire. An unparseable date or time counts as expired;
        // repeat mode always returns false.
        if (mRepeatType == REPEATTYPE_SPECIFICDAY)
        {
            Calendar calendar = Calendar.getInstance();
            Date now_date = null;
            Date set_date = null;
            try
            {
                now_date = calendar.getTime();
                set_date = mTimeFormat.parse(mDate + " " + mTime);
                if (now_date.after(set_date))
                {
                    return true;
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
                return true;
            }

        }

        return false;
    }

    public boolean setParam(String param)
    {
        if (param == null || param.isEmpty())
        {
            return false;
        }

        try
        {
            JSONObject jsonObject = new JSONObject(param);
            // The value is unused, but getInt throws if the key is missing or not a number, so a
            // version is still required.
            jsonObject.getInt(PARAM_KEY_VERSION);
            mTime = jsonObject.getString(PARAM_KEY_TIME);
            mDate = jsonObject.getString(PARAM_KEY_DATE);
            mRepeatType = jsonObject.getBoolean(PARAM_KEY_REPEATTYPE);
            JSONArray jsonArray = jsonObject.getJSONArray(PARAM_KEY_REPEATDAYS);

            // Exactly seven flags are read. On any failure, fields assigned so far stay
            // overwritten, while mParameter keeps its previous value.
            for (int i = 0; i < mRepeatDays.length; i++)
            {
                mRepeatDays[i] = jsonArray.getBoolean(i);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.i(TAG, "JSON Exception " + e.getMessage());
            return false;
        }

        // Stored only after every key parsed; isValid treats a non-null mParameter as proof that
        // parameters were set.
        mParameter = param;
        return true;
    }

    public boolean deActive()
    {
        // The alarm is cancelled and the receiver unregistered, and each is nulled, so a later
        // call skips what is already released.
        if (mSender != null)
        {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mSender);
            mSender = null;
        }

        if (mReceiver != null)
        {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        mRunning = false;

        return true;
    }

    private boolean isValid()
    {
        // An instance ID of -1 is treated as unset.
        if (mParameter == null || mInstanceID == -1 || mConditionHandler == null || mContext == null)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public boolean active()
    {
        if (!isValid())
        {
            Log.e(TAG, "not valid");
            return false;
        }

        // Already running: no second receiver or alarm is registered.
        if (mRunning)
        {
            return true;
        }

        IntentFilter intentFilter = new IntentFilter();
        // The instance ID makes the action unique, e.g. "com.intel.awareness.plugin.TimerPlugin.5"
        // for instance 5, so separate timers do not catch each other's broadcasts.
        mAction = TimerPlugin.class.getName() + "." + mInstanceID;

        intentFilter.addAction(mAction);

        if (mReceiver == null)
        {
            mReceiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The handler is notified before any rescheduling. In repeat mode getNextAlarm
                    // continues from the state getFirstAlarm left.
                    mConditionHandler.handleTrigger(mInstanceID);
                    if (mRepeatType == REPEATTYPE_REPEAT)
                    {
                        long nexttime = getNextAlarm();
                        //nolonger need this receiver
                        if (nexttime == -1)
                        {
                            deActive();
                        }

                        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(nexttime);
                        Log.i(TAG, "Next Alarm Set To " + mTimeFormat.format(c.getTime()));
                        am.set(AlarmManager.RTC_WAKEUP, nexttime, mSender);
                    } else
                    { //nolonger need this receiver
                        deActive();
                    }
                }

            };
        }

        mContext.registerReceiver(mReceiver, intentFilter);

        Intent broadcastIntent = new Intent(mAction);
        // Request code and flags are zero; the per-instance action string is what keeps these
        // PendingIntents apart.
        mSender = PendingIntent.getBroadcast(mContext, 0, broadcastIntent, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long time;
        if (mRepeatType == REPEATTYPE_REPEAT)
        {
            // Returns the first enabled weekday at mTime that is still ahead, or -1.
            time = getFirstAlarm();
        } else
        {
            Calendar calendar = Calendar.getInstance();
            Date now_date = null;
            Date set_date = null;

            try
            {
                now_date = calendar.getTime();
                set_date = mTimeFormat.parse(mDate + " " + mTime);
                // The same past-time test as expired(): a date already passed arms nothing and
                // releases the receiver.
                if (now_date.after(set_date))
                {
                    Log.e(TAG, "time expired");
                    deActive();
                    return false;
                }
                calendar.setTime(mTimeFormat.parse(mDate + " " + mTime));
            } catch (ParseException e)
            {

                e.printStackTrace();
                deActive();
                return false;
            }

            time = calendar.getTimeInMillis();
        }

        // -1 comes from getFirstAlarm when the time fails to parse or no weekday is enabled.
        if (time == -1)
        {
            deActive();
            return false;
        } else
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);

            Log.i(TAG, "Next Alarm Set To " + mTimeFormat.format(c.getTime()));
            // set arms a single alarm; repeat mode depends on the receiver to arm the next one.
            am.set(AlarmManager.RTC_WAKEUP, time, mSender);
            mRunning = true;
            return true;
        }
    }

    /**
     * Starts from today at mTime and steps forward one day at a time until the candidate is both
     * in the future and on an enabled weekday.
     */
    private long getFirstAlarm()
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //We think the first day of the week is different in different locals
        mFirstDayOfWeek = calendar.getFirstDayOfWeek();

        try
        {
            // Parsing "HH:mm" gives that time on the epoch day with zero seconds; setting year,
            // month and day moves it to today while keeping the hour and minute.
            calendar.setTime(mTimeFormatTime.parse(mTime));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        } catch (ParseException e)
        {

            e.printStackTrace();

            Log.i(TAG, "Parse error " + e.getMessage());

            return -1;
        }

        mAlarmTime = calendar.getTimeInMillis();
        mAlarmDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Days are counted from the first day of the week, as nextDay() does
        if (mAlarmDayOfWeek < mFirstDayOfWeek)
        {
            // For example, with Monday (2) as first day and today Sunday (1), the day becomes 8,
            // which is index 6, the last slot.
            mAlarmDayOfWeek += MAGIC_SEVEN;
        }

        int i = 0;
        while (true)
        {

            // Example: on a Wednesday at 10:00 with mTime "09:00" and only Friday enabled,
            // Wednesday is past and Thursday disabled, so the loop returns Friday 09:00 after two
            // steps. Seven steps reach every weekday, so -1 after eight steps means no day is
            // enabled.
            if ((mAlarmTime < System.currentTimeMillis())
                    || !mRepeatDays[(mAlarmDayOfWeek - mFirstDayOfWeek)])
            {

                Calendar next = Calendar.getInstance();
                next.setTimeInMillis(mAlarmTime);
                // Adding a calendar day keeps the same wall-clock time even across a
                // daylight-saving change.
                next.add(Calendar.DAY_OF_MONTH, 1);//Alarm is set to the same time in following day
                mAlarmTime = next.getTimeInMillis();

                mAlarmDayOfWeek = nextDay(mAlarmDayOfWeek);

                i++;

                if (i > MAGIC_SEVEN)
                {
                    Log.i(TAG, "Didn't find the first alarm");
                    return -1;
                }
            } else
            {
                break;
            }
        }

        return mAlarmTime;
    }

    private int nextDay(int day)
    {
        // Wraps the shifted range back to its start: with first day 2, day 8 goes to 2.
        if (day == mFirstDayOfWeek + MAGIC_SEVEN - 1)
        {
            return mFirstDayOfWeek;
        } else
        {
            return ++day;
        }
    }

    private long getNextAlarm()
    {
        int i = 0;
        while (true)
        {
            // Uses <= where getFirstAlarm uses <, so the alarm that has just fired is never chosen
            // again.
            if ((mAlarmTime <= System.currentTimeMillis())
                    || !mRepeatDays[(mAlarmDayOfWeek - mFirstDayOfWeek)])
            {
                Calendar next = Calendar.getInstance();
                next.setTimeInMillis(mAlarmTime);
                next.add(Calendar.DAY_OF_MONTH, 1);//Alarm is set to the same time in following day
                mAlarmTime = next.getTimeInMillis();
                mAlarmDayOfWeek = nextDay(mAlarmDayOfWeek);
                i++;
                if (i > MAGIC_SEVEN)
                {
                    return -1;
                }
            } else
            {
                break;
            }
        }

        return mAlarmTime;
    }

    public boolean isActive()
    {
        return mRunning;
    }

    public String getDescription()
    {
        // For example, "Repeat 08:30", or the date followed by " 08:30" in single-date mode.
        if(mRepeatType == REPEATTYPE_REPEAT)
        {
            return "Repeat " + mTime;
        }else
        {
            return mDate + " " + mTime;
        }
        
    }
}
