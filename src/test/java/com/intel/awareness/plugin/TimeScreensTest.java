/*
 * Covers the TimePeriod and Timer screens. Times are set through a TimePicker, dates through a
 * DatePickerDialog and weekdays through a multi-choice dialog, and the tests then compare the
 * exact JSON returned. Reopening with that JSON checks that each field is read back into the
 * views. When both a specific date and the weekdays are set, the later choice decides
 * key-repeattype and which radio button is checked. A last test checks that cancelled dialogs
 * leave the committed values as they were.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.Screens.choose;
import static com.intel.awareness.plugin.Screens.code;
import static com.intel.awareness.plugin.Screens.dialog;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.result;
import static com.intel.awareness.plugin.Screens.tap;
import static com.intel.awareness.plugin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TimePeriod and Timer: time, date and weekday pickers; code 1 on Add, 2 with the intent on Cancel. */
@RunWith(RobolectricTestRunner.class)
public class TimeScreensTest {

    private static void pickTime(Activity a, int field, int hour, int minute) {
        tap(a, field);
        Dialog picker = dialog();
        // For TimePeriod the TimePicker lives in the dialog's own layout and the time is committed
        // by btn_ok.
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.btn_ok).performClick();
    }

    private static void pickDate(Activity a, int row, int year, int month, int day) {
        tap(a, row);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // updateDate takes a zero-based month, so month 4 appears as 05 in key-date.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that whatever the OK button posts has run before the screen is read.
        Screens.idle();
    }

    @Test
    public void timePeriodReturnsItsTimesDateAndDaysWithCode1() {
        Activity a = open(TimePeriodPluginConfigureActivity.class, null);
        pickTime(a, R.id.editTextFrom, 8, 0);
        pickTime(a, R.id.editTextTo, 17, 30);
        pickDate(a, R.id.rlly_specificday_tp, 2024, 4, 1);
        // Picking a date also selects the specific-day radio button.
        assertTrue(Screens.checked(a, R.id.rdbtn_specificday_tp));
        tap(a, R.id.rlly_repeat_timer_plugin_tp);
        // All seven days start ticked, so tapping rows 0 and 6 clears them. key-repeatdays lists
        // Sunday first, so it is false at both ends.
        choose(DialogInterface.BUTTON_POSITIVE, 0, 6); // Sunday and Saturday off
        tap(a, R.id.add_action_timeper_tp);
        // top and bottom are the from and to times as HH:mm. key-repeattype is true because the
        // weekday choice came after the date, and the reopened screen checks the repeat radio
        // button accordingly.
        String param = "{\"key-version\":1,\"type\":0,\"top\":\"08:00\",\"bottom\":\"17:30\","
                + "\"key-date\":\"2024-05-01\",\"key-repeattype\":true,"
                + "\"key-repeatdays\":[false,true,true,true,true,true,false]}";
        assertEquals(1, code(a));
        assertEquals(param, result(a));
        assertTrue(a.isFinishing());

        Activity again = open(TimePeriodPluginConfigureActivity.class, param);
        assertEquals("08:00", text(again, R.id.editTextFrom));
        assertEquals("17:30", text(again, R.id.editTextTo));
        // The shown days are the names of the true entries, joined by commas with no spaces.
        assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", text(again, R.id.txtv_repeat_days_tp));
        // The stored date is shown in the medium date format.
        assertEquals("May 1, 2024", text(again, R.id.txtv_specific_days_tp));
        assertTrue(Screens.checked(again, R.id.rdbtn_repeat_tp));
        tap(again, R.id.cancel_action_timeper_tp);
        assertEquals(2, code(again));
        assertEquals(param, result(again));
    }

    @Test
    public void timerReturnsItsTimeAndSpecificDayWithCode1() {
        Activity a = open(TimerPluginConfigureActivity.class, null);
        // The Timer screen's TimePicker sits on the screen itself, so it is set directly with no
        // dialog.
        TimePicker time = (TimePicker) a.findViewById(R.id.tpk_timer_plugin);
        time.setHour(7);
        time.setMinute(5);
        tap(a, R.id.rlly_repeat_timer_plugin);
        // Clearing rows 1 to 5 leaves only Sunday and Saturday ticked, and the reopened screen
        // shows "Sunday,Saturday".
        choose(DialogInterface.BUTTON_POSITIVE, 1, 2, 3, 4, 5); // weekdays off
        pickDate(a, R.id.rlly_specificday, 2024, 2, 5);
        tap(a, R.id.add_action);
        // key-repeattype is false here because the date was picked after the weekdays, so the
        // specific-day radio button is checked on reopening.
        String param = "{\"key-version\":1,\"key-time\":\"07:05\",\"key-date\":\"2024-03-05\","
                + "\"key-repeattype\":false,\"key-repeatdays\":[true,false,false,false,false,false,true]}";
        assertEquals(1, code(a));
        assertEquals(param, result(a));

        Activity again = open(TimerPluginConfigureActivity.class, param);
        TimePicker shown = (TimePicker) again.findViewById(R.id.tpk_timer_plugin);
        assertEquals(7, shown.getHour());
        assertEquals(5, shown.getMinute());
        assertEquals("Sunday,Saturday", text(again, R.id.txtv_repeat_days));
        assertEquals("Mar 5, 2024", text(again, R.id.txtv_specific_days));
        assertTrue(Screens.checked(again, R.id.rdbtn_specificday));
        tap(again, R.id.cancel);
        assertEquals(2, code(again));
        assertEquals(param, result(again));
    }

    @Test
    public void cancelledPickersChangeNothing() {
        Activity a = open(TimePeriodPluginConfigureActivity.class, null);
        String from = text(a, R.id.editTextFrom);
        tap(a, R.id.editTextFrom);
        Dialog picker = dialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(3);
        picker.findViewById(R.id.btn_cancle).performClick();
        // Cancel closes the time dialog without changing the From field.
        assertFalse(picker.isShowing());
        tap(a, R.id.rlly_specificday_radiobtn_tp);
        tap(a, R.id.rlly_repeat_timer_plugin_tp);
        // BUTTON_NEGATIVE drops the ticks made in the dialog, so the seven-day list stays.
        choose(DialogInterface.BUTTON_NEGATIVE, 0, 1);
        assertEquals(from, text(a, R.id.editTextFrom));
        assertEquals("Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday",
                text(a, R.id.txtv_repeat_days_tp));
        assertTrue(Screens.checked(a, R.id.rdbtn_specificday_tp));
        // The weekday dialog opens again from the committed days, not the cancelled ticks.
        tap(a, R.id.rlly_repeat_timer_plugin_tp);
        assertTrue(((AlertDialog) dialog()).getListView().isItemChecked(0));
    }
}
