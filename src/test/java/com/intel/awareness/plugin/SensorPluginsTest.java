/*
 * Runs the sensor plug-ins through the example Host on Robolectric, feeding them sensor reports by
 * name and JSON body, and checks what each one does in response. Condition plug-ins are checked
 * through the handler calls the host records, in order: postData, handleTrigger and handleState.
 * Action plug-ins are checked through their effects: broadcasts, the numbers dialled, the ringer
 * mode and music codes. Most tests set up the reports before building the host, then wait on a
 * condition, because the plug-ins read and answer on the looper.
 */
package com.intel.awareness.plugin;

import static com.intel.aware.csp.datalooper.softsensor.UsageDataLooperTest.idleUntil;
import static com.intel.aware.csp.datalooper.v2.DataLooperTest.events;
import static com.intel.aware.csp.datalooper.v2.DataLooperTest.happen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Plugin.PluginBase;
import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.example.Device;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The sensor plug-ins, fed by the sensor hub stand-in's events file, through the host's calls. */
@RunWith(RobolectricTestRunner.class)
public class SensorPluginsTest {
    /**
     * Each test builds its own Host and Device on this one application context.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void gesturePluginFiresOnItsFlicksOnlyAndMusicControllerActsOnTheLatest() throws Exception {
        // Of these three flicks, only the second and third match a flick the param below chooses,
        // so only those two are reported.
        events("GSFLK {\"flick\":2}", "GSFLK {\"flick\":3}", "GSFLK {\"flick\":1}");
        Host host = new Host(mApp);
        PluginBase gesture = host.build(Host.find("GesturePlugin"), 1, 1);
        // The chosen flick values end in a space ("LeftFlick "), and the labels posted in the
        // calls below have none.
        assertTrue(gesture.setParam("{\"version\":1,\"current level number\":5,\"current level name\":\"0\","
                + "\"value\":[{\"gestureflick\":\"LeftFlick \"},{\"gestureflick\":\"RightFlick \"}]}"));
        assertTrue(gesture.active());
        // The wait stops at four calls; the exact list then shows that the first report added
        // nothing and that each matched flick posts data before it triggers.
        idleUntil(() -> host.mHandler.mCalls.size() >= 4);
        assertEquals(Arrays.asList("postData(aware/gesture-flick, gesture_flick_rightflick, 1, 1)", "handleTrigger(1)",
                "postData(aware/gesture-flick, gesture_flick_leftflick, 1, 1)", "handleTrigger(1)"), host.mHandler.mCalls);
        assertTrue(gesture.deActive());

        new Device(mApp); // its music app plays
        ActionBase controller = (ActionBase) host.build(Host.find("MusicControllerPlugin"), 2, 1);
        assertTrue(controller.setParam("{\"Play/Pause\":\"LeftFlick\",\"Previous\":\"UpFlick\",\"Next\":\"RightFlick\",\"Check Box\":0}"));
        assertTrue(controller.active());
        controller.takeAction();
        // The controller's command is taken from the last broadcast sent, since other broadcasts
        // may come before it.
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals("togglepause", sent.get(sent.size() - 1).getStringExtra("command"));
    }

    /** Builds the sensor condition as the host does, with this param, cast to a trigger and active. */
    private PluginBase condition(Host host, String name, String param) throws Exception {
        // castToTrigger is called only on StateBase conditions; any other condition is used as
        // built, before active() is asserted.
        PluginBase condition = DeviceConditionPluginsTest.plugin(host, name, param);
        if (condition instanceof StateBase) {
            ((StateBase) condition).castToTrigger();
        }
        assertTrue(condition.active());
        return condition;
    }

    @Test
    public void activityHoldsWhileAChosenActivityIsReported() throws Exception {
        // The first report matches the chosen walking activity, which gives state true; the second
        // does not, which ends it with false.
        events("PHYAC {\"values\":[{\"activity\":2}]}", "PHYAC {\"values\":[{\"activity\":1}]}");
        Host host = new Host(mApp);
        PluginBase activity = condition(host, "ActivityPlugin", "{\"version\":1,\"value\":[{\"activity\":\"walking\"}]}");
        // Three calls are awaited, and both reports must be handled before the list is compared.
        idleUntil(() -> host.mHandler.mCalls.size() >= 3);
        assertEquals(Arrays.asList("postData(aware/activity-status, walking, 1, 1)", "handleState(1, true)",
                "handleState(1, false)"), host.mHandler.mCalls);
        assertTrue(activity.deActive());
    }

    @Test
    public void audioClassifierHoldsWhileAChosenSoundIsHeard() throws Exception {
        // The plug-in reads one report a looper start, so the second comes once it has started again.
        events("LPE_P {\"audio\":1}", "+500 LPE_P {\"audio\":2}");
        Host host = new Host(mApp);
        PluginBase audio = condition(host, "AudioClassifierPlugin", "{\"version\":0,\"value\":[{\"audio\":\"Music\"}]}");
        idleUntil(() -> host.mHandler.mCalls.size() >= 2);
        // Unlike the activity plug-in, this one posts no data; only the state changes are
        // recorded.
        assertEquals(Arrays.asList("handleState(1, true)", "handleState(1, false)"), host.mHandler.mCalls);
        assertTrue(audio.deActive());
    }

    @Test
    public void terminalFiresOnAChosenPositionOnly() throws Exception {
        // The first report gives face_up, which posts and triggers once; the second adds nothing,
        // so the list stays at two calls.
        events("TERMC {\"orien_xy\":3,\"orien_z\":2}", "TERMC {\"orien_xy\":3,\"orien_z\":1}");
        Host host = new Host(mApp);
        PluginBase terminal = condition(host, "TerminalPlugin",
                "{\"version\":1,\"value\":[{\"define\":\"face_up\"}],\"precondition\":\"none\"}");
        idleUntil(() -> host.mHandler.mCalls.size() >= 2);
        assertEquals(Arrays.asList("postData(aware/terminal, terminal_type_face_up, 1, 1)", "handleTrigger(1)"),
                host.mHandler.mCalls);
        assertTrue(terminal.deActive());
    }

    @Test
    public void terminalStateHoldsWhileInAChosenPosition() throws Exception {
        // Same two reports as the terminal trigger, but here the first holds a face_down state and
        // the second ends it.
        events("TERMC {\"orien_xy\":3,\"orien_z\":2}", "TERMC {\"orien_xy\":3,\"orien_z\":1}");
        Host host = new Host(mApp);
        PluginBase terminal = condition(host, "TerminalStatePlugin",
                "{\"version\":1,\"value\":[{\"define\":\"face_down\"}],\"precondition\":\"none\"}");
        idleUntil(() -> host.mHandler.mCalls.size() >= 3);
        assertEquals(Arrays.asList("postData(aware/terminal, terminal_type_face_down, 1, 1)", "handleState(1, true)",
                "handleState(1, false)"), host.mHandler.mCalls);
        assertTrue(terminal.deActive());
    }

    @Test
    public void phoneNumberModifierAddsGlyphsDeletesOnLeftFlickCallsOnEarTouchAndDeActiveSucceeds() throws Exception {
        // These four reports together must end in one call, of the number "1".
        events("GSPX {\"prox_gesture\":1}", "GSPX {\"prox_gesture\":2}", "GSFLK {\"flick\":1}", "GSETH {\"eartouch\":1}");
        Host host = new Host(mApp);
        ActionBase dialer = (ActionBase) host.build(Host.find("PhoneNumberModifierPlugin"), 1, 1);
        assertTrue(dialer.setParam("{\"version\":2,\"Check Box\":0}"));
        assertTrue(dialer.active());
        dialer.takeAction();
        // The wait stops on the first number called; the list must then hold exactly that one.
        idleUntil(() -> !host.mPhone.mCalled.isEmpty());
        assertEquals(Arrays.asList("1"), host.mPhone.mCalled);
        assertTrue(dialer.deActive());
        // deActive must return true and must also leave the plug-in inactive.
        assertFalse(dialer.isActive());
    }

    @Test
    public void gesturePhoneControllerMutesOnFaceDownAndDeActiveStopsIt() throws Exception {
        // The face down and the ear touch come on two streams, so both are awaited.
        events("TERMC {\"orien_xy\":3,\"orien_z\":2}", "GSETH {\"eartouch\":0}");
        Host host = new Host(mApp);
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal makes both the switch to vibrate and the return to normal after
        // deActive visible.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ActionBase controller = (ActionBase) host.build(Host.find("GesturePhoneControllerPlugin"), 1, 1);
        // The controller has to accept a null param.
        assertTrue(controller.setParam(null));
        assertTrue(controller.active());
        controller.takeAction();
        // The face down and the ear touch come on separate streams, so the wait needs both the
        // vibrate ringer mode and the plug-in's log line.
        idleUntil(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                && ShadowLog.getLogsForTag("GesturePhoneControllerPlugin").stream()
                .anyMatch(log -> log.msg.equals("Got Gesture None")));
        assertTrue(controller.deActive());
        assertFalse(controller.isActive());
        // deActive puts the ringer back to the mode it had before the action.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void theHostGetsBackTheParamEachPluginAccepted() throws Exception {
        Host host = new Host(mApp);
        // The Wi-Fi SSID value has escaped quotes inside the string; like every param here, it
        // must come back from getParam character for character.
        String[][] params = {
                {"GesturePlugin", "{\"version\":1,\"value\":[{\"gestureflick\":\"LeftFlick \"}]}"},
                {"MusicControllerPlugin", "{\"Play/Pause\":\"LeftFlick\",\"Previous\":\"UpFlick\",\"Next\":\"RightFlick\",\"Check Box\":0}"},
                {"PhoneNumberModifierPlugin", "{\"version\":2,\"Check Box\":0}"},
                {"TerminalPlugin", "{\"version\":1,\"value\":[{\"define\":\"face_up\"}],\"precondition\":\"incall\"}"},
                {"TerminalStatePlugin", "{\"version\":1,\"value\":[{\"define\":\"face_down\"}],\"precondition\":\"none\"}"},
                {"WifiPlugin", "{\"Wi-Fi netID\":3,\"Wi-Fi SSID\":\"\\\"HomeAP\\\"\",\"Wi-Fi on/off\":1,\"Wi-Fi check\":0}"}};
        for (String[] plugin : params) {
            PluginBase built = host.build(Host.find(plugin[0]), 1, 1);
            // The plug-in name is the assertion message, so a failure shows which plug-in rejected
            // or changed its param.
            assertTrue(plugin[0], built.setParam(plugin[1]));
            assertEquals(plugin[0], plugin[1], built.getParam());
        }
    }

    @Test
    public void deActiveAfterRevokeActionEndsTheActiveStateAndTheRestart() throws Exception {
        // Calling events() with no reports gives the actions nothing to read, so only their start
        // and stop are tested.
        events();
        Host host = new Host(mApp);
        // mRestartRegistered is private in PluginBase, so it is read through reflection after each
        // deActive.
        Field restart = PluginBase.class.getDeclaredField("mRestartRegistered");
        restart.setAccessible(true);
        for (String name : Arrays.asList("GesturePhoneControllerPlugin", "PhoneNumberModifierPlugin")) {
            ActionBase action = (ActionBase) host.build(Host.find(name), 1, 1);
            // Both actions get the same param and must accept it.
            assertTrue(action.setParam("{\"version\":2,\"Check Box\":0}"));
            assertTrue(action.active());
            action.takeAction();
            // Revoking before deActive is the order under test; deActive must still succeed and
            // clear both isActive and the restart flag.
            action.revokeAction();
            assertTrue(name, action.deActive());
            assertFalse(name, action.isActive());
            assertFalse(name, restart.getBoolean(action));
        }
    }

    @Test
    public void musicControllerSmartSendsPreviousAndPlaysThenPausesOnMusic6() throws Exception {
        // The File that events() returns is kept so that happen can add reports while the action
        // is running.
        File events = events();
        Host host = new Host(mApp);
        ActionBase smart = (ActionBase) host.build(Host.find("MusicControllerSmartPlugin"), 1, 1);
        assertTrue(smart.setParam("{\"play-pause-flick\":\"LeftFlick\",\"next-flick\":\"RightFlick\","
                + "\"previous-flick\":\"UpFlick\",\"check-box\":0}"));
        assertTrue(smart.active());
        smart.takeAction();
        // A single flick here records only code 11.
        happen(events, "GSFLK {\"flick\":3}");
        idleUntil(() -> !host.mMusic.mCodes.isEmpty());
        assertEquals(Arrays.asList(11), host.mMusic.mCodes);
        // Each play/pause flick asks isPlaying (7), then plays (9) or pauses (8).
        happen(events, "GSFLK {\"flick\":1}");
        // Each flick is awaited before the next one is added, so the codes of the two toggles
        // cannot mix.
        idleUntil(() -> host.mMusic.mCodes.size() >= 3);
        happen(events, "GSFLK {\"flick\":1}");
        idleUntil(() -> host.mMusic.mCodes.size() >= 5);
        // The first toggle asks (7) and plays (9); the second asks (7) and pauses (8), as the
        // music is then playing.
        assertEquals(Arrays.asList(11, 7, 9, 7, 8), host.mMusic.mCodes);
        assertTrue(smart.deActive());
    }
}
