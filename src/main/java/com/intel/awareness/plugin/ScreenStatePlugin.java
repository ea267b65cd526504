/*
 * Watches the screen turning on and off and reports whether it matches a configured target mode of
 * "on" or "off". setParam parses a JSON parameter into the target mode. active registers a
 * broadcast receiver for the system screen-on and screen-off actions. When the plugin has been
 * switched to trigger use, each broadcast is passed to the inherited condition handler as true or
 * false. getState answers the same question on demand by asking PowerManager for the current
 * screen state.
 */
package com.intel.awareness.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenStatePlugin extends StateBase {

    public static final int PLUGIN_VERSION = 2;
    public static final String PARAM_KEY_VERSION = "version-key";
    public static final String PARAM_KEY_MODE = "mode-key";
    public static final String TURN_ON = "on";
    public static final String TURN_OFF = "off";

    private static final String TAG = "ScreenStatePlugin";
    private boolean mIsActive = false;
    /**
     * Target mode: -1 until a parameter is parsed, then MODE_ON or MODE_OFF.
     */
    private int mChageTo = -1;
    private String mParam = null;
    // True = Trigger, False = Condition.
    private boolean mCastToTrigger = false;
    private BroadcastReceiver mReceiver = null;
    private final String mstrScreenOn = "android.intent.action.SCREEN_ON";

    private static final boolean OFF = false;
    private static final boolean ON = true;

    private static final int MODE_OFF = 0;
    private static final int MODE_ON = 1;

    public String getParam() {
        return mParam;
    }

    /**
     * Stores the string only when isParameterValid accepts it, and returns false otherwise. The
     * mode field is updated as a side effect of that validation, not here.
     */
    public boolean setParam(String param) {
        boolean succuss = true;
        do {
            if (!isParameterValid(param)) {
                succuss = false;
                break;
            }
            mParam = param;
            Log.i(TAG, "setParam " + mParam);
        } while(false);

        return succuss;
    }

    private boolean isParameterValid(String param) {
        boolean valid = true;
        try {
            JSONObject obj = new JSONObject(param);
            // The local named version actually holds the mode value. Only the exact string "on"
            // selects MODE_ON; "off", any other text, or a different case all select MODE_OFF. A
            // missing key or bad JSON throws, leaving mChageTo unchanged and the parameter
            // rejected.
            String version = obj.getString(PARAM_KEY_MODE);
            if (TURN_ON.equals(version))
                mChageTo = MODE_ON;
            else
                mChageTo = MODE_OFF;
            Log.i(TAG, "mChageTo " + mChageTo);
        } catch (JSONException e) {
            e.printStackTrace();
            valid = false;
        }

        return valid;

    }

    @Override
    public boolean active() {
        // Returning early on a repeat call keeps the receiver from being registered twice.
        if (mIsActive == true) {
            return true;
        }
        mIsActive = true;

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(mstrScreenOn);
        mFilter.addAction("android.intent.action.SCREEN_OFF");
        // The receiver is built once and reused by later activations, since deActive never clears
        // it.
        if (mReceiver == null)
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Without a condition handler every broadcast is ignored, and without
                    // castToTrigger every branch below does nothing.
                    if (mConditionHandler != null) {
                        String action = intent.getAction();
                        Log.i(TAG, action);

                        // The handler gets true when the new screen state equals the target. For
                        // example, a screen-on broadcast with MODE_OFF reports false, and any
                        // other action (screen-off) with MODE_OFF reports true.
                        if (mstrScreenOn.equals(action)) {
                            if (mChageTo == MODE_ON) {
                                if (mCastToTrigger) {
                                    mConditionHandler.handleState(mInstanceID, ON);
                                    Log.i(TAG, "mConditionHandler.handleState(mInstanceID, ON)");
                                }

                            } else {
                                if (mCastToTrigger) {
                                    mConditionHandler.handleState(mInstanceID, OFF); 
                                    Log.i(TAG, "mConditionHandler.handleState(mInstanceID, OFF)");
                                }
                            }
                        } else {
                            if (mChageTo == MODE_OFF) {
                                if (mCastToTrigger) {
                                    mConditionHandler.handleState(mInstanceID, ON);
                                    Log.i(TAG, "mConditionHandler.handleState(mInstanceID, ON)");
                                }
                            } else {
                                if (mCastToTrigger) {
                                    mConditionHandler.handleState(mInstanceID, OFF);
                                    Log.i(TAG, "mConditionHandler.handleState(mInstanceID, OFF)");
                                }
                            }
                        }
                    }
                }

            };
        // Broadcasts start arriving only after this registration, so no state is reported before
        // active is called.
        mContext.registerReceiver(mReceiver, mFilter);
        return true;
    }

    @Override
    public boolean deActive() {
        // The flag is cleared even if no receiver was ever created. The receiver object is kept
        // for reuse.
        mIsActive = false;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        return true;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public String getDescription() {
        // An unset mode (-1) also reads as "Screen Off".
        return mChageTo == MODE_ON ? "Screen On" : "Screen Off";
    }

    @Override
	public boolean getState() {
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		boolean flag = pm.isScreenOn();
		Log.i(TAG, "isScreenOn = "+flag);
    	// The result is inverted for every mode other than MODE_ON. For example, with the target
    	// off and the screen off, isScreenOn gives false and this returns true.
    	if (mChageTo != MODE_ON)
    		return flag ? false : true;
    	
    	return flag;
	}
    
	/**
	 * Nothing shown here resets this flag, so once it is set, broadcasts are forwarded for the
	 * rest of the object's life.
	 */
	public boolean castToTrigger() {
		mCastToTrigger = true;
		return mCastToTrigger;
	}
}
