/*
 * Reports Wi-Fi connection data as JSON strings through the caller's callback, in one of two modes
 * chosen by the options' operator key. In event mode a WifiReceiver registered for connectivity
 * broadcasts sends the connected status, with MAC and SSID when connected over Wi-Fi, on each
 * broadcast until deactivateContext. In state mode a StateThread runs one query (connected,
 * remembered or scanlist) and sends one result or the error string. For a scan, the thread and a
 * second WifiReceiver hand off through the mIsScanEnd flag under the SCAN_SIGNAL monitor.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.wifissid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.intel.aware.csp.datalooper.softsensor.DataLooper;
import com.intel.aware.csp.datalooper.softsensor.logic.ISource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifissidSource implements ISource {

  private static final String TAG = "WifissidJavaSource";

  /**
   * In milliseconds: the wait for Wi-Fi to switch on and the wait for scan results each give up
   * after 10,000 ms.
   */
  private static final int TIME_OUT = 10000;
  private static final int TIME_WINDOW = 10;
  /**
   * Set by a WifiReceiver when scan results arrive and cleared by StateThread after its wait; both
   * touch it only while holding SCAN_SIGNAL.
   */
  private boolean mIsScanEnd = false;

  // callback
  private WifiReceiver mReceiverWifi = null;
  private Context mContext = null;
  private DataLooper.Callback mCallBack = null;
  private boolean mWifiReceiveFlag = false;

  // parse option string key item
  private static final String QUERY_OPERATOR = "queryoperator";
  private static final String OPERATOR = "operator";
  private static final String EVENT = "event";
  private static final String STATE = "state";

  // parse query item
  private static final String CONNECTED = "connected";
  private static final String REMEMBERED = "remembered";
  private static final String SCANLIST = "scanlist";

  // output of connected and changed
  private static final String MAC = "mac";
  private static final String SSID = "ssid";

  // output of remember networks
  private static final String NETWORK_ID = "networkID";

  // output of scan networks
  private static final String LEVEL = "level";

  private static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
  /**
   * Sent in place of a result when a state query fails.
   */
  private static final String ERROR = "{\"return\":\"error\"}";
  private static final String SCAN_SIGNAL = "ScanEnd";

  private class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Scan broadcasts reach only the receiver StateThread registers for scanlist, and they just
      // wake the waiting thread.
      if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        synchronized (SCAN_SIGNAL)  {
          mIsScanEnd = true;
          SCAN_SIGNAL.notify();
        }
      } else {
        // Any other action is treated as a connectivity change: connection details come from
        // WifiManager and the connected state from the broadcast's network info extra.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          if (wifiInfo == null) {
            Log.d(TAG, "wifiInfo is null");
          } else {
            String mac = wifiInfo.getBSSID();
            String ssid = wifiInfo.getSSID();
            int networkId = wifiInfo.getNetworkId();
            try {
              JSONObject jsonItem = new JSONObject();

              NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

              if (networkInfo == null) {
                Log.e(TAG, "can't get network information");
              } else {
                // Three outcomes: connected over Wi-Fi with MAC and SSID gives mac, ssid and
                // connected true; not connected gives connected false whatever the network id;
                // connected over another network type leaves the object empty, so {} is sent.
                if (networkInfo.isConnected() == true &&
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                /* network connected as wifi */
                  if (mac == null || ssid == null) {
                    Log.d(TAG, "connect type is wifi, but mac and ssid is null");
                    // Returns without calling the callback, so this broadcast produces no data.
                    return;
                  }
                  jsonItem.put(MAC, mac);
                  jsonItem.put(SSID, ssid);
                  jsonItem.put(CONNECTED, true);

                  Log.d(TAG, jsonItem.toString());
                } else if (networkInfo.isConnected() == false && networkId == -1) {
                  Log.d(TAG, "network is not connect, networkId is -1");
                  jsonItem.put(CONNECTED, false);
                } else if (networkInfo.isConnected() == false && networkId != -1) {
                  Log.d(TAG, "network is not connect, networkId is not -1");
                  jsonItem.put(CONNECTED, false);
                }
                try {
                  Log.i(TAG, "##callback in wifi receiver " + jsonItem.toString() + "##");
                  mCallBack.onData(jsonItem.toString());
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Runs one query per instance off the caller's thread and ends with one callback carrying either
   * the JSON result or ERROR.
   */
  private class StateThread extends Thread {
    private final String mOperator;
    private WifiManager mWiFiManager;
    private static final int CHECK_WIFI_ENABLE_GAP = 10;
    /**
     * Cleared on any exception or a missing WifiManager, which switches the final callback to
     * ERROR.
     */
    private boolean mPackageFlag = true;

    public StateThread(Context context, String queryOperator) {
      mOperator = queryOperator;
      mWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Polls every 10 ms, so up to about 1,000 checks within TIME_OUT; on timeout Wi-Fi is switched
     * off again and the exception makes run report ERROR.
     */
    private void waitWifiEnabled() throws Exception {
      int waited = 0;
      while (!mWiFiManager.isWifiEnabled()) {
        if (waited >= TIME_OUT) {
          mWiFiManager.setWifiEnabled(false);
          throw new IllegalStateException("wifi can't be enabled");
        }
        sleep(CHECK_WIFI_ENABLE_GAP);
        waited += CHECK_WIFI_ENABLE_GAP;
      }
    }
    public void run() {
      JSONObject jsonItem = new JSONObject();
      if (mWiFiManager != null) {
        try {
          if (mOperator.equals(CONNECTED)) {
            WifiInfo info = mWiFiManager.getConnectionInfo();
            // Network id -1 means no configured network is current, which is reported as connected
            // false.
            if (info != null && info.getNetworkId() != -1) {
              String mac = info.getBSSID();
              String ssid = info.getSSID();
              if (mac != null && ssid != null) {
                jsonItem.put(MAC, info.getBSSID());
                jsonItem.put(SSID, info.getSSID());
                jsonItem.put(CONNECTED, true);
                Log.d(TAG, jsonItem.toString());
              } else {
                jsonItem.put(CONNECTED, false);
              }
            } else {
              jsonItem.put(CONNECTED, false);
              Log.d(TAG, jsonItem.toString());
            }
          } else if (mOperator.equals(REMEMBERED)) {
            // If Wi-Fi is off it is switched on, polled every 10 ms for up to TIME_OUT until it
            // reports enabled, and switched off again after the query.
            boolean isWifiEnabled = mWiFiManager.isWifiEnabled();
            if (!isWifiEnabled) {
              mWiFiManager.setWifiEnabled(true);
              waitWifiEnabled();
            }

            // Each remembered network becomes an object with networkID, mac and ssid; a null list
            // gives an empty array.
            List<WifiConfiguration> wifiConfigureList = mWiFiManager.getConfiguredNetworks();
            JSONArray jarray = new JSONArray();
            if (wifiConfigureList != null) {
              for (WifiConfiguration tmp : wifiConfigureList) {
                JSONObject jobj = new JSONObject();
                jobj.put(NETWORK_ID, tmp.networkId);
                jobj.put(MAC, tmp.BSSID);
                jobj.put(SSID, tmp.SSID);
                jarray.put(jobj);
              }
            }
            jsonItem.put(REMEMBERED, jarray);
            // Restores the off state only when this thread switched Wi-Fi on.
            if (!isWifiEnabled) {
              mWiFiManager.setWifiEnabled(false);
            }
          } else if (mOperator.equals(SCANLIST)) {
            boolean isWifiEnabled = mWiFiManager.isWifiEnabled();
            if (!isWifiEnabled) {
              mWiFiManager.setWifiEnabled(true);
              waitWifiEnabled();
            }
            // A dedicated receiver for scan results, unregistered at the end of this branch; it
            // shares mIsScanEnd and SCAN_SIGNAL with this thread.
            WifiReceiver wifiReceiver = new WifiReceiver();
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(wifiReceiver, filter);

            // startScan is called while holding the monitor, so the receiver cannot set the flag
            // and notify until wait releases it; if results were already signalled the wait is
            // skipped, and the flag is reset so the next scan waits again.
            synchronized (SCAN_SIGNAL) {
              mWiFiManager.startScan();
              if (!mIsScanEnd) {
                /* time out will be executed in next line and is not a exception */
                SCAN_SIGNAL.wait(TIME_OUT);
              }
              mIsScanEnd = false;
            }

            // Results are read whether the wait ended by notification or by timeout.
            List<ScanResult> mScanInfoList = mWiFiManager.getScanResults();
            List<ScanResult> sortList = null;
            if (mScanInfoList != null && mScanInfoList.size() != 0) {
              Log.d(TAG, "wifi scan list size is :" + mScanInfoList.size());
              sortList = getBetterList(mScanInfoList);
            }
            JSONArray jarray = new JSONArray();
            if (sortList != null) {
              for (ScanResult tmp : sortList) {
                JSONObject jobj = new JSONObject();
                // Each scan entry becomes an object with level and ssid.
                jobj.put(LEVEL, tmp.level);
                jobj.put(SSID, tmp.SSID);
                jarray.put(jobj);
              }
            }
            jsonItem.put(SCANLIST, jarray);

            if (!isWifiEnabled) {
              mWiFiManager.setWifiEnabled(false);
            }
            mContext.unregisterReceiver(wifiReceiver);
          }
        } catch (Exception e) {
            e.printStackTrace();
            mPackageFlag = false;
        }
      } else {
        Log.e(TAG, "failed to get WIFI_SERVICE");
        mPackageFlag = false;
      }

      if (!mPackageFlag) {
        try {
          mCallBack.onData(ERROR);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          Log.i(TAG, "callback in thread ##" + jsonItem.toString() + "##");
          mCallBack.onData(jsonItem.toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Walks the list from the last entry to the first and keeps an entry only if no kept entry has
   * the same SSID, so the output is in reverse order with one entry per SSID. Example: [A level
   * -50, B, A level -70] gives [A level -70, B]. A null or empty list returns null. Each entry is
   * checked against all kept entries.
   */
  public List<ScanResult> getBetterList(List<ScanResult> srlist) {
    List<ScanResult> sortList = null;
    if (srlist == null || srlist.size() == 0) {
      return null;
    } else {
      sortList = new ArrayList<ScanResult>();
      int len = srlist.size();
      while (--len >= 0) {
        boolean add = true;
        for (int i = 0; i < sortList.size(); i++) {
          if (sortList.get(i).SSID.equals(srlist.get(len).SSID)) {
            add = false;
            break;
          }
        }
        if (add) {
          sortList.add(srlist.get(len));
        }
      }
    }
    return sortList;
  }

  @Override
  public boolean activateContext(Context context, DataLooper.Callback cb,
                                 String optionsStr) {
    if (context == null) {
      Log.e(TAG, "Context is null");
      return false;
    }
    mContext = context;

    if (cb == null) {
      Log.e(TAG, "Callback is null");
      return false;
    }
    mCallBack = cb;

    if (optionsStr == null) {
      Log.e(TAG, "Option string is null");
      return false;
    }

    try {
      // Options are JSON, e.g. {"operator":"state","queryoperator":"scanlist"}; bad JSON or a
      // missing key throws JSONException and returns false.
      JSONObject jsonOptions = new JSONObject(optionsStr);
      String optionString = jsonOptions.getString(OPERATOR);
      Log.i(TAG, "option str is " + optionString);

      // Event mode keeps mReceiverWifi registered until deactivateContext and records that in
      // mWifiReceiveFlag.
      if (optionString.equals(EVENT)) {
        mReceiverWifi = new WifiReceiver();
        IntentFilter filter = new IntentFilter(ACTION);
        mContext.registerReceiver(mReceiverWifi, filter);
        mWifiReceiveFlag = true;
      } else if (optionString.equals(STATE)) {
        String query = jsonOptions.getString(QUERY_OPERATOR);
        if (query.equals(CONNECTED) || query.equals(REMEMBERED) || query.equals(SCANLIST)) {
          StateThread st = new StateThread(mContext, query);
          st.start();

        } else {
          Log.e(TAG, "not support query operator" + query);
          return false;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "can't parse options");
      return false;
    }

    // An operator other than event or state registers nothing and still returns true.
    return true;
  }

  @Override
  public boolean deactivateContext() {
    Log.e(TAG, "deactivateContext" );
    // Only the event-mode receiver is released here; a StateThread registers and unregisters its
    // own scan receiver. Clearing the flag first makes a second call do nothing.
    if (mWifiReceiveFlag) {
      mWifiReceiveFlag = false;
      mContext.unregisterReceiver(mReceiverWifi);
    }
    return true;
  }
}
