/*
 * Action plugin that vibrates the device for a duration in seconds, read from its JSON parameter
 * under VIBRATE_SEC. setParam stores the string and parses the duration. takeAction gets the
 * vibrator service from mContext and converts the duration to milliseconds. active and deActive
 * only toggle the flag that isActive reports.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

public class VibratePlugin extends ActionBase {

	// Logging TAG
	private static final String TAG = "VibratePlugin";

	// Plugin Version
	public static final int PLUGIN_VERSION = 2;
	
    /**
     * Vibrate Duration in Seconds
     */
	public static final String VIBRATE_SEC = "vibrate_sec";

	private boolean mIsActive = false;
	private String mParam = null;
    private Vibrator mVibrator = null;
    
    /**
     * Vibrate Duration in Seconds
     */
    private float mVibrateDuration;
    

    /**
     * Multiplies seconds into the milliseconds Vibrator.vibrate takes.
     */
    private static final int TDRATE = 1000;
    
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
        // Formats the float as written, so 1.5 gives "Vibrate for 1.5 sec"; before any successful
        // setParam it shows 0.0.
        return "Vibrate for " + mVibrateDuration + " sec";
    }
    
    public boolean setParam(String param) {
        boolean result = true;

        // A null or empty parameter returns false and leaves mParam and the duration unchanged.
        if (param == null || param.isEmpty()) {
            result = false;
        } else {
            // Stored before parsing, so a string that fails JSON parsing is still returned by
            // getParam even though false is returned.
            mParam = new String(param);
            try {
                JSONObject jsonObj = new JSONObject(mParam);
                
                /*
                 *  Get Vibrate Duration in seconds
                 */
                mVibrateDuration = ((float)(jsonObj.getDouble(VIBRATE_SEC)));
                Log.i(TAG, "Vibrate Duration Set To " + mVibrateDuration );
                
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
                Log.e(TAG, "JSON Exception " + e.getMessage() );
            }
        }
        return result;
    }
    
	public void takeAction() {
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            Log.i(TAG, "Vibrating for " + mVibrateDuration + " seconds");
            // A duration of 1.5 s becomes 1.5 × 1000 = 1500 ms. The cast to long drops any
            // fraction of a millisecond.
            mVibrator.vibrate((long) (mVibrateDuration * TDRATE) );
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Vibrate Failed " + e.getMessage() );
        }
	}

	public void revokeAction() {

	}
	
}
