/*
 * Robolectric tests that build device condition plug-ins through the example Host, configure each
 * with a JSON param, and drive it with fake broadcasts, call states, sensor events or task lists.
 * Each test follows the same order: build and setParam, active, optionally castToTrigger, feed
 * events, check getState and the calls the host's handler recorded, then deActive. Calls are
 * recorded as strings such as "handleState(1, true)", where the 1 is the instance number passed to
 * build. Host.idle runs after each event, before any assertion that depends on it.
 */
package com.intel.awareness.plugin;

import static com.intel.aware.csp.datalooper.softsensor.UsageDataLooperTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.intel.awareness.AwareHub.Plugin.PluginBase;
import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.AwareHub.Plugin.TriggerBase;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Collections;

/** The condition plug-ins that follow Android's broadcasts, call state, sensors and tasks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConditionPluginsTest {
    /**
     * Robolectric's application for this test; JUnit makes a new test instance per method, so each
     * test also gets its own host and its own empty call list.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The host's mHandler.mCalls is where every handleState, handleTrigger and postData call is
     * read back in order.
     */
    private final Host mHost = new Host(mApp);

    /** Builds the named plug-in as the host does (instance 1, situation 1) and sets its param. */
    static PluginBase plugin(Host host, String name, String param) throws Exception {
        // The first number given to build is the one that later appears in the recorded calls, for
        // example "handleTrigger(1)".
        PluginBase plugin = host.build(Host.find(name), 1, 1);
        // A rejected param fails the test here, at the build step, rather than later as a
        // confusing missing call.
        assertTrue(plugin.setParam(param));
        return plugin;
    }

    private void send(Intent intent) {
        // A plain, non-sticky broadcast, so only receivers registered at this moment see it;
        // plug-ins that are not active get nothing.
        mApp.sendBroadcast(intent);
        Host.idle();
    }

    @Test
    public void powerStateFollowsTheBatteryLevel() throws Exception {
        // The sticky battery intent is in place before the plug-in starts. Level 10 lies below the
        // 20 to 80 range, so the first getState is false.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        StateBase power = (StateBase) plugin(mHost, "PowerStatePlugin",
                "{\"key-version\":1,\"key-state-from\":20,\"key-state-to\":80,\"key-type\":1}");
        assertTrue(power.active());
        Host.idle();
        assertFalse(power.getState());
        // Cast only after the first check, so only the changes caused by the next broadcasts are
        // recorded.
        power.castToTrigger();
        // Level 50 lies inside 20 to 80, so the state turns true and one handleState is recorded.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        assertTrue(power.getState());
        // Level 80 equals the upper bound and turns the state false, so under type 1 the value 80
        // counts as outside the range.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        assertFalse(power.getState());
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(1, false)"), mHost.mHandler.mCalls);
        assertTrue(power.deActive());
    }

    @Test
    public void powerStateAboveHoldsAtAFullBattery() throws Exception {
        // The sticky level of 90 already lies inside the 80 to 100 range when the plug-in starts.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
        StateBase power = (StateBase) plugin(mHost, "PowerStatePlugin",
                "{\"key-version\":1,\"key-state-from\":80,\"key-state-to\":100,\"key-type\":2}");
        assertTrue(power.active());
        power.castToTrigger();
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100));
        assertTrue(power.getState());
        // Level 100 keeps the state true under type 2. Since the state never changed after the
        // cast, nothing is reported.
        assertTrue(mHost.mHandler.mCalls.isEmpty());
    }

    @Test
    public void powerConnectFiresOnItsChosenEventAndGivesBackItsParam() throws Exception {
        String param = "{\"version-key\":1,\"connect\":\"on\"}";
        TriggerBase connect = (TriggerBase) plugin(mHost, "PowerConnectPlugin", param);
        // getParam gives back the exact string that setParam was given.
        assertEquals(param, connect.getParam());
        assertTrue(connect.active());
        // With "connect" set to "on", a disconnect produces no call; only the following connect
        // fires.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(Collections.singletonList("handleTrigger(1)"), mHost.mHandler.mCalls);
        assertTrue(connect.deActive());
        // After deActive the plug-in no longer hears the broadcast, so the count stays at one.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(1, mHost.mHandler.mCalls.size());
    }

    @Test
    public void screenStateOffModeHoldsWhileTheScreenIsOff() throws Exception {
        StateBase screen = (StateBase) plugin(mHost, "ScreenStatePlugin", "{\"version-key\":1,\"mode-key\":\"off\"}");
        assertTrue(screen.active());
        // The fake power manager reports the screen off, which satisfies mode "off" without any
        // broadcast.
        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        assertTrue(screen.getState());
        screen.castToTrigger();
        // Screen on, then off, yields false, then true, in that order.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Arrays.asList("handleState(1, false)", "handleState(1, true)"), mHost.mHandler.mCalls);
        assertTrue(screen.deActive());
    }

    @Test
    public void phoneStateRingingFollowsTheCallStateAndPostsTheNumber() throws Exception {
        StateBase phone = (StateBase) plugin(mHost, "PhoneStatePlugin", "{\"key-version\":1,\"key-given-phone-state\":1,"
                + "\"key-is-all\":true,\"key-is-from-vip\":false,\"key-is-not-from-vip\":false}");
        assertTrue(phone.active());
        // Let any work queued by active finish before the fake call state changes.
        Host.idle();
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state carrying an incoming number turns the state true; going back to idle
        // turns it false.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(phone.getState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(phone.getState());
        // As a trigger it reports the ringing and posts the number.
        phone.castToTrigger();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Both the text for speech and the number entry carry the number with its digits separated
        // by spaces. The posts all come before the handleState call.
        assertEquals(Arrays.asList("postData(aware/tts-text, 5 5 5 0 1 0 0, 1, 1)",
                "postData(aware/sms-phonenumber, 5 5 5 0 1 0 0, 1, 1)",
                "postData(aware/aware-phone-state, aware_phone_state_ringing, 1, 1)", "handleState(1, true)"),
                mHost.mHandler.mCalls);
        assertTrue(phone.deActive());
    }

    @Test
    public void proximityNearPostsAndFiresOnANearReading() throws Exception {
        // The proximity sensor is added before the plug-in is built, so it exists when the plug-in
        // activates.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(sensor);
        TriggerBase proximity = (TriggerBase) plugin(mHost, "ProximityPlugin",
                "{\"version-key\":1,\"mode-key-near\":true,\"mode-key-far\":false,\"precondition\":\"none\"}");
        assertTrue(proximity.active());
        // The first reading of 5 produces no call; only the reading of 0 produces the near post
        // and the trigger.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {5f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0f}).build());
        assertEquals(Arrays.asList("postData(aware/proximity-status, proximity_status_near, 1, 1)",
                "handleTrigger(1)"), mHost.mHandler.mCalls);
        assertTrue(proximity.deActive());
        // The cast shows that the plug-in itself is the sensor listener, and deActive must have
        // removed it.
        assertFalse(shadowOf(sensors).hasListener((ProximityPlugin) proximity));
    }

    /**
     * A real GSM SMS-DELIVER PDU: service centre +31624000000, sender +31641600986, text
     * "How are you?" (7-bit).
     */
    static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    static byte[] bytes(String hex) {
        // Two hex characters make one byte; with an odd length, the last character is ignored.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // parseInt with radix 16 gives 0 to 255, and the cast wraps values above 127, so "F0"
            // becomes 240 and then -16. A non-hex pair throws NumberFormatException.
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void smsFromAChosenSenderWithTheKeywordPostsTheTextAndFires() throws Exception {
        // The sender listed omits the leading "+31" that appears in the posted number, yet the
        // message still matches. Its text contains the keyword "are".
        TriggerBase sms = (TriggerBase) plugin(mHost, "SmsPlugin", "{\"key-version\":0,\"key-keywords\":\"are\","
                + "\"key-senders\":[\"641600986\"],\"key-isAll\":false,\"key-is-from-vip\":false,"
                + "\"key-is-not-from-vip\":false,\"key-senders-to-show\":\"Bob\"}");
        assertTrue(sms.active());
        // The PDU travels in the "pdus" extra as an array of byte arrays, with the "3gpp" format
        // named.
        send(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {bytes(PDU)}).putExtra("format", "3gpp"));
        // The number, the text and the text for speech are posted, in that order, before the
        // trigger fires.
        assertEquals(Arrays.asList("postData(aware/sms-phonenumber, +31641600986, 1, 1)",
                "postData(aware/sms-text, How are you?, 1, 1)", "postData(aware/tts-text, How are you?, 1, 1)",
                "handleTrigger(1)"), mHost.mHandler.mCalls);
        // "late" does not occur in the text, so no new calls follow even with key-isAll true; this
        // second broadcast also omits the format extra.
        assertTrue(sms.setParam("{\"key-keywords\":\"late\",\"key-isAll\":true}"));
        send(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {bytes(PDU)}));
        assertEquals(4, mHost.mHandler.mCalls.size());
        // Not from VIP, then from VIP: a sender outside the VIP list does not fire.
        String vip = "{\"key-keywords\":\"\",\"key-isAll\":false,\"key-senders\":[\"5550100\"],";
        assertTrue(sms.setParam(vip + "\"key-is-from-vip\":false,\"key-is-not-from-vip\":true}"));
        assertTrue(sms.setParam(vip + "\"key-is-from-vip\":true}"));
        // The PDU's sender is not the single VIP number listed, so with key-is-from-vip set,
        // nothing fires.
        send(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {bytes(PDU)}));
        assertEquals(4, mHost.mHandler.mCalls.size());
        assertTrue(sms.deActive());
    }

    @Test
    public void foregroundActivityHoldsWhileAChosenAppIsOnTop() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the top activity's package needs to match the chosen "com.android.settings".
        task.topActivity = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        StateBase foreground = (StateBase) plugin(mHost, "ForegroundActivityPlugin", "{\"version\":2,\"value\":"
                + "[{\"foregroundactivity\":\"com.android.settings\"}],\"display\":[{\"displayname\":\"Settings\"}]}");
        // Here the cast comes before active, so the first true state found by polling is itself
        // reported.
        foreground.castToTrigger();
        assertTrue(foreground.active());
        // The state is found by polling rather than by an event, so the test idles until it turns
        // true.
        idleUntil(() -> foreground.getState());
        assertEquals(Collections.singletonList("handleState(1, true)"), mHost.mHandler.mCalls);
        assertTrue(foreground.deActive());
    }

    @Test
    public void foregroundActivityStaysOnWhenOneChosenAppFollowsAnother() throws Exception {
        ActivityManager activities = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(activities).setTasks(Collections.singletonList(task));
        StateBase foreground = (StateBase) plugin(mHost, "ForegroundActivityPlugin", "{\"version\":2,\"value\":"
                + "[{\"foregroundactivity\":\"com.android.settings\"},{\"foregroundactivity\":\"com.android.camera\"}],"
                + "\"display\":[{\"displayname\":\"Settings\"},{\"displayname\":\"Camera\"}]}");
        foreground.castToTrigger();
        assertTrue(foreground.active());
        idleUntil(() -> foreground.getState());
        // The task object already handed to the fake activity manager is changed in place, so the
        // next poll sees the camera on top.
        task.topActivity = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // The plug-in polls every five seconds; its check of the camera ends when its lock is free.
        idleUntil(() -> ShadowLog.getLogsForTag("ForegroundActivityPlugin").stream()
                .filter(log -> log.msg.startsWith("mHandlerOffState")).count() == 2);
        // The test reads the state while holding the plug-in's monitor, the same lock its check
        // uses.
        synchronized (foreground) {
            assertTrue(foreground.getState());
        }
        // Moving from one chosen app to another reports nothing new, so there is still only the
        // single true call.
        assertEquals(Collections.singletonList("handleState(1, true)"), mHost.mHandler.mCalls);
        assertTrue(foreground.deActive());
    }
}
