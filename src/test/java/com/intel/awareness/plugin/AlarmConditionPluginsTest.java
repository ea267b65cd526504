/*
 * Covers the condition plug-ins whose states change when AlarmManager alarms fire: a one-shot
 * timer, a time window and a calendar meeting. Each test builds a plug-in through
 * DeviceConditionPluginsTest.plugin with the host, finds the alarm it scheduled by a prefix of its
 * PendingIntent's action and fires it through the shadow alarm manager. It then checks the calls
 * that the host's handler recorded in mCalls. The calendar tests install the calendar content
 * provider first, seed alerts into it and use idleUntil to wait for the plug-in to schedule alarms
 * or change state.
 */
package com.intel.awareness.plugin;

import static com.intel.aware.csp.datalooper.softsensor.UsageDataLooperTest.idleUntil;
import static com.intel.awareness.plugin.DeviceConditionPluginsTest.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;

import com.android.providers.calendar.CalendarProvider;
import com.intel.awareness.AwareHub.Plugin.PluginBase;
import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The condition plug-ins that the alarm service drives. */
@RunWith(RobolectricTestRunner.class)
public class AlarmConditionPluginsTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Host mHost = new Host(mApp);
    private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));

    /** The scheduled alarm whose broadcast action starts with action, or null. */
    private ScheduledAlarm alarm(String action) {
        // Returns the first match; because the match is by prefix, callers can pass either a full
        // action or a class name with a suffix such as .1.
        for (ScheduledAlarm a : mAlarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getAction().startsWith(action)) {
                return a;
            }
        }
        return null;
    }

    /** Fires the alarm as its time comes and delivers its broadcast. */
    private void fire(ScheduledAlarm alarm) {
        mAlarms.fireAlarm(alarm);
        // Firing only sends the alarm's broadcast; idling delivers it to the plug-in.
        Host.idle();
    }

    @Test
    public void timerOnASpecificDayFiresOnceWhenItsAlarmFires() throws Exception {
        PluginBase timer = plugin(mHost, "TimerPlugin", "{\"key-version\":1,\"key-time\":\"07:05\",\"key-date\":\"2030-05-01\","
                + "\"key-repeattype\":false,\"key-repeatdays\":[false,false,false,false,false,false,false]}");
        assertTrue(timer.active());
        // The timer's action is its class name followed by .1.
        ScheduledAlarm alarm = alarm(TimerPlugin.class.getName() + ".1");
        // The trigger time is the configured date and time parsed in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-05-01 07:05").getTime(), alarm.triggerAtTime);
        fire(alarm);
        assertEquals(Collections.singletonList("handleTrigger(1)"), mHost.mHandler.mCalls);
        // A timer for a single date is no longer active once it has fired.
        assertFalse(timer.isActive());
    }

    @Test
    public void timePeriodHoldsInsideItsWindowAndReportsItsInAndOutAlarms() throws Exception {
        // A window from an hour ago to an hour ahead, on the day it starts.
        Date from = new Date(System.currentTimeMillis() - HOUR);
        // A window that runs from one hour ago to one hour from now, written as HH:mm times with
        // the start's date.
        String param = "{\"key-version\":1,\"type\":0,\"top\":\"" + new SimpleDateFormat("HH:mm").format(from)
                + "\",\"bottom\":\"" + new SimpleDateFormat("HH:mm").format(new Date(from.getTime() + 2 * HOUR))
                + "\",\"key-date\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(from) + "\",\"key-repeattype\":false,"
                + "\"key-repeatdays\":[true,true,true,true,true,true,true]}";
        StateBase period = (StateBase) plugin(mHost, "TimePeriodPlugin", param);
        assertTrue(period.active());
        // Now lies inside the window, so the state holds right after activation.
        assertTrue(period.getState());
        period.castToTrigger();
        fire(alarm("com.intel.awareness.plugin.TimePeriodPlugin.in"));
        fire(alarm("com.intel.awareness.plugin.TimePeriodPlugin.out"));
        // Firing the in alarm and then the out alarm reports true and then false.
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(1, false)"), mHost.mHandler.mCalls);
        assertTrue(period.deActive());
    }

    /**
     * Inserts one row into CalendarAlerts with an event id and the start and end times in
     * milliseconds.
     */
    private void addAlert(long eventId, long begin, long end) {
        ContentValues alert = new ContentValues();
        alert.put(CalendarAlerts.EVENT_ID, eventId);
        alert.put(CalendarAlerts.BEGIN, begin);
        alert.put(CalendarAlerts.END, end);
        mApp.getContentResolver().insert(CalendarAlerts.CONTENT_URI, alert);
    }

    @Test
    public void calendarMeetingHoldsDuringAnAlertAndArmsTheNextStart() throws Exception {
        // Registers the calendar provider, so that the inserts below and the plug-in's queries
        // reach the same data.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        // Alert 1 began a minute ago and ends in an hour; alert 2 begins two hours from now.
        addAlert(1, now - 60000, now + HOUR);
        addAlert(2, now + 2 * HOUR, now + 3 * HOUR);
        // This plug-in accepts any param string.
        StateBase meeting = (StateBase) plugin(mHost, "CalendarMeetingPlugin", "meaningless_param");
        meeting.castToTrigger();
        assertTrue(meeting.active());
        String start = "com.intel.awareness.plugin.CalendarMeetingPlugin.TimeStart";
        String end = "com.intel.awareness.plugin.CalendarMeetingPlugin.TimeEnd";
        idleUntil(() -> alarm(end) != null);
        assertTrue(meeting.getState());
        // The end alarm is set for the end of the current alert, one hour from now.
        assertEquals(now + HOUR, alarm(end).triggerAtTime);
        fire(alarm(end));
        idleUntil(() -> !meeting.getState());
        // After the current meeting ends, the start alarm is set for the next alert's begin, two
        // hours from now.
        assertEquals(now + 2 * HOUR, alarm(start).triggerAtTime);
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(1, false)"), mHost.mHandler.mCalls);
        assertTrue(meeting.deActive());
    }

    @Test
    public void calendarMeetingSeesAMeetingAddedWhileItRuns() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        addAlert(1, now + 2 * HOUR, now + 3 * HOUR);
        StateBase meeting = (StateBase) plugin(mHost, "CalendarMeetingPlugin", "meaningless_param");
        assertTrue(meeting.active());
        idleUntil(() -> alarm("com.intel.awareness.plugin.CalendarMeetingPlugin.TimeStart") != null);
        assertFalse(meeting.getState());
        // An alert that is already under way is added only after activation.
        addAlert(2, now - 60000, now + HOUR);
        // The state turns true with no alarm fired, so the plug-in takes in the provider change by
        // itself.
        idleUntil(() -> meeting.getState());
        assertTrue(meeting.deActive());
    }
}
