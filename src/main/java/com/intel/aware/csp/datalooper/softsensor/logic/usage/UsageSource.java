/*
 * Turns scene changes into periodic usage update triggers. activateContext starts a SceneSource
 * whose updates reach ItemListener, prepares the usage table and a background handler thread, and
 * registers AlarmReceiver for a private alarm action. Each parsed scene change, and each alarm
 * after 30 minutes without a change, posts a SceneTriggerThread carrying the previous scene onto
 * that handler thread and re-arms the alarm. MyHandler relays message code 0 to the caller's
 * callback as a fixed update string. deactivateContext undoes only the steps recorded as done.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.intel.aware.csp.datalooper.softsensor.DataLooper;
import com.intel.aware.csp.datalooper.softsensor.logic.ISource;
import com.intel.aware.csp.datalooper.softsensor.logic.scene.SceneSource;
import com.intel.aware.csp.historical.api.Historical;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageSource implements ISource {
  private static final String TAG = "UsageJavaSource";
  private DataLooper.Callback mCallBack = null;

  private static final String KEY_SCENE = "scene";
  private static final String SEND_RESULT = "{\"update\":0}";
  private static final String ALARM_ACTION = "USAGE_PERIOD_ALARM";

  private static final String MY_HANDLE_THREAD = "myHandleThread";

  /**
   * Held by activateContext around setup and receiver registration; no other method in this class
   * takes it.
   */
  private Object mSceneLock = new Object();
  private ISource mISource = null;

  private ItemListener mListener = new ItemListener();
  private Historical mHistorical = null;
  private HistoricDataQuery mHistoricQuery = null;

  private PendingIntent mPendingIntent;

  private AlarmReceiver mAlarmReceiver = null;
  /**
   * mPreScene is the scene handed to the next SceneTriggerThread: after a change from A to B the
   * trigger gets A and mPreScene becomes B, so a later alarm trigger gets B.
   */
  private String mPreScene = null;
  private String mCurScene = null;

  private HandlerThread mHandleThread = null;
  private MyHandler mHandler = null;

  private Context mContext = null;

  /**
   * These flags record which resources activateContext actually acquired, so deactivateContext
   * releases only those.
   */
  private boolean mAddSceneObserverResult = false;
  private boolean mAlarmReceiveFlag = false;

  /**
   * Accepts any option string; activateContext has already rejected null before calling this.
   */
  private boolean parseOption(String sOption){
    return true;
  }

  private void cancelAlarm() {
    Log.d(TAG, "before cancel Alarm");
    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    // There is nothing to cancel before the first setAlarm or after a previous cancel, and
    // clearing the field makes a repeated call do nothing.
    if (am != null && mPendingIntent != null) {
      am.cancel(mPendingIntent);
      mPendingIntent = null;
    }
  }

  private void setAlarm() {
    Log.d(TAG, "before set Alarm");
    Intent intent = new Intent(ALARM_ACTION);
    // A fixed action with request code 1 gives a matching PendingIntent each time, so cancelAlarm
    // cancels the alarm set here.
    mPendingIntent = PendingIntent.getBroadcast(mContext, 1,
                                         intent, 0);
    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    // One-shot alarm 1000*60*30 = 1,800,000 ms (30 minutes) from now on the elapsed-realtime
    // clock, which does not wake the device; AlarmReceiver re-arms it each time it fires.
    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * 60 * 30, mPendingIntent);
  }

  /**
   * Returns the value of the scene key, e.g. {"scene":"x"} gives x; malformed JSON or a missing
   * key yields null, which ItemListener ignores.
   */
  private String parseReceivedData(String sData) {
    String sScene = null;
    try {
      JSONObject tmpJsonObject = new JSONObject(sData);
      sScene = tmpJsonObject.getString(KEY_SCENE);
      Log.d(TAG, "in parse receved data " + sScene);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "can't parse received data");
    }
    return sScene;
  }

  private boolean initialSceneAndDataBase() {
    if (mHistoricQuery == null) {
      mHistoricQuery = new HistoricDataQuery(mHistorical);
    }

    // The usage table must exist before any trigger runs, so setup stops here if it can't be
    // created.
    if (!mHistoricQuery.creatUsageTable()) {
      Log.e(TAG, "Can't create browser history table");
      return false;
    }

    mHandleThread = new HandlerThread(MY_HANDLE_THREAD);
    if (mHandleThread == null) {
      Log.e(TAG, "create handle thread failed");
      return false;
    }

    mHandleThread.start();
    // getLooper blocks until the started thread has its looper, so the handler can be built right
    // away.
    Looper looper = mHandleThread.getLooper();
    if (looper == null) {
      Log.e(TAG, "get handle looper failed");
      return false;
    }
    mHandler = new MyHandler(looper);

    // The scene observer is added only after mHandler exists, because ItemListener posts to
    // mHandler on each update; on failure the handler thread is stopped again.
    if (mISource != null) {
      String option = "";
      mAddSceneObserverResult = mISource.activateContext(mContext, mListener, option);
      if (!mAddSceneObserverResult) {
        mAddSceneObserverResult = false;
        mHandleThread.quit();
        Log.e(TAG, "Failed to add scene observer!");
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean activateContext(Context context, DataLooper.Callback cb, String optionsStr) {
    if (context == null) {
      Log.e(TAG, "Context is null");
      return false;
    }
    mContext = context;

    mHistorical = Historical.getInstance(mContext);

    mISource = new SceneSource();

    if (cb == null) {
      Log.e(TAG, "Callback is null");
      return false;
    }
    mCallBack = cb;

    if (optionsStr == null) {
      Log.e(TAG, "Option string is null");
      return false;
    }
    if (!parseOption(optionsStr)) {
      Log.e(TAG, "parse option failed");
      return false;
    }

    synchronized (mSceneLock) {
      boolean ret = initialSceneAndDataBase();
      if (!ret) {
        Log.e(TAG, "initial scene and data base failed");
        return false;
      }

      // The alarm receiver is registered only after setup succeeds, since AlarmReceiver posts to
      // mHandler and reads mHistoricQuery.
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(ALARM_ACTION);
      mAlarmReceiver = new AlarmReceiver();
      mContext.registerReceiver(mAlarmReceiver, intentFilter);
      mAlarmReceiveFlag = true;
    }

    return true;
  }

  @Override
  public boolean deactivateContext() {
    if (mAlarmReceiveFlag) {
      mContext.unregisterReceiver(mAlarmReceiver);
    }
    if (mAddSceneObserverResult) {
      mISource.deactivateContext();
    }
    // A non-null handler thread means setup got past thread creation; the pending alarm is
    // cancelled along with it.
    if (mHandleThread != null) {
      cancelAlarm();
      mHandleThread.quit();
    }
    return true;
  }

  public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "Receive the every one half hour alert ");
      // With no scene change since the last update, mPreScene already equals mCurScene, so this
      // trigger carries the current scene.
      SceneTriggerThread thread = new SceneTriggerThread(mPreScene, mContext, mHistoricQuery, mHandler);
      mHandler.post(thread);
      mPreScene = mCurScene;
      setAlarm();
    }
  }

  private class ItemListener implements DataLooper.Callback {
    @Override
    public void onData(String sData) throws Exception {
      Log.d(TAG, sData);
      Log.d(TAG, "" + "current scene " + mCurScene);

      String sScene = parseReceivedData(sData);
      if (sScene != null) {
        // Cancelling first restarts the 30-minute countdown from this change, so the alarm fires
        // only after 30 minutes without a new scene.
        cancelAlarm();
        mCurScene = sScene;

        SceneTriggerThread thread = new SceneTriggerThread(mPreScene, mContext, mHistoricQuery, mHandler);
        mHandler.post(thread);
        mPreScene = mCurScene;

        setAlarm();
      }
    }

    @Override
    public void onError(String sError) throws Exception {

    }
  }

  public class MyHandler extends Handler {
    public MyHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      Log.d("MyHandler", "handleMessage");

      // Only code 0 is handled; other codes are ignored.
      switch (msg.what) {
        case 0:
          try {
            mCallBack.onData(SEND_RESULT);
          } catch (Exception e) {
            e.printStackTrace();
          }
          super.handleMessage(msg);
      }
    }
  }
}
