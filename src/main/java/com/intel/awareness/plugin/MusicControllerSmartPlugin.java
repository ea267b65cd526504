/*
 * Maps gesture flick events from a sensor data looper to music playback commands sent through a
 * bound music service binder. takeAction cancels any pending shutdown, starts the flick looper,
 * marks the music as foreground and binds the service. Each looper payload is turned into a flick
 * name and passed to itemReceived, which matches it against the names set by setParam and toggles
 * play/pause, skips forward or goes back, with optional vibration. When music is not playing and
 * not in the foreground, a 60-second task stops the looper and unbinds. The receiver registered in
 * active() schedules that task on a stopped broadcast and cancels it on a playing one.
 */
package com.intel.awareness.plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicControllerSmartPlugin extends ActionBase {

    private final static String TAG = "MusicControllerSmartPlugin";
    private boolean mIsActive;

    /**
     * Bit flags OR-ed together in subscribeGestureFlick to request all four flick directions.
     */
    private static final int MASK_LEFTFLICK = 0x01;
    private static final int MASK_RIGHTFLICK = 0x02;
    private static final int MASK_UPFLICK = 0x04;
    private static final int MASK_DOWNFLICK = 0x08;
    private static final String MUSIC_STATE_CHANGE_ACTION = "com.android.music.playstatechanged";
    private static final String MUSIC_STATE_INTENT_ISPLAYING_KEY = "playing";
    private static final String GESTURE_FLICK_JSON_KEY = "value";
    private static final int VIBRATION_TIME = 200;// 0.2s
    private static final int OVERDUE_PERIOD = 60;// seconds

    /**
     * Set only by the service connection callback and cleared on unbind or disconnect; every
     * playback call is skipped or fails while it is null.
     */
    private IBinder mMusicService = null;
    private boolean mMusicServiceBound;
    private DataLooper mGestureFlickDataLooper = DataLooper.create("Flick");
    private String mParameter;
    private boolean mMusicIsForeGround;
    private Vibrator mVibrator;
    private MusicStateReceiver mMusicStateReceiver;
    /**
     * A single worker thread, so at most one shutdown task runs at a time.
     */
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    private FutureRunnable mFutureRunnable = new FutureRunnable();
    /**
     * Non-null means a shutdown is pending or has already run; only cancelFutureTask clears it.
     */
    private ScheduledFuture mFutureTask;

    public static final String VERSION = "version";
    private static final String MASK = "clsMask";

    public static final String CHECKBOX = "check-box";
    public static final String PLAYPAUSEFLICK = "play-pause-flick";
    public static final String NEXTFLICK = "next-flick";
    public static final String PREVIOUSFLICK = "previous-flick";
    private static final String CONTINUOUS = "continuous_flick";

    private static final int CHECKON = 1;

    private int mVibrateCheck;

    private String mPlayPauseFlick;
    private String mNextFlick;
    private String mPreviousFlick;
    public static final int PLUGIN_VERSION = 1;

    /**
     * A stopped broadcast schedules shutdown only when the plugin is not in the foreground; a
     * playing broadcast always cancels it.
     */
    class MusicStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "received music state");
            Log.d(TAG, "isForeGround: " + mMusicIsForeGround);
            boolean isPlaying = intent.getBooleanExtra(MUSIC_STATE_INTENT_ISPLAYING_KEY, false);
            if (!isPlaying && !mMusicIsForeGround) {
                Log.i(TAG, "Try to schedule future task");
                scheduleFutureTask();
            } else if (isPlaying) {
                Log.i(TAG, "Try to cancel future task");
                cancelFutureTask();
            }
        }
    }

    class FutureRunnable implements Runnable {
        @Override
        public void run() {
            // Locks the same monitor as takeAction, itemReceived and the bind methods, so shutdown
            // cannot interleave with them.
            synchronized (MusicControllerSmartPlugin.this) {
                // cancel(true) sets the interrupt flag even while this thread waits for the lock,
                // so checking after acquiring it stops a task cancelled in the meantime.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                Log.i(TAG, "FutureRunnable start running, will unscribe everything");
                unSubscribeGestureFlick();
                unBindMusicService();
            }
        }   
    }

    /**
     * Only the music state receiver is registered here; the looper and service binding start later
     * in takeAction.
     */
    public boolean active() {
        Log.i(TAG, "Active");
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        IntentFilter intentFilter = new IntentFilter(MUSIC_STATE_CHANGE_ACTION);
        mMusicStateReceiver = new MusicStateReceiver();
        mContext.registerReceiver(mMusicStateReceiver, intentFilter);
        mIsActive = true;
        return true;
    }

    public boolean deActive() {
        // Expects active() to have run first, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mMusicStateReceiver);
        mMusicStateReceiver = null;
        cancelFutureTask();
        unSubscribeGestureFlick();
        unBindMusicService();
        mVibrator = null;
        mIsActive = false;
        return true;
    }

    public String getParam() {
        return mParameter;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Expects all four keys, for example
     * {"play-pause-flick":"LeftFlick","next-flick":"RightFlick","previous-flick":"UpFlick","check-box":1}.
     * A missing or mistyped key returns false and keeps the old mParameter, though fields read
     * before the failing key keep their new values.
     */
    public boolean setParam(String parameters) {
        Log.d(TAG, "start setParam(): " + parameters);
        try {
            JSONObject paramsAsJSON = new JSONObject(parameters);
            mPlayPauseFlick = paramsAsJSON.getString(PLAYPAUSEFLICK);
            mNextFlick = paramsAsJSON.getString(NEXTFLICK);
            mPreviousFlick = paramsAsJSON.getString(PREVIOUSFLICK);
            mVibrateCheck = paramsAsJSON.getInt(CHECKBOX);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get parameters from json string: " + parameters);
            e.printStackTrace();
            return false;
        }
        mParameter = parameters;
        Log.d(TAG, "end setParam(): true");
        return true;
    }

    /**
     * Shutdown is scheduled only when a binder is present and reports not playing; with no binder
     * nothing is scheduled.
     */
    public void revokeAction() {
        Log.d(TAG, "start revokeAction()");
        mMusicIsForeGround = false;
        if (mMusicService != null) {
            try {
                Music2Control.getMusicVersion(mContext);
                if (!Music2Control.isPlaying(mMusicService)) {
                    scheduleFutureTask();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to get music state: ");
                e.printStackTrace();
                /*
                 * if RemoteException occurs while talking to the music
                 * service, try to bind it again
                 */
                reBindMusicService();
            }
            Log.d(TAG, "end revokeAction()");
        }
    }

    /**
     * Cancelling first keeps a pending shutdown from undoing the subscription and binding made
     * just after it.
     */
    public synchronized void takeAction() {
        Log.d(TAG,"in takeAction()");
        cancelFutureTask();
		subscribeGestureFlick();
        mMusicIsForeGround = true;
        bindMusicService();
        Log.d(TAG,"end takeAction(): succeed");
    }

    /*
     * ALl basic pause/start logic is inside this function.
     */
    public synchronized void itemReceived(String item) {
        Log.d(TAG, "start itemReceived()");
        try {
            Log.d(TAG, "received json string: " + item);
            JSONObject postedJson = new JSONObject(item);
            // Flick names from onData are compared by exact string equality after trimming. A name
            // that matches none of the three settings is ignored. If two settings hold the same
            // name, the play/pause branch wins over next, and next wins over previous.
            String newGestureFlick = postedJson.getString(GESTURE_FLICK_JSON_KEY).trim();
            if (mMusicService == null) {
                Log.e(TAG, "Flicking while music service is not connected!");
            } else {
            	Music2Control.getMusicVersion(mContext);
                if (newGestureFlick.equals(mPlayPauseFlick)) {
                    if (Music2Control.isPlaying(mMusicService)) {                        
                        Music2Control.pause(mMusicService);
                    } else { 
						Music2Control.play(mMusicService);
                    }
                    handleVibrating();
                } else if (newGestureFlick.equals(mNextFlick)) {
                    Music2Control.next(mMusicService); 
                    handleVibrating();
                } else if (newGestureFlick.equals(mPreviousFlick)) {
                    Music2Control.previous(mMusicService); 
                    handleVibrating();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get value from json:");
            e.printStackTrace();
            Log.d(TAG, "end itemReceived(): failed");
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to communicate with music: ");
            e.printStackTrace();
            // A failed remote call is treated as a broken binding and triggers a fresh bind.
            reBindMusicService();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public String getDescription() {
        return "Control music with gesture flick";
    }

    ServiceConnection mMediaServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound flag is left set, so a later unBindMusicService still releases the
            // binding.
            mMusicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                Log.i(TAG, "onServiceConnected " + name.toString());
                mMusicService = service;
            } else {
                Log.i(TAG, "Fucked");
            }
        }
    };

    /**
     * Unbinding first clears mMusicService; without it bindMusicService would see a non-null
     * binder and skip the new bind.
     */
    private void reBindMusicService() {
    	Log.i(TAG, "rebind music service");
        unBindMusicService();
        bindMusicService();
    }

    /**
     * The flag is set when the bind request succeeds, but the binder arrives later in
     * onServiceConnected, so itemReceived in between sees a null service.
     */
    private synchronized void bindMusicService() {
        if (mMusicService == null) {
            Intent intent = Music2Control.createIntent();
            if (!mContext.bindService(intent, mMediaServiceConnection, Context.BIND_AUTO_CREATE)) {
                Log.e(TAG, "Failed to bind service");
            } else {
                mMusicServiceBound = true;
            }
        }
    }

    private synchronized void unBindMusicService() {
        // Unbinding happens whenever a bind request is outstanding.
        if (mMusicServiceBound) {
            mContext.unbindService(mMediaServiceConnection);
            mMusicServiceBound = false;
            // Android does not call onServiceDisconnected after an explicit unbind, so the binder
            // is cleared here.
            mMusicService = null;
        }
    }

    private boolean subscribeGestureFlick() {
        // 0x08 | 0x04 | 0x01 | 0x02 gives 15, so options becomes
        // {"continuous_flick":1,"clsMask":15}.
        int mask = MASK_DOWNFLICK | MASK_UPFLICK | MASK_LEFTFLICK | MASK_RIGHTFLICK;
        boolean ret = true;
        String options = "{\"" + CONTINUOUS + "\":" + CHECKON + ",\"" + MASK + "\":"
                + String.valueOf(mask) + "}";
		Log.i(TAG, "********************** ::"+options);
        try {
            // Any exception from starting the looper is caught and reported only through the false
            // return.
            mGestureFlickDataLooper.start(mContext, mCallback, options);
        } catch (Exception ex) {
			Log.i(TAG, "Satrt data looper failed");
            ret = false;
        }
        return ret;
    }

    private boolean unSubscribeGestureFlick() {
        boolean ret = true;
        // Returns true without checking whether the looper stopped.
        mGestureFlickDataLooper.stop();
        return ret;
    }

    /*
     * Schedules a 60s future task that unsubscribes flick and unbinds the
     * music service. If already scheduled, do nothing.
     */
    private void scheduleFutureTask() {
        if (mFutureTask == null) {
            Log.i(TAG, "Scheduled future task");
            // The reused runnable runs once after OVERDUE_PERIOD seconds unless cancelled first.
            mFutureTask = mScheduledThreadPoolExecutor.schedule(mFutureRunnable,
                    OVERDUE_PERIOD, TimeUnit.SECONDS);
        }
    }

    private void cancelFutureTask() {
        if (mFutureTask != null) {
            Log.i(TAG, "Cancelled future task");
            // Passing true interrupts the runnable if it has already started, which FutureRunnable
            // checks before unsubscribing.
            mFutureTask.cancel(true);
            mFutureTask = null;
        }
    }

    private void handleVibrating() {
        // Vibrates only when the check-box setting is exactly 1, for VIBRATION_TIME milliseconds;
        // mVibrator is set in active() and cleared in deActive().
        if (mVibrateCheck == CHECKON) {
            mVibrator.vibrate(VIBRATION_TIME);
        }
    }

    private IDataLooper.Callback mCallback = new IDataLooper.Callback() {
        @Override
        public void onStarted(IDataLooper looper) throws Exception {
        }

        @Override
        public void onStopped(IDataLooper looper) throws Exception {
        }

        @Override
        public void onError(IDataLooper looper, String error) throws Exception {
        }

        @Override
        public void onData(IDataLooper looper, String payload) throws Exception {
            Log.i(TAG, payload);
            JsonParser parser = new JsonParser();
            JsonObject jdata = parser.parse(payload).getAsJsonObject();
            // The payload must hold value.flick as an integer used to index svals, for example 2
            // becomes "RightFlick"; an index above 6 or below 0 throws from this callback.
            int ival = jdata.get("value").getAsJsonObject().get("flick").getAsInt();
            String svals[] = { "NoFlick", "LeftFlick", "RightFlick", "UpFlick", "DownFlick",
                    "LeftFlickTwice", "RightFlickTwice" };
            jdata.remove("value");
            // Replaces the numeric value with its name so itemReceived can compare it with the
            // configured flick strings.
            jdata.add("value", new JsonPrimitive(svals[ival]));
            itemReceived(jdata.toString());
        }

    };

}
