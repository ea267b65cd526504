/*
 * Bluetooth action plugin that, depending on its JSON param, turns the adapter on or off, or
 * cycles it and opens an RFCOMM socket to a bonded device chosen by index. setParam parses three
 * fields into mBtname, mBtoo and mBTSSID. takeAction picks one of three paths from them. The
 * connect path registers mBlueToothState, which drives the adapter through off and on and starts
 * the blocking connect on its own thread. deActive closes the socket if a connect was set up and
 * unregisters the receiver if it is still registered. Before any field is parsed, mBtoo is 0, so
 * takeAction disables the adapter.
 */
package com.intel.awareness.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothPlugin extends ActionBase {

    public final static int PLUGIN_VERSION      = 2;

    private static final String TAG = "BlueToothPlugin";
    private boolean mIsActive = false;
    private String mParam = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket mSocket = null;
    /**
     * Set to true just before the socket is created. deActive uses it to decide whether to close
     * mSocket.
     */
    private boolean mConnectState = false;
    private IntentFilter mFilter = null;
    /**
     * Tracks registration because the receiver also unregisters itself on STATE_ON, and the two
     * code paths must not unregister it twice.
     */
    private boolean mReceiverRegistered = false;
    /**
     * A zero-based index into the iteration order of the bonded-device set, read from
     * "bluetooth-number".
     */
    private int mBtname = 0;
    /**
     * Read from "bluetooth-on/off". A value equal to MBTON picks one of the enable paths, and any
     * other value disables the adapter.
     */
    private int mBtoo = 0;
    /**
     * Read from "bluetooth-ssid". It is used only as a null test in takeAction and in the
     * description; it plays no part in choosing the device.
     */
    private String mBTSSID = null;
    private BluetoothDevice mDevice1 = null;

    private static final int MBTON = 1;
    private static final String MUUID = "00001105-0000-1000-8000-00805F9B34FB";
    public static final String MBTSTATUS = "bluetooth-on/off";
    public static final String MBTNUMBER = "bluetooth-number";
    public static final String MBTSSID = "bluetooth-ssid";

    @Override
    public boolean active() {
        mIsActive = true;
        return true;
    }

    @Override
    public boolean deActive() {
        if(mConnectState){
            try {
                mSocket.close();
                mConnectState = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Skipped once the receiver has reached STATE_ON and unregistered itself.
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mBlueToothState);
            mReceiverRegistered = false;
        }
        mIsActive = false;
        return true;
    }

    @Override
    public String getDescription() {
        String mBlueToothDescription;
        // String concatenation gives "Pairing Device null" while mBTSSID is null.
        mBlueToothDescription = "Pairing Device " + mBTSSID;
        return mBlueToothDescription;
    }

    @Override
    public String getParam() {
        return mParam;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean setParam(String param) {
        boolean result = false;
        // Null or empty input is rejected without changing any state.
        if (param == null || param.isEmpty())
            return result;
        // The raw string is stored before parsing, so getParam returns it even when the parse
        // fails and false is returned.
        mParam = new String(param);
        try {
            JSONObject mParseJson = new JSONObject(mParam);
            // Fields are assigned in order, and a missing key throws. For example,
            // {"bluetooth-number":1,"bluetooth-on/off":1} sets mBtname and mBtoo, then fails on
            // the ssid and leaves mBTSSID as it was. If mBTSSID was still null, takeAction then
            // takes its first branch.
            mBtname = mParseJson.getInt(MBTNUMBER);
            mBtoo = mParseJson.getInt(MBTSTATUS);
            mBTSSID = mParseJson.getString(MBTSSID);
            Log.i(TAG, "Bluetooth link to "+mBtname);
            result = true;
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void takeAction() {
        // Only enables the adapter; no receiver is registered and no connection is made.
        if (mBtoo == MBTON && mBTSSID == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.enable();
        } else if (mBtoo == MBTON && mBTSSID != null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mFilter = new IntentFilter();
            mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered before the adapter is switched so no state change is missed.
            mContext.registerReceiver(mBlueToothState, mFilter);
            mReceiverRegistered = true;
            // An adapter that is on is disabled first, and the receiver enables it again on
            // STATE_OFF, so it always comes through STATE_ON, which the receiver waits for.
            if(mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.disable();
            } else {
                mBluetoothAdapter.enable();
            }
        } else {
            // Any mBtoo other than 1 ends here, including the default of 0 before any param is
            // parsed.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Does nothing. The adapter state and any socket stay as takeAction left them until deActive
     * runs.
     */
    @Override
    public void revokeAction() {

    }

    /**
     * Enables the adapter again on STATE_OFF and connects on STATE_ON. The target is the device at
     * index mBtname in the bonded-device set's iteration order, and no socket is opened when the
     * index is out of range. The receiver unregisters itself on STATE_ON, whatever the outcome.
     */
    private BroadcastReceiver mBlueToothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default and the intermediate turning-on and turning-off states match neither
            // branch and are ignored.
            int BtState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if(BtState == BluetoothAdapter.STATE_OFF){
                mBluetoothAdapter.enable();
            } else if(BtState == BluetoothAdapter.STATE_ON){
                mContext.unregisterReceiver(mBlueToothState);
                mReceiverRegistered = false;
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // For example, with three bonded devices, mBtname 1 picks the second one iterated.
                // mBtname 5 matches none, so no socket is made, though the receiver is still
                // unregistered.
                if (pairedDevices != null && pairedDevices.size() > 0) {
                    int mCount = 0;
                    for (BluetoothDevice device: pairedDevices) {
                        if (mBtname == mCount) {
                            // The device is fetched again by its address, and that object is the
                            // one used to create the socket.
                            mDevice1 = mBluetoothAdapter.getRemoteDevice(device.getAddress());
                            try {
                                mConnectState = true;
                                // Discovery is cancelled before the connect is started.
                                mBluetoothAdapter.cancelDiscovery();
                                UUID uuid = UUID.fromString(MUUID);
                                mSocket = mDevice1.createRfcommSocketToServiceRecord(uuid);
                                // A final local copy is needed for the anonymous Runnable. It
                                // keeps this socket even if mSocket is replaced later.
                                final BluetoothSocket socket = mSocket;
                                // connect() blocks until the link is up or throws IOException, so
                                // it runs off the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            socket.connect();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        mCount++;
                    }
                }
            }
        }
    };
}
