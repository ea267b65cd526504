/*
 * Robolectric tests for the configuration screens that choose flicks, gestures and terminal
 * positions. Each test opens a screen through Screens.open, with null or a saved param, and drives
 * its views. It then checks the result code and the JSON param returned, and reopens the screen
 * with that param to check that it restores the choice. An incomplete or conflicting choice shows
 * a toast and leaves the screen open. The flick, row and rowChecked helpers reach views that are
 * not plain ids on the activity: dialog rows and list rows.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.ScreenResults.refused;
import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.choose;
import static com.intel.awareness.plugin.Screens.code;
import static com.intel.awareness.plugin.Screens.dialog;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music screens' flick pickers, and the gesture and terminal lists. */
@RunWith(RobolectricTestRunner.class)
public class FlickScreensTest {

    /** Taps a music row, then a flick row of the dialog it opens, then OK. */
    private static void flick(Activity a, int row, int flickRow) {
        // Tapping a music row opens the flick-picker dialog that dialog() then returns.
        tap(a, row);
        AlertDialog dialog = (AlertDialog) dialog();
        // The flick row is a view inside the dialog, so it is found through the dialog, not the
        // activity.
        dialog.findViewById(flickRow).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the row's text and icon are updated before the next tap or assertion.
        Screens.idle();
    }

    private static int icon(Activity a, int id) {
        // Returns the drawable's source resource id, so tests can compare it with R.drawable
        // values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The row the list shows at this position. */
    private static View row(Activity a, int list, int position) {
        ListView view = (ListView) a.findViewById(list);
        // getView with a null convertView builds a fresh row from the adapter's current data.
        // Clicking it runs that row's listener, and reading it reflects the adapter's state rather
        // than what is on screen.
        return view.getAdapter().getView(position, null, view);
    }

    private static boolean rowChecked(Activity a, int list, int position, int box) {
        return ((CheckBox) row(a, list, position).findViewById(box)).isChecked();
    }

    @Test
    public void musicControllerReturnsThreeDifferentFlicks() {
        Activity a = open(MusicControllerPluginConfigureActivity.class, null);
        // With no flicks chosen, Add shows the warning toast and the screen stays open.
        tap(a, R.id.add_action);
        assertEquals(string(R.string.warning), toast());
        assertFalse(a.isFinishing());
        flick(a, R.id.control_play_pause, R.id.bar_upflick);
        flick(a, R.id.control_next, R.id.bar_rightflick);
        flick(a, R.id.control_previous, R.id.bar_leftflick);
        // Ticking vibration makes "Check Box" 1 in the result.
        tap(a, R.id.vibration_action);
        tap(a, R.id.add_action);
        // The slash in "Play/Pause" comes back escaped as "\/" in the returned text.
        String param = "{\"Play\\/Pause\":\"UpFlick\",\"Next\":\"RightFlick\",\"Previous\":\"LeftFlick\","
                + "\"Play\\/Pause Number\":0,\"Next Number\":3,\"Previous Number\":2,\"Check Box\":1}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(MusicControllerPluginConfigureActivity.class, param);
        assertEquals("UpFlick", text(again, R.id.control_play_pause_T));
        assertEquals("RightFlick", text(again, R.id.control_next_T));
        assertEquals("LeftFlick", text(again, R.id.control_previous_T));
        // The second icon shows the right-flick drawable matching the next row's flick.
        assertEquals(R.drawable.ic_flicker_right_flick, icon(again, R.id.control_icon2));
        assertTrue(checked(again, R.id.vibration_checkbox));
        // Setting next to UpFlick repeats play/pause's flick, so Add is refused with the warning.
        flick(again, R.id.control_next, R.id.bar_upflick);
        tap(again, R.id.add_action);
        assertEquals(string(R.string.warning), toast());
        assertFalse(again.isFinishing());
        tap(again, R.id.cancel);
        // Cancel sets no result intent at all.
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void musicControllerSmartReturnsThreeDifferentFlicks() {
        Activity a = open(MusicControllerSmartPluginConfigureActivity.class, null);
        flick(a, R.id.control_play_pause, R.id.bar_downflick);
        flick(a, R.id.control_next, R.id.bar_rightflicktwice);
        flick(a, R.id.control_previous, R.id.bar_leftflicktwice);
        // No vibration tap here, so "check-box" is 0, and three distinct flicks let the screen
        // finish.
        tap(a, R.id.add_action);
        String param = "{\"play-pause-flick\":\"DownFlick\",\"next-flick\":\"RightFlickTwice\","
                + "\"previous-flick\":\"LeftFlickTwice\",\"check-box\":0}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));
        assertTrue(a.isFinishing());

        Activity again = open(MusicControllerSmartPluginConfigureActivity.class, param);
        assertEquals("DownFlick", text(again, R.id.control_play_pause_T));
        assertEquals("RightFlickTwice", text(again, R.id.control_next_T));
        assertEquals("LeftFlickTwice", text(again, R.id.control_previous_T));
        // DownFlick is already play/pause's flick, so the duplicate is refused.
        flick(again, R.id.control_previous, R.id.bar_downflick);
        refused(again, R.id.add_action, string(R.string.warning));
        assertFalse(again.isFinishing());
    }

    @Test
    public void gestureReturnsTheFlicksTickedAndTheLevel() {
        Activity a = open(GesturePluginConfigureActivity.class, null);
        // With no gesture ticked, Add shows the noteselect toast.
        tap(a, R.id.add_action);
        assertEquals(string(R.string.noteselect), toast());
        assertFalse(a.isFinishing());
        row(a, R.id.gesture_list, 0).performClick();
        row(a, R.id.gesture_list, 5).performClick();
        tap(a, R.id.gesture_level);
        // Picks item 2 in the level dialog and confirms it with the positive button.
        choose(DialogInterface.BUTTON_POSITIVE, 2);
        assertEquals(string(R.string.LevelPThree), text(a, R.id.current_level));
        tap(a, R.id.add_action);
        // The level is stored both as number 2 and as its display name, and each flick name keeps
        // a trailing space.
        String param = "{\"version\":1,\"current level number\":2,\"current level name\":\""
                + string(R.string.LevelPThree) + "\",\"value\":[{\"gestureflick\":\"LeftFlick \"},"
                + "{\"gestureflick\":\"RightFlickTwice \"}]}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(GesturePluginConfigureActivity.class, param);
        assertEquals(string(R.string.LevelPThree), text(again, R.id.current_level));
        // On reopening, rows 0 and 5 come back ticked and row 1 does not.
        assertTrue(rowChecked(again, R.id.gesture_list, 0, R.id.gesture_checkbox));
        assertFalse(rowChecked(again, R.id.gesture_list, 1, R.id.gesture_checkbox));
        assertTrue(rowChecked(again, R.id.gesture_list, 5, R.id.gesture_checkbox));
    }

    @Test
    public void terminalReturnsThePositionsTickedAndThePrecondition() {
        Activity a = open(TerminalPluginConfigureActivity.class, null);
        tap(a, R.id.add_action);
        assertEquals(string(R.string.noteselect), toast());
        assertFalse(a.isFinishing());
        row(a, R.id.terminal_list, 0).performClick();
        row(a, R.id.terminal_list, 4).performClick();
        ((Spinner) a.findViewById(R.id.sp_choose_state)).setSelection(1);
        Screens.idle();
        tap(a, R.id.add_action);
        String param = "{\"version\":1,\"value\":[{\"define\":\"face_up\"},{\"define\":\"landscape_up\"}],"
                + "\"precondition\":\"incall\"}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(TerminalPluginConfigureActivity.class, param);
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_choose_state)).getSelectedItemPosition());
        assertTrue(rowChecked(again, R.id.terminal_list, 4, R.id.terminal_checkbox));
        assertFalse(rowChecked(again, R.id.terminal_list, 1, R.id.terminal_checkbox));
        row(again, R.id.terminal_list, 0).performClick(); // untick
        tap(again, R.id.add_action);
        // After unticking row 0, only landscape_up remains, and the precondition is kept.
        assertEquals("{\"version\":1,\"value\":[{\"define\":\"landscape_up\"}],\"precondition\":\"incall\"}",
                result(again));
    }

    @Test
    public void terminalStateReturnsTheStatesTickedAndThePrecondition() {
        Activity a = open(TerminalStatePluginConfigureActivity.class, null);
        tap(a, R.id.add_action);
        assertEquals(string(R.string.noteselect), toast());
        assertFalse(a.isFinishing());
        row(a, R.id.terminal_list, 1).performClick();
        tap(a, R.id.add_action);
        // Without touching the spinner, the precondition is "none", at position 0.
        String param = "{\"version\":1,\"value\":[{\"define\":\"face_down\"}],\"precondition\":\"none\"}";
        assertEquals(Activity.RESULT_OK, code(a));
        assertEquals(param, result(a));

        Activity again = open(TerminalStatePluginConfigureActivity.class, param);
        assertEquals(0, ((Spinner) again.findViewById(R.id.sp_choose_state)).getSelectedItemPosition());
        assertTrue(rowChecked(again, R.id.terminal_list, 1, R.id.terminal_checkbox));
        assertFalse(rowChecked(again, R.id.terminal_list, 0, R.id.terminal_checkbox));
        tap(again, R.id.cancel);
        assertNull(shadowOf(again).getResultIntent());
    }
}
