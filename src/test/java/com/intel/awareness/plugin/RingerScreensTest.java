/*
 * Drives the reminder and ringer-alert configure screens through Robolectric the way a user would,
 * and checks the JSON param each one hands back when Add is tapped. Screens opens each activity
 * with or without an earlier param, taps its views and runs the main looper. ScreenResults reads
 * the result or the refusal toast. Every test reopens the screen with the param it produced and
 * expects the same param back, so what a screen saves and what it restores must match field by
 * field.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.ScreenResults.add;
import static com.intel.awareness.plugin.ScreenResults.refused;
import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.idle;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.tap;
import static com.intel.awareness.plugin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** NotiReminder with its ringtone and vibrate choosers, and RingerAlert with its ringer-mode dialog. */
@RunWith(RobolectricTestRunner.class)
public class RingerScreensTest {

    /** Taps the row that opens a single-choice dialog with this title and picks an item in it. */
    private static AlertDialog choose(Activity screen, int row, String title, int item) {
        // The latest alert dialog after the tap is taken to be the one this row opened, so its
        // title is checked before anything in it is clicked.
        tap(screen, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // A negative item leaves the dialog open, so the caller can read its checked row or press
        // one of its buttons; the tests pass -1 for that.
        if (item >= 0) {
            shadowOf(dialog).clickOnItem(item);
            // Clicking an item posts work to the main looper; idling runs it, and by then the
            // dialog must have closed itself.
            idle();
            assertFalse(dialog.isShowing());
        }
        return dialog;
    }

    @Test
    public void notiReminderReturnsNameContentRingtoneVibrateAndPopup() {
        NotiReminderPluginConfigureActivity screen = open(NotiReminderPluginConfigureActivity.class, null);
        // With the name field empty, Add must be refused with this toast and must set no result
        // intent.
        refused(screen, R.id.action_left, "Please input the Reminder name");
        ((EditText) screen.findViewById(R.id.et_noti_reminder_name)).setText("Meds");
        ((EditText) screen.findViewById(R.id.et_noti_reminder_content)).setText("Take pills");
        // Vibrate item 2 is shown as Never and comes back as Vibrate-state 2 in the param below.
        choose(screen, R.id.perference_item_vibrete, "Vibrate", 2);
        assertEquals("Never", text(screen, R.id.item_vibrate_state));

        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // Registering media info for the tone's data source lets the shadow media player accept
        // this URI, here 1000 ms long with no prepare delay, when the screen uses it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(screen, R.id.perference_item_ringtone);
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // A new screen asks the picker for notification sounds and passes no current tone.
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        assertNull(picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // Feeding RESULT_OK back with the picked URI is what makes the ringtone row show "12" and
        // the param carry the full URI.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals("12", text(screen, R.id.item_ringtone_state));
        // The tap clears the popup check box, which is why the param carries
        // Notification-showpopup false.
        tap(screen, R.id.check_popup);
        String param = add(screen, R.id.action_left);
        // The comparison is on the exact string, so key order counts, and the JSON writer escapes
        // each slash in the URI as \/.
        assertEquals("{\"version-key\":1,\"Ringer-state\":\"content:\\/\\/media\\/internal\\/audio\\/media\\/12\","
                + "\"Vibrate-state\":2,\"Notification-name\":\"Meds\",\"Notification-content\":\"Take pills\","
                + "\"Notification-showpopup\":false}", param);

        screen = open(NotiReminderPluginConfigureActivity.class, param);
        assertEquals("Meds", text(screen, R.id.et_noti_reminder_name));
        assertEquals("Take pills", text(screen, R.id.et_noti_reminder_content));
        assertEquals("12", text(screen, R.id.item_ringtone_state));
        assertEquals("Never", text(screen, R.id.item_vibrate_state));
        assertFalse(checked(screen, R.id.check_popup));
        // Once reopened with a param, the picker is started with the saved tone as its existing
        // URI.
        tap(screen, R.id.perference_item_ringtone);
        assertEquals(tone, shadowOf(screen).getNextStartedActivityForResult().intent
                .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        assertEquals(param, add(screen, R.id.action_left));
    }

    @Test
    public void ringerAlertReturnsModeVibrateFlagAndVolumes() {
        RingerAlertPluginConfigureActivity screen = open(RingerAlertPluginConfigureActivity.class, null);
        // Item 1 shows as Vibrate and is saved as ringer-mode 1.
        choose(screen, R.id.ringer_mode, "Ringer mode", 1);
        assertEquals("Vibrate", text(screen, R.id.ringer_mode_state));
        // This click clears vibrate-and-ring, which is saved as the string "false", not a JSON
        // boolean.
        screen.findViewById(R.id.vibate_and_ring).performClick();
        ((SeekBar) screen.findViewById(R.id.ringer_volume_seekbar)).setProgress(50);
        ((SeekBar) screen.findViewById(R.id.media_volume_seekbar)).setProgress(30);
        ((SeekBar) screen.findViewById(R.id.alarm_volume_seekbar)).setProgress(80);
        String param = add(screen, R.id.action_left);
        // The three seek bars map to ringtone-notification, media-volumes and alarm-volumes in
        // that order: 50, 30 and 80.
        assertEquals("{\"silent-state\":0,\"version-key\":1,\"ringer-mode\":1,\"vibrate-ring\":\"false\","
                + "\"ringtone-notification\":50,\"media-volumes\":30,\"alarm-volumes\":80}", param);

        screen = open(RingerAlertPluginConfigureActivity.class, param);
        assertEquals("Vibrate", text(screen, R.id.ringer_mode_state));
        assertFalse(checked(screen, R.id.vibate_and_ring));
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.media_volume_seekbar)).getProgress());
        assertEquals(param, add(screen, R.id.action_left));

        // A second new screen returns what it shows, not what the earlier screens held.
        screen = open(RingerAlertPluginConfigureActivity.class, null);
        // A fresh screen gives mode 2 (Normal), vibrate-ring "true" and all volumes 0, whatever
        // the screens before it held.
        assertEquals("{\"silent-state\":0,\"version-key\":1,\"ringer-mode\":2,\"vibrate-ring\":\"true\","
                + "\"ringtone-notification\":0,\"media-volumes\":0,\"alarm-volumes\":0}", add(screen, R.id.action_left));
    }

    /** A new screen shows Normal, checks Normal in its dialog and returns Normal (2). */
    @Test
    public void ringerAlertNewReturnsTheNormalModeItShows() throws Exception {
        RingerAlertPluginConfigureActivity screen = open(RingerAlertPluginConfigureActivity.class, null);
        assertEquals("Normal", text(screen, R.id.ringer_mode_state));
        AlertDialog dialog = choose(screen, R.id.ringer_mode, "Ringer mode", -1);
        // Dialog rows run opposite to mode numbers: row = 2 − mode, so Normal sits at row 0 and
        // saves 2, Silent sits at row 2 and saves 0, and Vibrate is 1 either way.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.dismiss();
        assertEquals(2, new JSONObject(add(screen, R.id.action_left)).getInt("ringer-mode"));
    }

    /** The dialog opens on the mode shown; its Cancel sets Normal. */
    @Test
    public void ringerModeDialogCancelSetsNormal() {
        // This param has no silent-state or version-key, yet the result below carries them as 0
        // and 1.
        RingerAlertPluginConfigureActivity screen = open(RingerAlertPluginConfigureActivity.class,
                "{\"ringer-mode\":0,\"vibrate-ring\":\"true\",\"ringtone-notification\":0,\"media-volumes\":0,"
                        + "\"alarm-volumes\":0}");
        assertEquals("Silent", text(screen, R.id.ringer_mode_state));
        AlertDialog dialog = choose(screen, R.id.ringer_mode, "Ringer mode", -1);
        // Mode 0 (Silent) opens the dialog with row 2 checked, as row = 2 − 0.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // The negative button's work is posted, so the looper has to run before the label changes
        // to Normal.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Normal", text(screen, R.id.ringer_mode_state));
        assertEquals("{\"silent-state\":0,\"version-key\":1,\"ringer-mode\":2,\"vibrate-ring\":\"true\","
                + "\"ringtone-notification\":0,\"media-volumes\":0,\"alarm-volumes\":0}", add(screen, R.id.action_left));
    }
}
