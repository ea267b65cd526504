/*
 * Turns Wi-Fi scan results into a named scene by matching scanned SSIDs against scene rules read
 * from a Historical data store. Each scene change is reported to the caller's callback as
 * {"scene": name}. Wi-Fi listeners, the rule-table observer and scan replies all enqueue tagged
 * items on mItemDeque, and a single ReadItemThread drains them, so scene matching runs only on
 * that thread. A one-shot alarm, re-armed on each delivery, starts a scan thread that blocks on
 * mWifiQueryDataLock until the item thread hands over the scan reply. activateContext sets the
 * context, callback, data set id and alarm before any scan or reload can happen; deactivateContext
 * stops the item thread and unregisters everything, and a later activation restarts it.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.scene;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.intel.aware.csp.datalooper.softsensor.DataLooper;
import com.intel.aware.csp.datalooper.softsensor.logic.ISource;
import com.intel.aware.csp.datalooper.softsensor.logic.wifissid.WifissidSource;
import com.intel.aware.csp.historical.api.CFException;
import com.intel.aware.csp.historical.api.DataStoreTuple;
import com.intel.aware.csp.historical.api.Historical;
import com.intel.aware.csp.historical.api.ItemList;
import com.intel.aware.csp.historical.api.RecordTuple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneSource implements ISource {

  private static final String TAG = "SceneSource";

  private static final int THOUSAND = 1000;

  private static final int ALARM_TIME_1_SECONDE = 1 * THOUSAND;

  private static final String ALARM_ACTION = "SCENE_PERIOD_ALARM";

  /**
   * Last scene sent to the callback; starting as "" makes the first match count as a change.
   */
  private String mCurrScene = "";

  /**
   * Candidate scene written by isMatchSceneExisted, copied into mCurrScene only when a change is
   * reported.
   */
  private String mCurrSceneTmp = null;

  /**
   * Wall-clock seconds when the last periodic scan finished; at 0, the first Wi-Fi event after
   * activation always exceeds the 120-second gap in updateCurrSsid.
   */
  private long mLastScanTime = 0;

  /**
   * Scan period in seconds, 600 by default; parseOptions can only lower it.
   */
  private int mFrequency = 10 * 60;

  /**
   * One queued unit of work: the data set tag picks the handler in readItemEvent and the value is
   * its raw payload.
   */
  private class Item {

    private String mDataSet;

    private String mValue;

    public void setDataSet(String ds) {
      this.mDataSet = ds;
    }

    public void setValue(String v) {
      this.mValue = v;
    }

    public String getDataSet() {
      return this.mDataSet;
    }

    public String getValue() {
      return this.mValue;
    }
  }

  /**
   * Tags each Wi-Fi payload with a fixed data set name, so event and query replies can be told
   * apart on the item thread.
   */
  private class ItemListener implements DataLooper.Callback {

    private String mDataSet = null;

    public ItemListener(String ds) {
      this.mDataSet = ds;
    }

    @Override
    @SuppressLint("NewApi")
    public void onData(String data) throws Exception {
      Log.i(TAG, "item received " + data);

      // Enqueue and notify on the deque monitor the item thread waits on; this blocks while the
      // item thread is draining.
      synchronized (mItemDeque) {
        Item tmp = new Item();
        tmp.setDataSet(this.mDataSet);
        tmp.setValue(data);
        mItemDeque.addLast(tmp);
        mItemDeque.notify();
      }
    }

    /**
     * Errors from the Wi-Fi sources are dropped; nothing is queued.
     */
    @Override
    public void onError(String err) throws Exception {
    }
  }

  /**
   * Shared work queue; every access and the wait/notify handshake with ReadItemThread go through
   * its monitor.
   */
  @SuppressLint("NewApi")
  private Deque<Item> mItemDeque = new ArrayDeque<Item>();
  /**
   * Active scene rules, rebuilt by initSceneConfig; their order decides which rule wins when
   * several match.
   */
  private List<Scene> mSceneList = new ArrayList<Scene>();

  /**
   * SSIDs from the latest scan reply, replaced as a whole on each reply.
   */
  private List<String> mCurrSsid = new ArrayList<String>();

  private Context mContext = null;

  private PendingIntent mPendingIntent = null;

  /**
   * Two separate instances: this one streams Wi-Fi events, the other serves one-shot scan-list
   * queries.
   */
  private ISource mWifiEventSource = new WifissidSource();

  private ISource mWifiQuerySource = new WifissidSource();

  /**
   * Monitor for the scan handshake: queryWifiScanList waits on it until readItemEvent sets
   * mWifiQueryDataWaitFlag.
   */
  private Object mWifiQueryDataLock = new Object();

  private AlarmReceiver mAlarmReceiver = null;

  private DataLooper.Callback mCallBack = null;

  private ItemListener mWifiEventListener = new ItemListener("wifissid.event.item");

  private ItemListener mWifiQueryListener = new ItemListener("wifissid.query.item");

  /**
   * Cleared if the item thread is interrupted while waiting; activateContext fails while it is
   * false.
   */
  private boolean mThreadSuccess = false;

  public SceneSource() {
    initial();
  }

  private void initial() {
    mThreadSuccess = true;

    // Set before the thread starts, which otherwise may see it false and end at once.
    mStateFlag = true;

    ReadItemThread tmp = new ReadItemThread();

    tmp.start();
  }

  /**
   * Runs only on ReadItemThread while it holds the deque lock, so the callback below is also
   * invoked under that lock. An event item may start an early scan and a rule item reloads the
   * rules; both then re-evaluate the match against the last scan list. A query reply first
   * replaces that list and stops here if it cannot be parsed. Unknown tags are ignored.
   */
  private void readItemEvent(Item it) {
    if (it.getDataSet().equals("wifissid.event.item")) {
      Log.i(TAG, "ReadItemEvent call updateCurrSsid");
      updateCurrSsid(it.getValue());
    } else if (it.getDataSet().equals("scenerule.item")) {
      Log.i(TAG, "ReadItemEvent call updateSceneConfig");
      updateSceneConfig();
    } else if (it.getDataSet().equals("wifissid.query.item")) {
      Log.i(TAG, "ReadItemEvent call updateCurrSsidQuery");
      synchronized (mWifiQueryDataLock) {
        // Wakes the scan thread before parsing, so it can deactivate the query source even when
        // the reply is malformed.
        mWifiQueryDataWaitFlag = true;
        mWifiQueryDataLock.notifyAll();
        if (updateCurrSsidQuery(it.getValue()) == false) {
          return;
        }
      }
    } else {
      return;
    }

    // Reports only on a change; for example, with mCurrScene "home" and a new match "office",
    // {"scene":"office"} is sent and "office" becomes current.
    if (isMatchSceneExisted() == true) {
      mCurrScene = mCurrSceneTmp;

      JSONObject sendItem = new JSONObject();
      try {
        sendItem.put("scene", mCurrSceneTmp);
      } catch (JSONException e1) {
        e1.printStackTrace();
        return;
      }
      try {
        // mCallBack is set in activateContext before any source or observer that enqueues items is
        // registered.
        mCallBack.onData(sendItem.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The value is unused: a Wi-Fi event only serves as a trigger. Before activation sets mAlarmFlag
   * it does nothing. After that, if more than 120 seconds have passed since the last scan
   * finished, releaseAlarm starts a scan now instead of waiting for the alarm.
   */
  private boolean updateCurrSsid(String value) {
    if (!mAlarmFlag) {
      return false;
    } else {
      // Seconds, to match mLastScanTime; e.g. a last scan at 1000 and now 1130 gives a gap of 130,
      // so a scan starts.
      long currentTime = System.currentTimeMillis() / 1000;
      Log.d(TAG, "gap for last query is " + (currentTime - mLastScanTime));
      if ((currentTime - mLastScanTime) > 120) {
        Log.d(TAG, "start new query");
        releaseAlarm();
      }
    }

    return true;
  }

  /**
   * A failed reload is only logged; mSceneList keeps whatever initSceneConfig built before
   * failing.
   */
  private boolean updateSceneConfig() {
    if (initSceneConfig() == false) {
      Log.e(TAG, "update Scene config failed, stop update");
      return false;
    } else {
      return true;
    }
  }

  /**
   * Expects {"scanlist":[{"ssid":...},...]} and returns false on a JSONException.
   */
  private boolean updateCurrSsidQuery(String value) {
    try {
      JSONObject jvalue = new JSONObject(value);
      if (jvalue.getJSONArray("scanlist") == null) {
        // reject
        return false;
      }
      JSONArray jarray = jvalue.getJSONArray("scanlist");

      List<String> list = new ArrayList<String>();

      for (int i = 0; i < jarray.length(); i++) {
        JSONObject jtmp = (JSONObject) jarray.get(i);

        if (jtmp.getString("ssid") != null) {
          String ssid = jtmp.getString("ssid");
          list.add(ssid);
        }
      }
      // Swapped in only after every entry parsed, so a reply that fails to parse leaves the
      // previous scan list intact.
      mCurrSsid.clear();
      mCurrSsid.addAll(list);

      /**
       * Dump scan list
       */
      Log.i(TAG, "Wifi Scan List Dump Begin");
      for (int index = 0; index < mCurrSsid.size(); index++) {
        Log.i(TAG, index + ":" + mCurrSsid.get(index).toString());
      }
      Log.i(TAG, "Wifi Scan List Dump End");

    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Returns true when mCurrSceneTmp holds a scene to report. If either list is empty, it sets
   * "other" and returns true. Otherwise the first SSID rule whose SSID was scanned decides,
   * checked in scan order then rule order: a different name is a change, and the current name
   * means no change. With no match the result falls back to "other".
   */
  private boolean isMatchSceneExisted() {
    if (mSceneList.isEmpty()) {
      mCurrSceneTmp = "other";
    } else if (mCurrSsid.isEmpty()) {
      mCurrSceneTmp = "other";
    } else {
      // Example: rules [home:A, office:B], scan [B, A], current "home": B is checked first and
      // matches office, so the result is "office" although A was scanned too.
      for (int i = 0; i < mCurrSsid.size(); i++) {
        final String ssidName = mCurrSsid.get(i);

        Log.i(TAG, i + ":" + "Current Ssid=" + ssidName);

        /**
         * traversal scene rule list
         */
        for (int j = 0; j < mSceneList.size(); j++) {
          Scene tmp = mSceneList.get(j);

          Log.i(TAG,
              ">>>>" + j + ":rule" + " Ssid=" + tmp.getSsid() + ", Name=" + tmp.getName());
          boolean ret = false;

          // Only SSID rules can match; POI, AND, OR and undefined rules are loaded but never match
          // here.
          if (tmp.getRule() == SceneRule.SSID) {
            if (tmp.getSsid().equals(ssidName)) {
              ret = true;
            }
          }

          if (ret == true) {
            if (!tmp.getName().equals(mCurrScene)) {
              mCurrSceneTmp = tmp.getName();
              Log.i(TAG, "scene changed:" + mCurrSceneTmp);
              return true;
            } else {
              if (tmp.getName().equals(mCurrScene)) {
                return false;
              }
            }
          }
        }
      }

      if (mCurrScene == "other") {
        return false;
      } else {
        mCurrSceneTmp = "other";
        Log.i(TAG, "scene changed:" + mCurrSceneTmp);
      }
    }
    return true;
  }

  /**
   * Exact, case-sensitive comparison; any other text, e.g. "SSID", gives UNDEFINE.
   */
  private SceneRule string2SceneRule(String s) {
    if (s.equals("ssid")) {
      return SceneRule.SSID;
    }

    if (s.equals("poi")) {
      return SceneRule.POIRULE;
    }

    if (s.equals("and")) {
      return SceneRule.AND;
    }

    if (s.equals("or")) {
      return SceneRule.OR;
    }

    return SceneRule.UNDEFINE;
  }

  /**
   * Returns false when tmp is a non-POI rule whose SSID equals that of a stored rule; that stored
   * rule is removed and the caller drops tmp, so both go. Example: with three rules on SSID "A",
   * the second cancels the first, and the third is then added.
   */
  boolean notExistConflict(List<Scene> scenes, Scene tmp) {
    if (scenes == null || scenes.isEmpty()) {
      return true;
    }

    for (int i = 0; i < scenes.size(); i++) {
      Scene old = scenes.get(i);

      if ((tmp.getRule() != SceneRule.POIRULE)
          && old.getSsid().equals(tmp.getSsid())) {
        Log.e(TAG, "conflick scene, ignore both");

        scenes.remove(i);
        return false;
      }
    }

    return true;
  }

  /**
   * Clears the rules, then loads the latest active record per value_id from the data set named by
   * mHistorialDataSet. A query failure leaves list null, which counts as no rules and returns
   * true. A record that fails to parse returns false, keeping the rules read so far.
   */
  private boolean initSceneConfig() {
    mSceneList.clear();

    ItemList list = null;
    JSONArray jar;

    JSONObject jquery = new JSONObject();
    try {
      jquery.put("dataSet", mHistorialDataSet);

      JSONObject jwhere = new JSONObject();

      JSONObject jop = new JSONObject();

      jop.put("=", true);

      jwhere.put("value_active", jop);

      jquery.put("where", jwhere);

      JSONObject jlastof = new JSONObject();

      jar = new JSONArray();

      jar.put("value_id");

      jlastof.put("itemIdentifiers", jar);

      jquery.put("latestOf", jlastof);

    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    final String query = jquery.toString();

    Log.d(TAG, "The query string is " + query);

    try {
      // A CFException is only logged, leaving list null.
      list = mHistorical.getStoredData(query);
    } catch (CFException e1) {
      e1.printStackTrace();
    }

    if (list == null) {
      Log.i(TAG, "no rule found in scene rule table");
      return true;
    } else {
      for (int i = 0; i < list.count(); i++) {
        JSONObject jvalue;
        try {
          jvalue = new JSONObject(list.at(i).getValue());

          if (jvalue.getString("scene") == null) {
            mSceneList.clear();
          }

          SceneRule rule = string2SceneRule(jvalue.getString("rule"));

          Scene tmp = new Scene();
          tmp.setName(jvalue.getString("scene"));
          tmp.setRule(rule);

          /* when rule is POI, Ssid is empty*/
          if (rule != SceneRule.POIRULE) {
            // POI rules skip this block, so their SSID is never set.
            if (jvalue.getString("ssid") == null) {
              mSceneList.clear();
            }

            tmp.setSsid(jvalue.getString("ssid"));
          }

          // This call also removes the earlier rule with the same SSID.
          if (notExistConflict(mSceneList, tmp) == false) {
            Log.e(TAG, "exsit conflick scenes,igore both");
            continue;
          }

          mSceneList.add(tmp);
          Log.i(TAG, "Adding scene Rule " + i + ", Name=" + tmp.getName()
              + ", Ssid=" + tmp.getSsid() + ", Rule=" + tmp.getRule());
        } catch (JSONException e) {
          e.printStackTrace();
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Turns any change under the scene rule URI into a "scenerule.item", so the reload runs on the
   * item thread.
   */
  private class SceneRuleChangedObserver extends ContentObserver {

    public SceneRuleChangedObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      /*
       * queue a reload of the scene rules
       */
      Log.d(TAG, "DBObserver onChange");

      synchronized (mItemDeque) {
        Item tmp = new Item();
        tmp.setDataSet("scenerule.item");
        tmp.setValue("");
        mItemDeque.addLast(tmp);
        mItemDeque.notify();
      }
    }
  }

  /**
   * With a null handler, onChange is called directly on the thread that delivers the notification.
   */
  private SceneRuleChangedObserver mDBObserver = new SceneRuleChangedObserver(null);

  /**
   * Used both to look up the rule data set and as the type when creating it.
   */
  private static final String SCENE_RULE_TABLE = "Historical.Scene.Rule";

  private static final String SCENE_RULE_TABLE_AGE = "{\"max_age\":7}";

  /**
   * Keeps ReadItemThread looping; cleared under the deque lock by deactivateContext and
   * failActivate.
   */
  private boolean mStateFlag = false;
  /**
   * Set near the end of activation; until then Wi-Fi events cannot start a scan.
   */
  private boolean mAlarmFlag = false;
  /**
   * A scan thread that finds this false does nothing; set at the end of activation and cleared by
   * deactivateContext.
   */
  private boolean mPeriodicalUpdateThreadFlag = false;
  /**
   * Cleared before each query and set by the item thread when the reply arrives.
   */
  private boolean mWifiQueryDataWaitFlag = false;

  private Historical mHistorical = null;

  /**
   * Data set id read by initSceneConfig; activateContext replaces it with the id it finds or
   * creates for the rule table.
   */
  private String mHistorialDataSet = "abcde";

  /**
   * An empty option string is accepted and keeps the current period. Otherwise "frequency" is in
   * minutes, converted to seconds and accepted from 180 to 10800; it can only shorten the period.
   * Example: 5 gives 300, which replaces 600; 20 gives 1200, which is accepted but leaves 600. A
   * missing key fails.
   */
  @SuppressLint("NewApi")
  private boolean parseOptions(String options) {
    Log.d(TAG, "options to be parse is " + options);

    if (options.isEmpty() == false) {
      try {
        JSONObject jop = new JSONObject(options);
        int freq = jop.getInt("frequency");
        freq = freq * 60;
        if (freq < 3 * 60 || freq > 3 * 60 * 60) {
          Log.e(TAG, "option frequency is not belong to 180 and 10800");
          return false;
        }
        if (freq < mFrequency) {
          mFrequency = freq;
        }
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "option can't be parsed");
        return false;
      }
    }

    return true;
  }

  /**
   * time is in milliseconds from now; the alarm is one-shot, so AlarmReceiver re-arms it.
   */
  private void setAlarm(long time) {
    Log.d(TAG, "before set Alarm");

    Intent intent = new Intent(ALARM_ACTION);

    // The PendingIntent is kept so cancelAlarm can cancel the same alarm.
    mPendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, 0);

    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    /*
     * if system is sleep, will not be waken up
     */
    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + time, mPendingIntent);
  }

  /**
   * Does nothing if no alarm is pending since the last cancel.
   */
  private void cancelAlarm() {
    Log.d(TAG, "before cancel Alarm");

    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    if (am != null && mPendingIntent != null) {
      am.cancel(mPendingIntent);
      mPendingIntent = null;
    }
  }

  /**
   * Broadcasting the alarm action directly runs AlarmReceiver now, which scans and re-arms for a
   * full period.
   */
  private void releaseAlarm() {
    cancelAlarm();

    Intent intent = new Intent(ALARM_ACTION);
    /**
     * Triggers the alarm receiver at once to start a new scan query
     */
    mContext.sendBroadcast(intent);
    Log.i(TAG, "releaseAlarm : send a ALARM_ACTION");
  }

  /**
   * The alarm is one-shot. Each delivery starts a scan on its own thread, because
   * queryWifiScanList blocks. It then re-arms for mFrequency seconds.
   */
  public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      Log.d(TAG, "Receive the every one half hour alert ");

      PeriodicalUpdateThread updateThread = new PeriodicalUpdateThread();
      updateThread.start();

      // mFrequency is in seconds; 600 becomes 600000 ms.
      setAlarm(mFrequency * THOUSAND);
    }
  }

  private class PeriodicalUpdateThread extends Thread {
    @Override
    public void run() {
      if (mPeriodicalUpdateThreadFlag) {
        queryWifiScanList();
        // Stamped after the reply arrives, so updateCurrSsid measures its 120-second gap from the
        // end of the scan.
        mLastScanTime = System.currentTimeMillis() / 1000;
      }
    }
  }

  /**
   * Blocks the calling thread until readItemEvent handles a "wifissid.query.item" reply;
   * interrupts are logged and the wait continues. The query source is then deactivated.
   */
  private void queryWifiScanList() {
    // Cleared before activating, so a flag left set by an earlier reply does not end this wait at
    // once.
    mWifiQueryDataWaitFlag = false;
    if (mWifiQuerySource != null) {
      String option = "{\"operator\":\"state\",\"queryoperator\":\"scanlist\"}";
      mWifiQuerySource.activateContext(mContext, mWifiQueryListener, option);
    }

    synchronized (mWifiQueryDataLock) {
      // If the reply was handled before this thread reached the lock, the flag is already set and
      // no wait happens.
      while (!mWifiQueryDataWaitFlag) {
        try {
          mWifiQueryDataLock.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    if (!mWifiQuerySource.deactivateContext()) {
      Log.e(TAG, "deactivate wifi QuerySource fail");
    }
  }

  /**
   * Holds the mItemDeque lock for the whole drain, so producers block until every queued item has
   * been handled; items are drained after a notify wakes the wait, or at once if already queued.
   */
  class ReadItemThread extends Thread {
    @SuppressLint("NewApi")
    @Override
    public void run() {
      // Waits only when the queue is empty, so items queued before the thread took the lock are
      // drained without a notify.
      while (mStateFlag) {
        synchronized (mItemDeque) {
          try {
            if (mItemDeque.isEmpty()) {
              mItemDeque.wait();
            }
          } catch (InterruptedException e1) {
            e1.printStackTrace();
            Log.e(TAG, "start ReadItemThread fail");
            // The thread keeps running, but the next activateContext fails.
            mThreadSuccess = false;
          }

          while ((!mItemDeque.isEmpty()) && mStateFlag) {
            Log.i(TAG, "read item from deque");
            // The head is handled before removal, so the item stays queued while its handler runs.
            readItemEvent(mItemDeque.getFirst());
            mItemDeque.removeFirst();
          }
        }
      }
    }
  }

  /**
   * Ends the item thread of an activation that fails, as deactivateContext does; the next
   * activation starts it again.
   */
  private boolean failActivate() {
    synchronized (mItemDeque) {
      mStateFlag = false;
      mItemDeque.notify();
    }
    return false;
  }

  /**
   * Checks the arguments, resolves or creates the rule data set and loads the rules. It then
   * restarts the item thread if it was stopped, and registers the observer, Wi-Fi event source and
   * alarm receiver. Each failure returns through failActivate. An empty option string is allowed;
   * null is not.
   */
  @Override
  @SuppressLint("NewApi")
  public boolean activateContext(Context c, DataLooper.Callback cb, String option) {
    if (c == null) {
      Log.e(TAG, "Context is null");
      return failActivate();
    } else {
      Log.d(TAG, "Context is set");
      mContext = c;
    }

    if (cb == null) {
      Log.e(TAG, "Callback is null");
      return failActivate();
    } else {
      Log.e(TAG, "Publisher is set");
      mCallBack = cb;
    }

    if (option == null) {
      Log.e(TAG, "Option string is null");
      return failActivate();
    } else {
      Log.e(TAG, "Option is " + option);
    }

    if (!mThreadSuccess) {
      Log.e(TAG, "item process thread created faild");
      return failActivate();
    }

    if (parseOptions(option) == false) {
      Log.e(TAG, "Can not parse options");
      return failActivate();
    }

    mHistorical = mHistorical.getInstance(mContext);

    String dataSetCast = null;
    JSONArray jarray = null;

    RecordTuple tuple = new RecordTuple();

    tuple.setIdentifier(SCENE_RULE_TABLE);

    try {
      // The reply is read as {"dataSet":[ids]}; null or empty means the table is missing and is
      // created below.
      dataSetCast = mHistorical.getDataSet(tuple, null);
    } catch (CFException e2) {
      Log.e(TAG, "Get data set fail");
      e2.printStackTrace();
      return failActivate();
    }

    if (dataSetCast == null || dataSetCast.isEmpty()) {
      DataStoreTuple dstup = new DataStoreTuple();
      dstup.setType(SCENE_RULE_TABLE);
      dstup.setOptions(SCENE_RULE_TABLE_AGE);
      String value_schema =
          "{\"type\":\"object\", \"properties\":{ "
              + "\"id\":{\"description\":\"id of scene\",\"type\":\"integer\",\"required\":true},"
              + "\"scene\":{\"description\":\"name of scene\",\"type\":\"string\",\"required\":true},"
              + "\"rule\":{\"description\":\"rule\",\"type\":\"string\",\"required\":true},"
              + "\"ssid\":{\"description\":\"ssid of wifi\",\"type\":\"string\",\"required\":true},"
              + "\"pois\":{\"description\":\"info of the POIs\",\"type\":\"string\",\"required\":true},"
              + "\"active\":{\"description\":\"activate\",\"type\":\"boolean\",\"required\":true}"
              + "} }";
      dstup.setValueSchema(value_schema);
      try {
        mHistorialDataSet = mHistorical.createDataStore(dstup);
      } catch (CFException e) {
        Log.e(TAG, "Create Historical.Scene.Rulefailed");
        e.printStackTrace();
        return failActivate();
      }
    } else {
      try {
        JSONObject joverall = new JSONObject(dataSetCast);
        jarray = joverall.getJSONArray("dataSet");
        // Exactly one id is used and more than one fails; an empty array leaves mHistorialDataSet
        // unchanged.
        if (jarray.length() == 1) {
          mHistorialDataSet = jarray.get(0).toString();
        } else if (jarray.length() > 1) {
          Log.e(TAG, "More than one Historical.Scene.Rule table in the database");

          return failActivate();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "Can't get parse Historical.Scene.Rule table's dataSet");

        return failActivate();
      }
    }

    if (initSceneConfig() == false) {
      Log.e(TAG, "init Scene Config fail");
      return failActivate();
    }

    // False after deactivation or a failed activation, so a new item thread is started; on first
    // activation the constructor's thread is still running.
    if (!mStateFlag) {
      initial();
    }

    mContext.getContentResolver().registerContentObserver(
        Uri.parse("content://com.intel.aware.store.historical/Historical_Scene_Rule"), true,
        mDBObserver);

    String wifiOption = "{\"operator\":\"event\"}";
    Log.i(TAG,"mWifiEventSource.activateContext");
    // Events then arrive as "wifissid.event.item" items; the result of this call is not checked.
    mWifiEventSource.activateContext(mContext, mWifiEventListener, wifiOption);

    Log.d(TAG, "register alarm service start ");

    /*just set alarm, don't need manager it*/
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ALARM_ACTION);
    mAlarmReceiver = new AlarmReceiver();
    mContext.registerReceiver(mAlarmReceiver, intentFilter);

    // From here on, Wi-Fi events may trigger scans through updateCurrSsid.
    mAlarmFlag = true;

    // First scan about one second after activation, later ones every mFrequency seconds.
    setAlarm(ALARM_TIME_1_SECONDE);

    mPeriodicalUpdateThreadFlag = true;

    return true;
  }

  @Override
  public boolean deactivateContext() {
    // Clearing and notifying under the lock wakes a waiting item thread so it sees the flag false
    // and exits.
    synchronized (mItemDeque) {
      mStateFlag = false;
      mItemDeque.notify();
    }
    // A scan thread already waiting for a reply is not stopped by this.
    mPeriodicalUpdateThreadFlag = false;

    cancelAlarm();

    Log.i(TAG,"mWifiEventSource.DeactivateContext");
    // The receiver and observer are registered only at the end of a successful activateContext.
    mContext.unregisterReceiver(mAlarmReceiver);
    mContext.getContentResolver().unregisterContentObserver(mDBObserver);
    mWifiEventSource.deactivateContext();

    return true;
  }
}
