/*
 * Robolectric tests for configuration screens whose choice is a row, a check box, a text or a pair
 * of seek bars. Each test opens a screen through Screens.open, with null or a saved param, drives
 * its views and checks the returned code and JSON. It then reopens the screen with that JSON to
 * check that the choice is restored. An empty choice shows a toast and keeps the screen open with
 * no result; some screens answer Cancel with code 2 and the param they were opened with.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.code;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.result;
import static com.intel.awareness.plugin.Screens.string;
import static com.intel.awareness.plugin.Screens.tap;
import static com.intel.awareness.plugin.Screens.text;
import static com.intel.awareness.plugin.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens whose choice is rows, a check box, a text or seek bars. */
@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest {

    @Test
    public void meetingContextKeepsOneRowAndReturnsIt() {
        Activity a = open(MeetingContextPluginConfigureActivity.class, null);
        // The two rows exclude each other: tapping free time and then meeting leaves only meeting
        // chosen.
        tap(a, R.id.rl_item_freetime);
        tap(a, R.id.rl_item_meeting);
        tap(a, R.id.add_action);
        String param = "{\"key-version\":0,\"meeting\":true,\"free\":false}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));
        Activity again = open(MeetingContextPluginConfigureActivity.class, param);
        assertTrue(checked(again, R.id.rb_meeting));
        assertFalse(checked(again, R.id.rb_freetime));
        // This screen's cancel button is cancel_action; it finishes without a result intent.
        tap(again, R.id.cancel_action);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void meetingContextWithNothingChosenToastsAndStays() {
        Activity a = open(MeetingContextPluginConfigureActivity.class, null);
        tap(a, R.id.add_action);
        assertEquals(string(R.string.noteselect), toast());
        assertFalse(a.isFinishing());
        // Nothing chosen means no result was set at all.
        assertNull(result(a));
    }

    @Test
    public void screensWithNothingToChooseReturnTheirFixedParam() {
        Activity writer = open(MeetingContextWriterPluginConfigureActivity.class, null);
        tap(writer, R.id.add_action);
        assertEquals("{\"key-version\":0}", result(writer));
        assertEquals(Activity.RESULT_OK, code(writer));

        Activity calendar = open(CalendarMeetingConfigureActivity.class, null);
        tap(calendar, R.id.add_action);
        // The calendar screen returns this fixed string whatever happens.
        assertEquals("meaningless_param", result(calendar));
        assertEquals(Activity.RESULT_OK, code(calendar));
        calendar = open(CalendarMeetingConfigureActivity.class, "meaningless_param");
        tap(calendar, R.id.cancel);
        // Cancel here returns code 2 and still carries the param the screen was opened with.
        assertEquals(2, code(calendar));
        assertEquals("meaningless_param", result(calendar));

        Activity gesture = open(GesturePhoneControllerPluginConfigureActivity.class, null);
        assertEquals(string(R.string.three_gesturephonecontroller_plugin), text(gesture, R.id.gesturephonecontroller));
        tap(gesture, R.id.add_action);
        // This screen only shows a fixed text and returns an empty JSON object.
        assertEquals("{}", result(gesture));
        assertEquals(Activity.RESULT_OK, code(gesture));
    }

    @Test
    public void phoneNumberModifierTogglesVibration() {
        Activity a = open(PhoneNumberModifierPluginConfigureActivity.class, null);
        tap(a, R.id.pvibration_action);
        tap(a, R.id.add_action);
        assertEquals("{\"Check Box\":1}", result(a));
        // Reopening with "Check Box" 1 ticks the box, so one more tap clears it and gives 0.
        Activity again = open(PhoneNumberModifierPluginConfigureActivity.class, result(a));
        assertTrue(checked(again, R.id.pvibration_checkbox));
        tap(again, R.id.pvibration_action);
        tap(again, R.id.add_action);
        assertEquals("{\"Check Box\":0}", result(again));
    }

    @Test
    public void airplaneModeReturnsTheRowChosen() {
        Activity a = open(AirplaneModePluginConfigureActivity.class, null);
        tap(a, R.id.add_action_airplane);
        // This screen's warning is a literal text rather than a string resource.
        assertEquals("Select configuration please !", toast());
        assertFalse(a.isFinishing());
        tap(a, R.id.rl_item_airplane_on);
        // The two rows exclude each other, so the last tap, off, wins.
        tap(a, R.id.rl_item_airplane_off);
        tap(a, R.id.add_action_airplane);
        String param = "{\"version-key\":1,\"mode-key\":\"off\"}";
        assertEquals(param, result(a));
        assertEquals(Activity.RESULT_OK, code(a));
        Activity again = open(AirplaneModePluginConfigureActivity.class, param);
        assertTrue(checked(again, R.id.rb_airplane_off));
        assertFalse(checked(again, R.id.rb_airplane_on));
    }

    @Test
    public void powerConnectReturnsBothOnOrOff() {
        Activity a = open(PowerConnectPluginConfigureActivity.class, null);
        tap(a, R.id.add_condition_powerconnect);
        assertEquals(string(R.string.noteselect), toast());
        assertFalse(a.isFinishing());
        tap(a, R.id.rl_item_power_connect);
        // Both rows can be ticked together, which is stored as "both".
        tap(a, R.id.rl_item_power_disconnect);
        tap(a, R.id.add_condition_powerconnect);
        String param = "{\"version-key\":1,\"connect\":\"both\"}";
        assertEquals(param, result(a));
        Activity again = open(PowerConnectPluginConfigureActivity.class, param);
        assertTrue(checked(again, R.id.rb_power_connect));
        assertTrue(checked(again, R.id.rb_power_disconnect));
        // Unticking connect leaves only disconnect, which is stored as "off".
        tap(again, R.id.rl_item_power_connect);
        tap(again, R.id.add_condition_powerconnect);
        assertEquals("{\"version-key\":1,\"connect\":\"off\"}", result(again));
    }

    @Test
    public void ttsReturnsTheTrimmedTextOrTheSourceMarker() {
        Activity a = open(TTSPluginConfigureActivity.class, null);
        tap(a, R.id.add_action_tts);
        assertEquals(string(R.string.notewrite), toast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.et_text_content_tts)).setText("  Time to go  ");
        tap(a, R.id.add_action_tts);
        assertEquals("{\"version\":1,\"language\":\"US\",\"speech\":\"Time to go\"}", result(a));
        assertEquals(Activity.RESULT_OK, code(a));
        Activity again = open(TTSPluginConfigureActivity.class, result(a));
        assertEquals("Time to go", text(again, R.id.et_text_content_tts));
        // Ticking the box disables the text field and stores the marker get_text_from_source in
        // place of a text.
        tap(again, R.id.cb_tts);
        assertFalse(again.findViewById(R.id.et_text_content_tts).isEnabled());
        tap(again, R.id.add_action_tts);
        String source = "{\"version\":1,\"language\":\"US\",\"speech\":\"get_text_from_source\"}";
        assertEquals(source, result(again));
        Activity third = open(TTSPluginConfigureActivity.class, source);
        // Reopening with the marker ticks the box again and keeps the text field disabled.
        assertTrue(checked(third, R.id.cb_tts));
        assertFalse(third.findViewById(R.id.et_text_content_tts).isEnabled());
    }

    @Test
    public void powerStateReturnsTheRangeOfItsBarsWithCode1() {
        Activity a = open(PowerStatePluginConfigureActivity.class, null);
        // A new screen starts in the first spinner mode with its bar at 40.
        assertEquals("40%", text(a, R.id.txtv_battery_state));
        ((Spinner) a.findViewById(R.id.sp_battery_state)).setSelection(1); // between
        Screens.idle();
        // Only the between mode shows the second bar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyt_skb_b).getVisibility());
        ((SeekBar) a.findViewById(R.id.skb_a)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.skb_b)).setProgress(20);
        // Bar A holds 60 and bar B holds 20, yet the label and the param put the lower value
        // first: from 20 to 60.
        assertEquals("20%-60%", text(a, R.id.txtv_battery_state));
        tap(a, R.id.add_action);
        String param = "{\"key-version\":1,\"key-state-from\":20,\"key-state-to\":60,\"key-type\":1}";
        // The screen returns code 1 here, not Activity.RESULT_OK, which is -1.
        assertEquals(1, code(a));
        assertEquals(param, result(a));
        Activity again = open(PowerStatePluginConfigureActivity.class, param);
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_battery_state)).getSelectedItemPosition());
        // On reopening, bar A takes the from value and bar B the to value, whatever they held
        // before.
        assertEquals(20, ((SeekBar) again.findViewById(R.id.skb_a)).getProgress());
        assertEquals(60, ((SeekBar) again.findViewById(R.id.skb_b)).getProgress());
        assertEquals("20%-60%", text(again, R.id.txtv_battery_state));
        tap(again, R.id.cancel);
        // Cancel returns code 2 together with the param the screen was opened with.
        assertEquals(2, code(again));
        assertEquals(param, result(again));
    }

    @Test
    public void powerStateStoresBelowAndAboveAsRangesAndReadsThemBack() {
        Activity below = open(PowerStatePluginConfigureActivity.class, null);
        ((SeekBar) below.findViewById(R.id.skb_a)).setProgress(30);
        tap(below, R.id.add_action);
        // The below mode is stored as the range 0 to the bar's value, with type 0.
        String param = "{\"key-version\":1,\"key-state-from\":0,\"key-state-to\":30,\"key-type\":0}";
        assertEquals(param, result(below));
        Activity again = open(PowerStatePluginConfigureActivity.class, param);
        assertEquals(0, ((Spinner) again.findViewById(R.id.sp_battery_state)).getSelectedItemPosition());
        assertEquals("30%", text(again, R.id.txtv_battery_state));
        // Below mode hides the second bar.
        assertEquals(View.GONE, again.findViewById(R.id.lyt_skb_b).getVisibility());

        ((Spinner) again.findViewById(R.id.sp_battery_state)).setSelection(2); // above
        Screens.idle();
        ((SeekBar) again.findViewById(R.id.skb_a)).setProgress(70);
        tap(again, R.id.add_action);
        // The above mode is stored as the bar's value up to 100, with type 2.
        param = "{\"key-version\":1,\"key-state-from\":70,\"key-state-to\":100,\"key-type\":2}";
        assertEquals(param, result(again));
        Activity third = open(PowerStatePluginConfigureActivity.class, param);
        assertEquals(2, ((Spinner) third.findViewById(R.id.sp_battery_state)).getSelectedItemPosition());
        // Above mode shows a single value, not a range.
        assertEquals("70%", text(third, R.id.txtv_battery_state));
    }

    @Test
    public void powerStateBarsLetGoAtTheOtherLevelMoveOneStep() {
        Activity a = open(PowerStatePluginConfigureActivity.class,
                "{\"key-version\":1,\"key-state-from\":20,\"key-state-to\":60,\"key-type\":1}");
        SeekBar barA = (SeekBar) a.findViewById(R.id.skb_a);
        barA.setProgress(60);
        // Bar A was let go at 60, bar B's value, so it is moved one step away, to 59.
        shadowOf(barA).getOnSeekBarChangeListener().onStopTrackingTouch(barA);
        assertEquals(59, barA.getProgress());
        SeekBar barB = (SeekBar) a.findViewById(R.id.skb_b);
        barA.setProgress(0);
        barB.setProgress(0);
        shadowOf(barB).getOnSeekBarChangeListener().onStopTrackingTouch(barB);
        // With both bars at 0, letting go of bar B moves it one step up, to 1, giving the range 0
        // to 1.
        assertEquals(1, barB.getProgress());
        assertEquals("0%-1%", text(a, R.id.txtv_battery_state));
    }
}
