package com.intel.awareness.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.android.phone.SentSms;
import com.android.phone.SmsService;
import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device the action plug-ins act on, under Robolectric: what a phone in use holds and answers
 * by itself (a wallpaper, a playing music app, a speech engine that reports ready, a meeting in its
 * calendar), the screens the system opens for started intents, and a print of what the plug-ins
 * changed.
 */
public class Device {
    private final Application mContext;
    private int mBroadcastsSeen = 0;

    /**
     * A phone in use: it shows a wallpaper, its music app plays, its speech engine speaks US English,
     * it sends SMS and its calendar holds a meeting from a minute ago to an hour ahead.
     */
    public Device(Application context) throws Exception {
        mContext = context;
        WallpaperManager.getInstance(context).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
        music.service = new ComponentName("com.android.music", "com.android.music.MediaPlaybackService");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(music));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues meeting = new ContentValues();
        meeting.put(CalendarContract.CalendarAlerts.EVENT_ID, 1);
        meeting.put(CalendarContract.CalendarAlerts.BEGIN, System.currentTimeMillis() - 60000);
        meeting.put(CalendarContract.CalendarAlerts.END, System.currentTimeMillis() + 3600000);
        context.getContentResolver().insert(CalendarContract.CalendarAlerts.CONTENT_URI, meeting);
    }

    /** The speech engine reports ready to the last TextToSpeech made, as it does once it is bound. */
    public static void speechReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /** Opens the screen the system resolves for a started intent; null if none resolves. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent started) throws ClassNotFoundException {
        ResolveInfo info = mContext.getPackageManager().resolveActivity(started, 0);
        if (info == null) {
            return null;
        }
        Class<?> screen = Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity((Class<? extends Activity>) screen, started).setup().get();
    }

    /**
     * Prints what changed through Android since the last print: the broadcasts sent, the screens
     * started (and opens them), then the settings the action plug-ins change, the notifications
     * posted and what the host's music and phone stand-ins were asked.
     */
    public void print(Host host) throws ClassNotFoundException {
        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        for (; mBroadcastsSeen < sent.size(); mBroadcastsSeen++) {
            Intent broadcast = sent.get(mBroadcastsSeen);
            System.out.println("device: broadcast " + broadcast.getAction() + " " + broadcast.getExtras());
        }
        for (Intent started; (started = shadowOf(mContext).getNextStartedActivity()) != null; ) {
            Activity screen = open(started);
            System.out.println("device: started " + started + " " + started.getExtras() + ", opened "
                    + (screen == null ? "nothing" : screen.getClass().getName()));
        }
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(mContext));
        Bitmap shown = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
        SentSms sms = Shadow.extract(SmsManager.getDefault());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        for (Notification posted : shadowOf((NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("device: notification " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("device: ringer mode " + audio.getRingerMode()
                + ", volumes ring " + audio.getStreamVolume(AudioManager.STREAM_RING)
                + " music " + audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                + " alarm " + audio.getStreamVolume(AudioManager.STREAM_ALARM)
                + ", speakerphone " + audio.isSpeakerphoneOn()
                + ", airplane mode " + Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0)
                + ", wifi " + wifi.isWifiEnabled() + " (enabled network " + shadowOf(wifi).getLastEnabledNetwork() + ")"
                + ", bluetooth " + BluetoothAdapter.getDefaultAdapter().isEnabled()
                + ", vibrated " + shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE))
                        .getMilliseconds() + " ms"
                + ", wallpaper from resource " + (shown == null ? "none" : shadowOf(shown).getCreatedFromResId())
                + ", SMS sent " + sms.mSent
                + ", spoken " + (tts == null ? "[]" : shadowOf(tts).getSpokenTextList())
                + ", music codes " + host.mMusic.mCodes
                + ", dialled " + host.mPhone.mDialed + ", called " + host.mPhone.mCalled);
    }
}
