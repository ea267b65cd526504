package com.intel.awareness.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.android.internal.telephony.ITelephony;
import com.android.phone.PhoneInterfaceManager;
import com.google.android.music.playback.MusicPlaybackService;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.IConditionHandler;
import com.intel.awareness.AwareHub.Plugin.PluginBase;
import com.intel.awareness.AwareHub.Plugin.PluginDescriptor;
import com.intel.awareness.AwareHub.Service.AwareHubService;
import com.intel.awareness.AwareHub.Service.IAwareHubService;
import com.intel.awareness.plugin.PluginsCollector;
import com.intel.awareness.plugin.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The AwareHub host's part, under Robolectric: it starts the data looper system, makes the host's
 * service bindable, finds a plug-in through PluginsCollector, configures it through its configure
 * screen, builds it and drives it the way the host does. Its condition handler prints every call.
 */
public class Host {
    public static final String HOST_PACKAGE = "com.intel.awareness.AwareHub";
    public static final String MUSIC_PACKAGE = "com.google.android.music";
    private static final String PARAM_EXTRA = "iplugin-param-extra";

    public final Application mContext;
    public final Handler mHandler = new Handler();
    public final MusicPlaybackService mMusic = new MusicPlaybackService();
    /** The host's own service, as the plug-ins bind it. */
    public final IAwareHubService mHub;
    /** The phone service stand-in, one a process: TelephonyManager keeps the first it gets. */
    private static final PhoneInterfaceManager PHONE = new PhoneInterfaceManager();
    public final PhoneInterfaceManager mPhone = PHONE;
    public final boolean mDataLooperReady;

    /**
     * The host's condition handler: it prints each call, keeps the states and triggers, and answers
     * getData from the latest bundle each condition instance posted of each mime type: a later bundle
     * of the same instance and type replaces the earlier one, one of another type stands beside it.
     */
    public static class Handler implements IConditionHandler {
        public final List<String> mCalls = new ArrayList<String>();
        private final Map<String, Bundle> mPosted = new LinkedHashMap<String, Bundle>();

        private synchronized void record(String call) {
            System.out.println("handler: " + call);
            mCalls.add(call);
        }

        @Override
        public void handleState(int instanceID, boolean state) {
            record("handleState(" + instanceID + ", " + state + ")");
        }

        @Override
        public void handleTrigger(int instanceID) {
            record("handleTrigger(" + instanceID + ")");
        }

        @Override
        public void postData(Bundle data, int situationID, int instanceID) {
            synchronized (this) {
                mPosted.put(instanceID + " " + data.getString("key_mime_type"), data);
            }
            record("postData(" + data.getString("key_mime_type") + ", " + data.getString("key_value")
                    + ", " + situationID + ", " + instanceID + ")");
        }

        @Override
        public synchronized ArrayList<Bundle> getData(int situationID, ArrayList<String> mimeTypes) {
            ArrayList<Bundle> found = new ArrayList<Bundle>();
            for (Bundle b : mPosted.values()) {
                if (mimeTypes.contains(b.getString("key_mime_type"))) {
                    found.add(b);
                }
            }
            return found;
        }
    }

    public Host(Application context) {
        mContext = context;
        ShadowApplication app = shadowOf(context);
        // Plug-ins wait in active() for their service connection, so it is delivered at once.
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        IBinder hub = Robolectric.setupService(AwareHubService.class).onBind(null);
        mHub = IAwareHubService.Stub.asInterface(hub);
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(new ComponentName(HOST_PACKAGE, HOST_PACKAGE + ".Service.AwareHubService")),
                new ComponentName(HOST_PACKAGE, HOST_PACKAGE + ".Service.AwareHubService"), hub);
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HOST_PACKAGE + ".Service.IAwareHubService").setPackage(HOST_PACKAGE),
                new ComponentName(HOST_PACKAGE, HOST_PACKAGE + ".Service.AwareHubService"), hub);
        PackageInfo music = new PackageInfo();
        music.packageName = MUSIC_PACKAGE;
        music.versionName = "6.0.0";
        shadowOf(context.getPackageManager()).installPackage(music);
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(MUSIC_PACKAGE, MUSIC_PACKAGE + ".playback.MusicPlaybackService"),
                new ComponentName(MUSIC_PACKAGE, MUSIC_PACKAGE + ".playback.MusicPlaybackService"), mMusic);
        mPhone.mDialed.clear();
        mPhone.mCalled.clear();
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, mPhone);
        mDataLooperReady = DataLooper.init(context, DataLooper.LIB_LOADING_ASSET, DataLooper.DATA_SOURCE_AUTOMATIC);
        System.out.println("DataLooper.init: " + mDataLooperReady);
    }

    /** The descriptor whose plug-in class has this simple or full name. */
    public static PluginDescriptor find(String name) {
        for (PluginDescriptor d : new PluginsCollector().collectAllPlugins()) {
            if (d.getClassName().equals(name) || d.getClassName().endsWith("." + name)) {
                return d;
            }
        }
        throw new IllegalArgumentException("no plug-in " + name);
    }

    /** The ids the configure screens give their Add. */
    private static final int[] ADD_IDS = {R.id.add_action, R.id.add_action_airplane, R.id.action_left,
            R.id.add_condition_powerconnect, R.id.add_state_condition, R.id.add_action_speaker_controller,
            R.id.add_action_tts, R.id.add_action_timeper_tp};

    /**
     * Opens the descriptor's configure screen as the host does, taps its Add with the screen's
     * defaults and returns the "iplugin-param-extra" of its result, or null if it returned none.
     */
    public String configure(PluginDescriptor d) {
        Intent intent = new Intent().setClassName(mContext, d.getConfigureActivity());
        Activity screen = Robolectric.buildActivity(activityClass(d), intent).setup().get();
        View add = null;
        for (int i = 0; add == null && i < ADD_IDS.length; i++) {
            add = screen.findViewById(ADD_IDS[i]);
        }
        add.performClick();
        idle();
        Intent result = shadowOf(screen).getResultIntent();
        return result == null ? null : result.getStringExtra(PARAM_EXTRA);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(PluginDescriptor d) {
        try {
            return (Class<? extends Activity>) Class.forName(d.getConfigureActivity());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Builds the descriptor's plug-in class and sets what the host sets before setParam. */
    public PluginBase build(PluginDescriptor d, int instanceID, int situationID) throws Exception {
        PluginBase plugin = (PluginBase) Class.forName(d.getClassName()).getDeclaredConstructor().newInstance();
        plugin.mContext = mContext;
        plugin.mConditionHandler = mHandler;
        plugin.mInstanceID = instanceID;
        plugin.mSituationID = situationID;
        return plugin;
    }

    /** Runs what the main looper has queued: broadcasts, posted listeners, service connections. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the plug-ins' own threads deliver for ms milliseconds, running the main looper meanwhile;
     * wall-clock alarms fire as their time comes, as the alarm service fires them.
     */
    public static void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        do {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wallClock = alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC;
                if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(alarm);
                }
            }
            // Android's clock goes on with the real one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        idle();
    }
}
