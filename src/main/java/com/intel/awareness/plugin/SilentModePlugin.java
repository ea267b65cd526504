/*
 * Switches the phone's ringer mode when an action is taken and restores the earlier mode when it
 * is revoked. The mode is parsed from the JSON key "silent-state" as an integer and passed
 * straight to AudioManager.setRingerMode. Under AudioManager's constants, 0, 1 and 2 mean silent,
 * vibrate and normal. takeAction saves the current ringer mode before changing it, so revokeAction
 * should follow a takeAction to restore something meaningful. Both do nothing unless the plugin is
 * active and has a context.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SilentModePlugin extends ActionBase{

    public static final int PLUGIN_VERSION = 1;
    public static final String PARAM_KEY_VERSION = "version-key";
    public static final String PARAM_KEY_STATE = "silent-state";

    private static final String    PLUGIN_DESCRIPTION =  ("Change to %s mode");
    private static final String[] SILENTMODE_STATE = {"Silent", "Vibrate", "Normal"};
    public static final String TAG = "Silent Mode Plugin" ;
    
    private boolean mIsActive = false;
    //Change to Certain Silent Mode
    private int mChageTo = 0;
    //Ringer mode restored on revoke
    private int mCurrent = 0;
    private String  mParam = null;
    
    @Override
    public boolean active() {
        mIsActive = true;
        return true;
    }

    @Override
    public boolean deActive() {
        mIsActive = false;
        return true;
    }

    @Override
    public String getParam() {
        return  mParam;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean setParam(String param) {
        boolean success = true;
        do {
            if (!isParameterValid(param)) {
                success = false;
                break;
            }
            
            mParam = param;
        } while (false);
        
        return success;    
    }

    /**
     * Null or empty input is rejected at once. A missing or non-integer "silent-state" key is
     * rejected after the JSON parse. Only a successful read updates mChageTo.
     */
    private boolean isParameterValid(String param) {
        boolean valid = false;
        if (param == null || param.isEmpty()) {
            return valid;
        }
        try {
            JSONObject obj = new JSONObject(param);
            mChageTo = obj.getInt(PARAM_KEY_STATE);
            valid = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
       
        return valid;
    }

    @Override
    public void revokeAction() {
        if(mContext != null && mIsActive == true) {
            AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
             audioManager.setRingerMode(mCurrent);
            Log.d(TAG , "Ringer mode changed to " + mCurrent);
        }
    }

    @Override
    public void takeAction() {
        if(mContext != null && mIsActive == true) {
            AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            // The current mode must be captured before it is overwritten, or revokeAction would
            // have nothing to restore.
            mCurrent = audioManager.getRingerMode();
             audioManager.setRingerMode(mChageTo);
            Log.d(TAG , "Ringer mode changed to " + mChageTo);
        }
    }

    @Override
    public String getDescription() {
    	// The mode doubles as an index into SILENTMODE_STATE. For example, mode 1 gives "Change to
    	// Vibrate mode".
    	return String.format(PLUGIN_DESCRIPTION, SILENTMODE_STATE[mChageTo]);
    }
    
    
    
}
