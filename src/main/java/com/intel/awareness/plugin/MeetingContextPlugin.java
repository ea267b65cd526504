/*
 * Reports a meeting-or-free condition to the awareness hub as a state plugin, driven by the
 * meeting-context broadcast and by a query to the hub's service. setParam validates a JSON object
 * with boolean "meeting" and "free" keys that say which meeting state should count as true. active
 * binds the service, blocks until onServiceConnected signals through mSignal, then registers a
 * receiver that switches the inherited condition handler on or off once castToTrigger has been
 * called; deActive undoes both. getState instead polls the bound service directly, so it needs the
 * binding made by active.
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
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;
import com.intel.awareness.AwareHub.Service.IAwareHubService;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingContextPlugin extends StateBase {
    private static final String TAG = "MeetingContextPlugin";
    public static final int PLUGIN_VERSION = 1;
    public static final String PARAM_KEY_VERSION = "key-version";
    public static final String MEETING = "meeting";
    public static final String FREE = "free";
    /**
     * Set by the connection callback and read under mSignal by waitThreadResult; active resets it
     * to false before each bind.
     */
    private boolean mThreadFinishExecuted = false;
    private BroadcastReceiver mReceiver;
    private String mParameter;
    private boolean mIsRunning;
    private boolean mChageToMeeting;
    private boolean mChageToFree;
    private boolean mCastToTrigger = false;
    /**
     * Per-broadcast decision that the condition should be off, recomputed on every receive.
     */
    private boolean mHandlerOff = true;
    /**
     * Whether the handler was last told ON, so ON and OFF are each sent only when the state
     * changes.
     */
    private boolean mHandlerState = false;
    private String mMeetingState;
    /**
     * A distinct object used only as the wait/notify monitor; new String yields an instance not
     * shared through string interning.
     */
    private String mSignal = new String("signal");
    private IAwareHubService mIService = null;
    private boolean mBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Aware Hub Service Connected");
            mIService = IAwareHubService.Stub.asInterface(service);
            // Wakes active(), which is blocked in waitThreadResult until this callback has run.
            notifyThreadResult();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Aware Hub Service Disconnected");
            mIService = null;
        }
    };

    private void waitThreadResult() {
        synchronized (mSignal) {
            // The loop rechecks the flag, so a notify that came before the wait is not lost and a
            // spurious wakeup does not end the wait; an interrupt is logged and waiting continues.
            while (!mThreadFinishExecuted) {
                try {
                    mSignal.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "InterruptedException :" + e.getMessage());
                }
            }
        }
    }

    private void notifyThreadResult() {
        synchronized (mSignal) {
            // Set under the same lock before notifying, which lets waitThreadResult see a callback
            // that ran before it started waiting.
            mThreadFinishExecuted = true;
            mSignal.notify();
        }
    }

    public boolean active() {
        mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "onRecevie");
                    // Defaults to off for every broadcast; only a state whose flag is enabled
                    // clears it.
                    mHandlerOff = true;
                    String action = intent.getAction();
                    if ("com.intel.aware.awareness.MEETING_CONTEXT_CHANGED"
                            .equals(action)) {
                        mMeetingState = intent
                                .getStringExtra("key_meeting");
                        // Nothing changes until castToTrigger has been called, or when the
                        // broadcast carries no meeting extra.
                        if (mMeetingState != null  && mCastToTrigger) {
                            if (mMeetingState.equals("meeting")) {
                                mHandlerOff = !mChageToMeeting;
                                if (mChageToMeeting && !mHandlerState && mConditionHandler != null) {
                                    mConditionHandler.handleState(mInstanceID, true);
                                    Log.i(TAG, "mChageToMeeting HandleState ON");
                                    mHandlerState = true;
                                }
                            } else if (mMeetingState.equals("nomeeting")) {
                                mHandlerOff = !mChageToFree;
                                if (mChageToFree && !mHandlerState && mConditionHandler != null) {
                                    mConditionHandler.handleState(mInstanceID, true);
                                    Log.i(TAG, "mChageToWake HandleState ON");
                                    mHandlerState = true;
                                }
                            }
                            // Example: with meeting=true and free=false, a "meeting" broadcast
                            // turns the handler ON; a following "nomeeting" sets mHandlerOff to
                            // true and reaches this branch, turning it OFF. Any other state string
                            // also leaves mHandlerOff true and turns it OFF.
                            if (mHandlerOff && mHandlerState && mConditionHandler != null) {
                                mConditionHandler.handleState(mInstanceID, false);
                                Log.i(TAG, "HandleState OFF");
                                mHandlerState = false;
                            }
                        }
                    }
                }
            };
            // Reset before binding so the wait below returns only after this bind's connection
            // callback.
            mThreadFinishExecuted = false;
            mBound = bindAwareService();
            if (!mBound) {
                Log.e(TAG, "service bind error");
                return false;
            }
            waitThreadResult();
            // A null handle here means no usable service, and active fails without registering the
            // receiver.
            if (mIService == null) {
                Log.e(TAG, "service bind error");
                return false;
            }

            Log.i(TAG, "Active inside ");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.intel.aware.awareness.MEETING_CONTEXT_CHANGED");
            // Registered last, so a failed bind leaves no receiver registered.
            mContext.registerReceiver(mReceiver, intentFilter);
            // set plugin as started
            mIsRunning = true;
            return true;

    }

    public boolean deActive() {
        // Expects a successful active() first; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(mReceiver);
        unBindAwareService();
        Log.i(TAG, "DeActive inside ");
        mIsRunning = false;
        return true;
    }

    public String getParam() {
        return mParameter;
    }

    public boolean isActive() {
        return mIsRunning;
    }

    public boolean setParam(String parameter) {
        // isParameterValid also stores the meeting and free flags while parsing, so validating and
        // configuring happen in one step; a rejected string leaves mParameter unchanged.
        if (!isParameterValid(parameter)) {
            return false;
        } else {
            mParameter = parameter;
            Log.i(TAG, "setParam " + mParameter);
            return true;
        }
    }
    // key check
    private boolean isParameterValid(String param) {
        try {
            JSONObject jsonObj = new JSONObject(param);
            // getBoolean throws JSONException when the key is missing or not a boolean, which
            // makes the parameter invalid.
            mChageToMeeting = jsonObj.getBoolean(MEETING);
            mChageToFree = jsonObj.getBoolean(FREE);
            Log.i(TAG, "para mChageToMeeting = " + mChageToMeeting + " mChageToFreeTime = "
                    + mChageToFree);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getDescription() {
        return "Get Meeting Context Condition";
    }

    public boolean castToTrigger() {
        // The receiver ignores broadcasts until this flag is set; getState does not depend on it.
        mCastToTrigger = true;
        return mCastToTrigger;
    }

    private boolean bindAwareService() {
        Log.i(TAG,"bind aware hub service");
        Intent intent = new Intent();
        // An explicit component, so the bind targets exactly the hub's service class in the hub
        // package.
        ComponentName comp = new ComponentName("com.intel.awareness.AwareHub", "com.intel.awareness.AwareHub.Service.AwareHubService");
        intent.setComponent(comp);
        return mContext.bindService(intent, mConnection,Context.BIND_AUTO_CREATE);
    }

    private void unBindAwareService() {
        Log.i(TAG,"un bind aware hub service");
        // Skips unbinding after a failed bind or a second call, since unbindService throws for a
        // connection that is not bound.
        if(mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
            mIService = null;
        }
    }

    @Override
    public boolean getState() {
        boolean state = false;
        String meetingState = null;
        try {
            meetingState = mIService.getValue("key_meeting_context");
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG,"Exception is " + e.getMessage());
        }
        // Example: with meeting=false and free=true, a service value "meeting" gives false and
        // "no_meeting" gives true; any other value, or a RemoteException leaving meetingState
        // null, gives false.
        if (meetingState == null) {
            return false;
        }
        if (meetingState.equals("meeting")) {
            state = mChageToMeeting;
        } else if (meetingState.equals("no_meeting")) {
            state = mChageToFree;
        }
        return state;
    }
}
