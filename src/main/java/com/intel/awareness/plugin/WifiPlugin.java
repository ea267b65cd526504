/*
 * Action that turns Wi-Fi on or off and can switch to one saved network, set up through a JSON
 * parameter with four keys. setParam fills the on/off flag, the network choice, the network id and
 * the SSID. Depending on these, takeAction enables Wi-Fi, or enables it and after a 1.5-second
 * pause starts MThread to connect, or disables it. active and deActive only toggle a flag, and
 * revokeAction does nothing.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiPlugin extends ActionBase {
    private static final String TAG = "WifiPlugin";
    private boolean mIsActive = false;
    private WifiManager mWifiManager = null;
    private String mParam = null;
    private String mWIFISSID = null;
    /**
     * Id of a configured network, passed to enableNetwork by MThread.
     */
    private int mNetworkID = 0;
    /**
     * CHECKON (1) turns Wi-Fi on and CHECKOFF (0) turns it off. Any other value makes takeAction
     * do nothing and getDescription return null.
     */
    private int mWifioo = 0;
    /**
     * The screen's network choice: WRONG (-1) means only enable Wi-Fi; any other value also connects
     * to mNetworkID.
     */
    private int mCheck = 0;
    public static final String MWIFIOOID = "Wi-Fi on/off";
    public static final String MWIFICHECK = "Wi-Fi check";
    public static final String MWIFINETID = "Wi-Fi netID";
    public static final String MWIFISSID = "Wi-Fi SSID";
    private static final int WRONG = -1;
    private static final int CHECKON = 1;
    private static final int CHECKOFF = 0;
    private static final long SLEEPTIME = 1500;
    
    public final static int PLUGIN_VERSION = 2;

    public boolean active() {
        mIsActive = true;
        return true;
    }

    public boolean deActive() {
        mIsActive = false;
        return true;
    }

    public String getParam() {
        return mParam;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public String getDescription() {
        String mWIFIDescription = null;
        // Example: on with SSID "Home" gives "Link to Home", and off gives "Link to NULL".
        if (mWifioo == CHECKON) {
            mWIFIDescription = "Link to " + mWIFISSID;
        } else if (mWifioo == CHECKOFF) {
            mWIFIDescription = "Link to NULL";
        }
        return mWIFIDescription;
    }

    public boolean setParam(String param) {
        boolean resultSetParam = false;
        if (param != null && !param.isEmpty()) {
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(param);
                // Keys are read in this order, so a missing later key throws after the earlier
                // fields were already overwritten. mParam and the true result are set only when
                // all four are read.
                mWifioo = jobj.getInt(MWIFIOOID);
                mCheck = jobj.getInt(MWIFICHECK);
                mNetworkID = jobj.getInt(MWIFINETID);
                mWIFISSID = jobj.getString(MWIFISSID);
                Log.i(TAG, "Wifi link to " + mNetworkID);
                mParam = param;
                resultSetParam = true;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON Exception " + e.getMessage());
            }
        }
        return resultSetParam;
    }

    public void revokeAction() {
        // do nothing
    }

    public void takeAction() {
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // With CHECKON, WRONG in mCheck only enables Wi-Fi, and any other value also connects to
        // mNetworkID.
        if  (mWifioo == CHECKON && mCheck == WRONG) {
            mWifiManager.setWifiEnabled(true);
        } else if (mWifioo == CHECKON && mCheck != WRONG) {
            mWifiManager.setWifiEnabled(true);
            try {
                // The pause blocks the thread that called takeAction for 1.5 seconds before
                // MThread starts.
                Thread.sleep(SLEEPTIME); //make enabling available
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The connection step runs on its own thread because it waits for Wi-Fi to report its
            // networks.
            MThread mThread = new MThread();
            mThread.start();
        } else if (mWifioo == CHECKOFF) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    //Separated thread for making valid enabling
    class MThread extends Thread {
        @Override
        public void run() {
            // Loops until getConfiguredNetworks returns a non-null list. Only after that are
            // disconnect and enableNetwork called.
            while(mWifiManager.getConfiguredNetworks() == null) {
                Log.i(TAG, "Waiting");
            }
            mWifiManager.disconnect();
            // Passing true connects to mNetworkID and disables the other configured networks.
            mWifiManager.enableNetwork(mNetworkID, true);
        }
    }
}
