/*
 * Runs each action plug-in under Robolectric: the host builds it from its registered name, a JSON
 * param is set and it is activated, then takeAction, revokeAction and deActive are called and
 * their effects are read back from the shadowed Android services, including settings, audio,
 * vibrator, Bluetooth, Wi-Fi, SMS and wallpaper. Some actions act on data a condition would post,
 * so those tests first push a mime-type and value bundle through the host's handler with post and
 * then take the action. Broadcasts and started activities are inspected through the application's
 * shadow once Host.idle has let queued work run.
 */
package com.intel.awareness.plugin;

import static com.intel.aware.csp.datalooper.softsensor.UsageDataLooperTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.WindowManager;
import android.widget.TextView;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Plugin.PluginBase;
import com.intel.awareness.example.Device;
import com.intel.awareness.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** The action plug-ins, driven through the host's calls, acting on Robolectric's Android services. */
@RunWith(RobolectricTestRunner.class)
public class ActionPluginsTest {
    /**
     * Every system service the assertions read comes from this application, the same one the host
     * is built on.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Host mHost = new Host(mApp);
    private final Device mDevice;
    private final AudioManager mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);

    public ActionPluginsTest() throws Exception {
        // Set here rather than at the field because the Device constructor can throw, and this
        // constructor declares Exception for it.
        mDevice = new Device(mApp);
    }

    /** Builds the plug-in as the host does, sets its param and activates it. */
    private ActionBase action(String name, String param) throws Exception {
        // setParam and active must both return true, so a rejected param or a failed activation
        // fails the test here, before any action is taken.
        ActionBase action = (ActionBase) mHost.build(Host.find(name), 1, 1);
        assertTrue(action.setParam(param));
        assertTrue(action.active());
        // Lets whatever active posted run before the caller starts driving the plug-in.
        Host.idle();
        return action;
    }

    /** Posts data through the host's handler, as a condition of the same situation does. */
    private void post(String mimeType, String value) {
        Bundle data = new Bundle();
        data.putString("key_mime_type", mimeType);
        data.putString("key_value", value);
        // The action reads back the two keys key_mime_type and key_value; for example
        // post("aware/gesture-flick", "gesture_flick_rightflick") is what makes the music
        // controller send next.
        mHost.mHandler.postData(data, 1, 2);
    }

    /**
     * Walks every broadcast the application has sent and keeps the last one with this action, so
     * after a take and then a revoke it returns the revoke's broadcast. It returns null when none
     * matched, and the callers then fail with a NullPointerException.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            last = action.equals(sent.getAction()) ? sent : last;
        }
        return last;
    }

    private long vibrated() {
        // The shadow vibrator reports the length of the last vibration in milliseconds, for
        // example 1500 after a vibrate_sec of 1.5.
        return shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void airplaneModeIsTurnedOnAndRestoredInTheGlobalSetting() throws Exception {
        ActionBase airplane = action("AirplaneModePlugin", "{\"version-key\":1,\"mode-key\":\"on\"}");
        airplane.takeAction();
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
        // The default passed is the opposite of the expected state, so a broadcast without the
        // extra fails the check.
        assertTrue(lastBroadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED).getBooleanExtra("state", false));
        airplane.revokeAction();
        // A default of 1 here means a missing setting would fail rather than pass as off.
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1));
        assertFalse(lastBroadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED).getBooleanExtra("state", true));
        // Turned on by the user beforehand: the action writes nothing, so its revoke leaves it on.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        airplane.takeAction();
        airplane.revokeAction();
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
    }

    @Test
    public void appLauncherStartsThePackagesLauncherScreen() throws Exception {
        action("AppLauncherPlugin", "{\"key-version\":0,\"key-package-name\":\"com.intel.awareness.plugin\","
                + "\"key-app-name\":\"Awareness Plugins\",\"key-disable-kg\":\"false\"}").takeAction();
        // The package named in the param is this test's own, so the start resolves to its launcher
        // screen.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AwarePluginsActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The adapter reports this state, as it does while it switches. */
    private Intent bluetoothState(int state) {
        // The intent is returned so a caller can later ask which receivers still match it, which
        // is how the test tells whether the plug-in has stopped listening.
        Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
        mApp.sendBroadcast(changed);
        Host.idle();
        return changed;
    }

    @Test
    public void blueToothTurnsOnAndConnectsToTheChosenPairedDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // A single bonded device, so index 0 selects it and index 1 in the second half selects
        // none.
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        // Every device hands out this socket, whose connect waits a second to be let through.
        BluetoothSocket socket = headset.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Until unblockConnect, connect on this socket waits, which lets the test see whether the
        // connect holds up the caller.
        shadowOf(socket).blockConnect();
        AtomicBoolean letThrough = new AtomicBoolean();
        ActionBase bluetooth = action("BlueToothPlugin",
                "{\"bluetooth-number\":0,\"bluetooth-on/off\":1,\"bluetooth-ssid\":\"My Headset\"}");
        // Enabled first so that the plug-in takes its off-then-on path.
        adapter.enable();
        // An adapter that is on is turned off, and on again once it reports off.
        bluetooth.takeAction();
        assertFalse(adapter.isEnabled());
        // The test plays the state broadcasts itself; it is the STATE_OFF report that leads to the
        // adapter being enabled again.
        bluetoothState(BluetoothAdapter.STATE_OFF);
        assertTrue(adapter.isEnabled());
        // TURNING_ON is not yet on, so nothing has connected.
        bluetoothState(BluetoothAdapter.STATE_TURNING_ON);
        assertFalse(socket.isConnected());
        // Sets letThrough before unblocking, one second later; if the connect ran on the main
        // thread, bluetoothState(STATE_ON) would return only after this flag is true.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            letThrough.set(true);
            shadowOf(socket).unblockConnect();
        }).start();
        // Once it is on, the plug-in stops listening and connects without holding up the main thread.
        Intent on = bluetoothState(BluetoothAdapter.STATE_ON);
        // Still false, so bluetoothState returned while the connect was still waiting.
        assertFalse(letThrough.get());
        idleUntil(socket::isConnected);
        // No receiver matches the state intent any more.
        assertTrue(shadowOf(mApp).getReceiversForIntent(on).isEmpty());
        assertTrue(bluetooth.deActive());
        // After deActive the same socket no longer reads as connected.
        assertFalse(socket.isConnected());

        // It stops listening too when the index reaches no paired device, or on deActive.
        ActionBase unpaired = action("BlueToothPlugin",
                "{\"bluetooth-number\":1,\"bluetooth-on/off\":1,\"bluetooth-ssid\":\"Speaker\"}");
        unpaired.takeAction();
        bluetoothState(BluetoothAdapter.STATE_OFF);
        // The STATE_ON report finds no device at index 1, and the receiver is gone all the same.
        bluetoothState(BluetoothAdapter.STATE_ON);
        assertTrue(shadowOf(mApp).getReceiversForIntent(on).isEmpty());
        // With the adapter on, a second takeAction starts the off-then-on path again; deActive
        // must then leave no receiver behind.
        unpaired.takeAction();
        assertTrue(unpaired.deActive());
        assertTrue(shadowOf(mApp).getReceiversForIntent(on).isEmpty());
    }

    @Test
    public void meetingContextWriterWritesTheHostsServiceAndBroadcasts() throws Exception {
        ActionBase writer = action("MeetingContextWriterPlugin", "{\"key-version\":0}");
        String changed = "com.intel.aware.awareness.MEETING_CONTEXT_CHANGED";
        writer.takeAction();
        assertEquals("meeting", mHost.mHub.getValue("key_meeting_context"));
        assertEquals("meeting", lastBroadcast(changed).getStringExtra("key_meeting"));
        writer.revokeAction();
        // The hub holds no_meeting, while the broadcast extra below carries nomeeting, with no
        // underscore.
        assertEquals("no_meeting", mHost.mHub.getValue("key_meeting_context"));
        assertEquals("nomeeting", lastBroadcast(changed).getStringExtra("key_meeting"));
        assertTrue(writer.deActive());
    }

    @Test
    public void sleepingContextWriterWritesTheHostsServiceAndBroadcasts() throws Exception {
        ActionBase writer = action("SleepingContextWriterPlugin", "{\"key-version\":0}");
        String changed = "com.intel.aware.awareness.SLEEPING_CONTEXT_CHANGED";
        // Even before the first takeAction the hub reads no_sleeping.
        assertEquals("no_sleeping", mHost.mHub.getValue("key_sleeping_context"));
        writer.takeAction();
        assertEquals("sleeping", mHost.mHub.getValue("key_sleeping_context"));
        assertEquals("sleeping", lastBroadcast(changed).getStringExtra("key_sleeping"));
        writer.revokeAction();
        // As with the meeting writer, the hub value has an underscore and the broadcast extra does
        // not.
        assertEquals("no_sleeping", mHost.mHub.getValue("key_sleeping_context"));
        assertEquals("nosleeping", lastBroadcast(changed).getStringExtra("key_sleeping"));
        assertTrue(writer.deActive());
    }

    @Test
    public void musicControllerSendsThePostedFlicksCommandToThePlayingMusicApp() throws Exception {
        ActionBase music = action("MusicControllerPlugin",
                "{\"Play/Pause\":\"UpFlick\",\"Next\":\"RightFlick\",\"Previous\":\"LeftFlick\",\"Check Box\":1}");
        // Right flick is bound to Next in the param, so this gesture becomes the command next.
        post("aware/gesture-flick", "gesture_flick_rightflick");
        music.takeAction();
        assertEquals("next", lastBroadcast("com.android.music.musicservicecommand").getStringExtra("command"));
        // The command comes with a 200 ms vibration.
        assertEquals(200, vibrated());
    }

    @Test
    public void notificationReminderOpensTheReminderDialog() throws Exception {
        action("NotificationReminderPlugin", "{\"version-key\":1,\"Ringer-state\":\"Silent\",\"Vibrate-state\":0,"
                + "\"Notification-name\":\"Meds\",\"Notification-content\":\"Take pills\","
                + "\"Notification-showpopup\":true}").takeAction();
        // Device.open turns the started intent into a live activity so that its views can be read.
        Activity dialog = mDevice.open(shadowOf(mApp).getNextStartedActivity());
        assertTrue(dialog instanceof ReminderDialog);
        assertEquals("Take pills", ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        Notification posted = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Meds", posted.extras.getString(Notification.EXTRA_TITLE));
        // This reminder vibrates for 3000 ms.
        assertEquals(3000, vibrated());
    }

    @Test
    public void phoneControllerMutesTheRingingCallUntilItEnds() throws Exception {
        ActionBase phone = action("PhoneControllerPlugin", "{\"key-version\":1,\"key-phone-control\":1}");
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // The call is ringing before takeAction, so the action finds it and silences the ringer.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        phone.takeAction();
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());
        // The ringer comes back to normal with no revokeAction, only because the call went idle.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        assertTrue(phone.deActive());
    }

    @Test
    public void ringerAlertSetsTheRingerAndVolumesThenRestoresThem() throws Exception {
        // Music starts at 5 so that the revoke can be seen to restore the earlier volume, not a
        // default.
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActionBase ringer = action("RingerAlertPlugin", "{\"silent-state\":0,\"version-key\":1,\"ringer-mode\":1,"
                + "\"vibrate-ring\":\"true\",\"ringtone-notification\":50,\"media-volumes\":0,\"alarm-volumes\":100}");
        ringer.takeAction();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, mAudio.getRingerMode());
        assertEquals(0, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(mAudio.getStreamMaxVolume(AudioManager.STREAM_ALARM), mAudio.getStreamVolume(AudioManager.STREAM_ALARM));
        ringer.revokeAction();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        // The revoke restores both the ringer mode and the saved music volume of 5.
        assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void smsSenderSendsTheTextBackToThePostedSender() throws Exception {
        // key-should-send-back is true, so the text goes to the sender of the last received SMS
        // rather than to the configured number.
        ActionBase sms = action("SMSSenderPlugin", "{\"key-contacts-numbers\":[\"5550100\"],\"key-content\":\"On my way\","
                + "\"key-contacts-to-show\":\"Alice\",\"key-should-send-back\":true}");
        // The sender comes from SmsPlugin's own posts, beside its text, when an SMS arrives.
        PluginBase from = DeviceConditionPluginsTest.plugin(mHost, "SmsPlugin", "{\"key-version\":0,\"key-keywords\":\"\","
                + "\"key-isAll\":true,\"key-is-from-vip\":false,\"key-is-not-from-vip\":false}");
        assertTrue(from.active());
        // A 3GPP-format message whose originating address is what the send-back uses.
        mApp.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {DeviceConditionPluginsTest.bytes(DeviceConditionPluginsTest.PDU)}));
        Host.idle();
        sms.takeAction();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The destination is the address parsed from the PDU, not the configured contact number.
        assertEquals("+31641600986", sent.getDestinationAddress());
        assertEquals("On my way", sent.getText());
        assertTrue(sms.deActive());
    }

    @Test
    public void silentModeSetsThenRestoresTheRingerMode() throws Exception {
        ActionBase silent = action("SilentModePlugin", "{\"version-key\":1,\"silent-state\":1}");
        silent.takeAction();
        // silent-state 1 ends in vibrate, not in silent.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, mAudio.getRingerMode());
        silent.revokeAction();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
    }

    @Test
    public void speakerControllerTurnsTheSpeakerOnFaceUpAndOffOnceIdle() throws Exception {
        ActionBase speaker = action("SpeakerControllerPlugin", "{\"version-key\":1,\"mode-key\":\"auto\"}");
        // The face-up terminal state posted first is what takeAction acts on.
        post("aware/terminal", "terminal_type_face_up");
        speaker.takeAction();
        assertTrue(mAudio.isSpeakerphoneOn());
        // The idle phone state is posted before the revoke.
        post("aware/aware-phone-state", "aware_phone_state_idle");
        speaker.revokeAction();
        assertFalse(mAudio.isSpeakerphoneOn());
    }

    @Test
    public void ttsSpeaksThePostedText() throws Exception {
        // The speech value get_text_from_source makes the action speak the text posted under
        // aware/tts-text instead of a fixed string.
        ActionBase tts = action("TTSPlugin", "{\"version\":1,\"language\":\"US\",\"speech\":\"get_text_from_source\"}");
        // Marks the engine ready before the post, so that the text is spoken when the action is
        // taken.
        Device.speechReady();
        post("aware/tts-text", "5 5 5 0 1 0 0");
        tts.takeAction();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Arrays.asList("5 5 5 0 1 0 0"), shadowOf(engine).getSpokenTextList());
        assertTrue(tts.deActive());
        // deActive shuts the speech engine down as well.
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void unlockerOpensTheUnlockScreenOverTheKeyguard() throws Exception {
        // Restricted input mode makes the keyguard report itself as locked.
        shadowOf((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        action("UnlockerPlugin", "{\"key-version\":0,\"key-should-vibrate\":true}").takeAction();
        Activity screen = mDevice.open(shadowOf(mApp).getNextStartedActivity());
        assertTrue(screen instanceof UnlockerPluginConfigureActivity.UnlockerActivity);
        // The unlock screen's window carries FLAG_DISMISS_KEYGUARD, which is how it shows over the
        // keyguard.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        assertEquals(200, vibrated());
    }

    @Test
    public void vibrateVibratesForTheConfiguredSeconds() throws Exception {
        action("VibratePlugin", "{\"vibrate_sec\":1.5}").takeAction();
        // 1.5 seconds becomes 1500 ms.
        assertEquals(1500, vibrated());
    }

    @Test
    public void wallpaperShowsTheChosenImageThenRestoresThePrevious() throws Exception {
        ShadowWallpaperManager wallpapers = Shadow.extract(WallpaperManager.getInstance(mApp));
        // Records the resource the current system wallpaper bitmap was made from, so the restore
        // can be compared against it.
        int before = shadowOf(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromResId();
        ActionBase wallpaper = action("WallpaperPlugin",
                "{\"version-key\":1,\"wallpaper-res-id\":" + R.drawable.wallpaper_canyon + "}");
        wallpaper.takeAction();
        assertEquals(R.drawable.wallpaper_canyon,
                shadowOf(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromResId());
        // Taken again before a revoke: the one to restore is still the wallpaper from before.
        wallpaper.takeAction();
        wallpaper.revokeAction();
        // The revoke restores the wallpaper from before the first take, not the canyon image set
        // by the second.
        assertEquals(before, shadowOf(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromResId());
        assertTrue(wallpaper.deActive());
    }

    @Test
    public void wifiTurnsOnAndConnectsToTheChosenNetworkId() throws Exception {
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the action has to turn it on.
        wifi.setWifiEnabled(false);
        // The SSID keeps its own quote marks inside the JSON string.
        action("WifiPlugin", "{\"Wi-Fi netID\":3,\"Wi-Fi SSID\":\"\\\"HomeAP\\\"\",\"Wi-Fi on/off\":1,"
                + "\"Wi-Fi check\":0}").takeAction();
        assertTrue(wifi.isWifiEnabled());
        // The plug-in connects from its own thread.
        for (int i = 0; i < 500 && shadowOf(wifi).getLastEnabledNetwork() == null; i++) {
            Thread.sleep(10);
        }
        // Network 3 was enabled with the second argument of enableNetwork set to true.
        assertEquals(Pair.create(3, true), shadowOf(wifi).getLastEnabledNetwork());
    }
}
