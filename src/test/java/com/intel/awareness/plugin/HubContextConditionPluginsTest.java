/*
 * Robolectric tests for the meeting and sleeping condition plug-ins, which follow a value kept in
 * the host's hub. The write helper sets that value and then broadcasts the matching change action,
 * as a writer would. The first two tests drive that helper directly. The last one uses the real
 * writer plug-ins' takeAction and checks that acting twice does not turn the conditions off or
 * report them again.
 */
package com.intel.awareness.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The meeting and sleeping conditions, which read what a writer keeps in the host's service. */
@RunWith(RobolectricTestRunner.class)
public class HubContextConditionPluginsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Each test has its own host, so mHub values and recorded calls do not leak between tests.
     */
    private final Host mHost = new Host(mApp);

    /** Sets the value in the host's service and broadcasts the change, as a writer does. */
    private void write(String key, String value, String action, String extra, String extraValue) throws Exception {
        // The value is stored before the broadcast, so a receiver that reads the hub on that
        // broadcast finds the new value.
        mHost.mHub.setValue(key, value);
        mApp.sendBroadcast(new Intent(action).putExtra(extra, extraValue));
        Host.idle();
    }

    @Test
    public void meetingContextFollowsTheHostsMeetingValue() throws Exception {
        // Instance 1 shows up as the first argument of each recorded handleState call.
        StateBase meeting = (StateBase) mHost.build(Host.find("MeetingContextPlugin"), 1, 1);
        assertTrue(meeting.setParam("{\"key-version\":0,\"meeting\":true,\"free\":false}"));
        assertTrue(meeting.active());
        meeting.castToTrigger();
        String changed = "com.intel.aware.awareness.MEETING_CONTEXT_CHANGED";
        // The extra sent ("nomeeting" later) differs in spelling from the stored value
        // ("no_meeting"); both are given exactly as a writer would give them.
        write("key_meeting_context", "meeting", changed, "key_meeting", "meeting");
        assertTrue(meeting.getState());
        write("key_meeting_context", "no_meeting", changed, "key_meeting", "nomeeting");
        assertFalse(meeting.getState());
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(1, false)"), mHost.mHandler.mCalls);
        assertTrue(meeting.deActive());
    }

    @Test
    public void sleepingContextFollowsTheHostsSleepingValue() throws Exception {
        StateBase sleeping = (StateBase) mHost.build(Host.find("SleepingContextConditionPlugin"), 1, 1);
        // With "wake" chosen, the stored "no_sleeping" makes the state true, and "sleeping" makes
        // it false.
        assertTrue(sleeping.setParam("{\"key-version\":0,\"sleep\":false,\"wake\":true}"));
        assertTrue(sleeping.active());
        sleeping.castToTrigger();
        String changed = "com.intel.aware.awareness.SLEEPING_CONTEXT_CHANGED";
        write("key_sleeping_context", "no_sleeping", changed, "key_sleeping", "nosleeping");
        assertTrue(sleeping.getState());
        write("key_sleeping_context", "sleeping", changed, "key_sleeping", "sleeping");
        assertFalse(sleeping.getState());
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(1, false)"), mHost.mHandler.mCalls);
        assertTrue(sleeping.deActive());
    }

    @Test
    public void meetingAndSleepingStayOnWhenTheirWriterActsAgain() throws Exception {
        StateBase meeting = (StateBase) mHost.build(Host.find("MeetingContextPlugin"), 1, 1);
        assertTrue(meeting.setParam("{\"key-version\":0,\"meeting\":true,\"free\":false}"));
        // Instance 2 keeps the sleeping plug-in's calls apart from the meeting plug-in's.
        StateBase sleeping = (StateBase) mHost.build(Host.find("SleepingContextConditionPlugin"), 2, 1);
        assertTrue(sleeping.setParam("{\"key-version\":0,\"sleep\":true,\"wake\":false}"));
        for (StateBase condition : Arrays.asList(meeting, sleeping)) {
            assertTrue(condition.active());
            condition.castToTrigger();
        }
        for (String name : Arrays.asList("MeetingContextWriterPlugin", "SleepingContextWriterPlugin")) {
            // Both writers use instance 3. Each acts twice, with idle after each action, so both
            // results reach the conditions.
            ActionBase writer = (ActionBase) mHost.build(Host.find(name), 3, 1);
            assertTrue(writer.setParam("{\"key-version\":0}"));
            assertTrue(writer.active());
            writer.takeAction();
            Host.idle();
            writer.takeAction();
            Host.idle();
        }
        assertTrue(meeting.getState());
        assertTrue(sleeping.getState());
        // Exactly one true report per condition: the second action of each writer neither reports
        // again nor turns the state off.
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(2, true)"), mHost.mHandler.mCalls);
    }
}
