/*
 * Works each configure screen built from rows, a seek bar, a spinner or a list the way a user
 * would, then checks the JSON param its Add hands back. Screens opens each activity, optionally
 * with an earlier param, and taps its views; ScreenResults reads the RESULT_OK param or checks a
 * refusal toast. Each screen is then reopened with that param to check that it shows the same
 * choice and returns the same string. The last two tests check that screens with no choice return
 * only their version, and that Cancel returns no param.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.ScreenResults.add;
import static com.intel.awareness.plugin.ScreenResults.refused;
import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.tap;
import static com.intel.awareness.plugin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The configure screens whose choices are rows, a seek bar or a list: each returns the param its
 * choice makes, shows that param when opened with it again, and refuses Add with nothing chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Every screen that refuses Add with nothing chosen shows this toast.
     */
    private static final String NOTHING = "Select configuration please !";

    @Test
    public void vibrateReturnsTheSeekBarSeconds() {
        VibratePluginConfigureActivity screen = open(VibratePluginConfigureActivity.class, null);
        ((SeekBar) screen.findViewById(R.id.skb_vibrate_duration)).setProgress(15);
        String param = add(screen, R.id.add_action);
        assertEquals("{\"vibrate_sec\":1.5}", param);

        screen = open(VibratePluginConfigureActivity.class, param);
        assertEquals(15, ((SeekBar) screen.findViewById(R.id.skb_vibrate_duration)).getProgress());
        // The label shows the same value with an "s" suffix.
        assertEquals("1.5s", text(screen, R.id.txt_vibrate_duration));
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void silentModeReturnsTheListRow() {
        SilentModePluginConfigureActivity screen = open(SilentModePluginConfigureActivity.class, null);
        ListView list = screen.findViewById(R.id.list_silent_mode);
        // Clicking list row 1 gives silent-state 1.
        shadowOf(list).performItemClick(1);
        String param = add(screen, R.id.action_left);
        assertEquals("{\"version-key\":1,\"silent-state\":1}", param);

        screen = open(SilentModePluginConfigureActivity.class, param);
        list = screen.findViewById(R.id.list_silent_mode);
        // The list marks its chosen row through the radio view's selected state, not through a
        // checked state.
        assertTrue(list.getChildAt(1).findViewById(R.id.radio_button_list).isSelected());
        assertFalse(list.getChildAt(2).findViewById(R.id.radio_button_list).isSelected());
        assertEquals(param, add(screen, R.id.action_left));
    }

    @Test
    public void speakerControllerReturnsTheRowChosen() {
        SpeakerControllerPluginConfigureActivity screen = open(SpeakerControllerPluginConfigureActivity.class, null);
        // With no row tapped yet, Add is refused.
        refused(screen, R.id.add_action_speaker_controller, NOTHING);
        tap(screen, R.id.rl_item_speaker_controller_on);
        // The rows are exclusive, so the later tap on auto replaces on and the param holds "auto".
        tap(screen, R.id.rl_item_speaker_controller_auto);
        String param = add(screen, R.id.add_action_speaker_controller);
        assertEquals("{\"version-key\":1,\"mode-key\":\"auto\"}", param);

        screen = open(SpeakerControllerPluginConfigureActivity.class, param);
        assertTrue(checked(screen, R.id.rb_speaker_controller_auto));
        assertFalse(checked(screen, R.id.rb_speaker_controller_on));
        assertEquals(param, add(screen, R.id.add_action_speaker_controller));
    }

    @Test
    public void screenStateReturnsTheRowChosen() {
        ScreenStatePluginConfigureActivity screen = open(ScreenStatePluginConfigureActivity.class, null);
        // Nothing is chosen on a new screen, so Add is refused before the off row is tapped.
        refused(screen, R.id.add_state_condition, NOTHING);
        tap(screen, R.id.rl_item_screen_state_off);
        String param = add(screen, R.id.add_state_condition);
        assertEquals("{\"version-key\":1,\"mode-key\":\"off\"}", param);

        screen = open(ScreenStatePluginConfigureActivity.class, param);
        assertTrue(checked(screen, R.id.rb_screen_state_off));
        assertEquals(param, add(screen, R.id.add_state_condition));
    }

    @Test
    public void proximityReturnsTheRowsAndThePrecondition() {
        ProximityPluginConfigureActivity screen = open(ProximityPluginConfigureActivity.class, null);
        refused(screen, R.id.add_state_condition, NOTHING);
        tap(screen, R.id.rl_item_proximity_near);
        ((Spinner) screen.findViewById(R.id.sp_choose_state)).setSelection(1);
        String param = add(screen, R.id.add_state_condition);
        // Both rows are always saved: near true because it was tapped, and far false.
        assertEquals("{\"version-key\":1,\"mode-key-near\":true,\"mode-key-far\":false,"
                + "\"precondition\":\"incall\"}", param);

        screen = open(ProximityPluginConfigureActivity.class, param);
        assertTrue(checked(screen, R.id.rb_proximity_near));
        assertFalse(checked(screen, R.id.rb_proximity_far));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_choose_state)).getSelectedItemPosition());
        assertEquals(param, add(screen, R.id.add_state_condition));
    }

    @Test
    public void sleepingConditionReturnsTheRowChosen() {
        SleepingContextConditionConfigureActivity screen = open(SleepingContextConditionConfigureActivity.class, null);
        refused(screen, R.id.add_action, NOTHING);
        tap(screen, R.id.rl_item_sleeping);
        // Tapping waking after sleeping leaves only waking chosen: sleep false, wake true.
        tap(screen, R.id.rl_item_waking);
        String param = add(screen, R.id.add_action);
        assertEquals("{\"key-version\":0,\"sleep\":false,\"wake\":true}", param);

        screen = open(SleepingContextConditionConfigureActivity.class, param);
        assertTrue(checked(screen, R.id.rb_waking));
        assertFalse(checked(screen, R.id.rb_sleeping));
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void unlockerReturnsTheVibrationRow() {
        UnlockerPluginConfigureActivity screen = open(UnlockerPluginConfigureActivity.class, null);
        // One tap on the vibration row turns key-should-vibrate on.
        tap(screen, R.id.unlocker_vibration_option);
        String param = add(screen, R.id.add_action);
        assertEquals("{\"key-version\":0,\"key-should-vibrate\":true}", param);

        screen = open(UnlockerPluginConfigureActivity.class, param);
        assertTrue(checked(screen, R.id.unlocker_vibration_checkbox));
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void phoneControllerReturnsTheRowChosen() {
        PhoneControllerPluginConfigureActivity screen = open(PhoneControllerPluginConfigureActivity.class, null);
        // A new phone controller screen starts with the first radio button checked.
        assertTrue(checked(screen, R.id.phone_controller_radio_button1));
        tap(screen, R.id.phone_controller_answer);
        String param = add(screen, R.id.add_action);
        // The answer row checks radio_button3 and saves key-phone-control 2.
        assertEquals("{\"key-version\":1,\"key-phone-control\":2}", param);

        screen = open(PhoneControllerPluginConfigureActivity.class, param);
        assertTrue(checked(screen, R.id.phone_controller_radio_button3));
        assertFalse(checked(screen, R.id.phone_controller_radio_button1));
        assertEquals(param, add(screen, R.id.add_action));
    }

    /** Place action, place condition and the sleeping context writer have no choice to make. */
    @Test
    public void screensWithoutChoicesReturnTheirVersion() {
        // Each of these screens returns only its version number, which differs: 0 for place
        // action, 2 for place condition.
        assertEquals("{\"key-version\":0}", add(open(PlaceActionPluginConfigureActivity.class, null), R.id.add_action));
        assertEquals("{\"key-version\":2}", add(open(PlaceConditionPluginConfigureActivity.class, null), R.id.add_action));
        // The sleeping context writer is opened with a param and must return it unchanged.
        assertEquals("{\"key-version\":0}",
                add(open(SleepingContextWriterPluginConfigureActivity.class, "{\"key-version\":0}"), R.id.add_action));
    }

    /** Cancel on each screen, opened with a param, returns no param. */
    @Test
    public void cancelReturnsNoParam() {
        // Each pair is a screen class and the id of its Cancel view, since the id differs from
        // screen to screen.
        Object[][] screens = {
                {VibratePluginConfigureActivity.class, R.id.cancel},
                {SilentModePluginConfigureActivity.class, R.id.action_right},
                {NotiReminderPluginConfigureActivity.class, R.id.action_right},
                {ActivityPluginConfigureActivity.class, R.id.cancel},
                {AudioClassifierPluginConfigureActivity.class, R.id.cancel},
                {RingerAlertPluginConfigureActivity.class, R.id.action_right},
                {SpeakerControllerPluginConfigureActivity.class, R.id.cancel_action_speaker_controller},
                {PhoneStatePluginConfigureActivity.class, R.id.cancel_action},
                {ScreenStatePluginConfigureActivity.class, R.id.cancal_state_condition},
                {ProximityPluginConfigureActivity.class, R.id.cancal_state_condition},
                {UnlockerPluginConfigureActivity.class, R.id.cancel_action},
                {PhoneControllerPluginConfigureActivity.class, R.id.cancel_action},
                {AppLauncherPluginConfigureActivity.class, R.id.cancel_action},
                {PlaceActionPluginConfigureActivity.class, R.id.cancel_action},
                {PlaceConditionPluginConfigureActivity.class, R.id.cancel_action},
                {SMSSenderPluginConfigureActivity.class, R.id.cancel_action},
                {SmsPluginConfigureActivity.class, R.id.cancel},
                {SleepingContextWriterPluginConfigureActivity.class, R.id.cancel_action},
                {SleepingContextConditionConfigureActivity.class, R.id.cancel_action},
                {ForegroundActivityPluginConfigureActivity.class, R.id.cancel},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) s[0], "{\"key-version\":0}");
            // Each screen is opened with a param, so Cancel must discard it rather than echo it
            // back.
            tap(screen, (Integer) s[1]);
            assertTrue(s[0].toString(), screen.isFinishing());
            assertEquals(s[0].toString(), Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            // Cancel must finish with RESULT_CANCELED and no result intent; the class name is the
            // message that identifies the failing screen.
            assertNull(s[0].toString(), shadowOf(screen).getResultIntent());
        }
    }
}
