/*
 * Switches the global airplane-mode setting to a configured target in takeAction and writes back
 * the opposite value in revokeAction, sending ACTION_AIRPLANE_MODE_CHANGED after each write.
 * setParam checks the JSON parameter, and that check also records the target in mChageTo. Both
 * actions do nothing unless a context is set, the parameter parses and active() has been called.
 * mApplied links the two actions so that revoke only undoes a value that takeAction wrote.
 */
package com.intel.awareness.plugin;

import android.content.Intent;
import android.provider.Settings;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AirplaneModePlugin extends ActionBase {
  private static final int MODE_OFF = 0;
  private static final int MODE_ON = 1;
  public static final String PARAM_KEY_MODE ="mode-key";
  public static final String PARAM_KEY_VERSION = "version-key";
  public static final String TURN_ON = "on";
  public static final String TURN_OFF = "off";
  public static final int PLUGIN_VERSION = 1;
  private boolean mIsActive = false;
  /** True only while takeAction has written the setting and it has not yet been revoked. */
  private boolean mApplied = false;
  /**
   * Target value, MODE_ON or MODE_OFF, or -1 until a parameter has parsed. It is rewritten by
   * every isParameterValid call, including the ones made at the start of takeAction and
   * revokeAction.
   */
  private int mChageTo = -1;
  private String mParam = null;

  public String getParam() {
    return mParam;
  }

  public boolean setParam(String params) {
    if(!isParameterValid(params)) {
      return false;
    }
    mParam = params;
    return true;
  }

  public void revokeAction() {
    if (mContext == null || !isParameterValid(mParam) || !mIsActive) {
      return;
    }

    int currentMODE = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
    // Undo only when this plugin wrote the setting and it still holds the target. For example,
    // with target 1, current 1 and mApplied set, this writes 0 and broadcasts state false.
    if(mApplied && currentMODE == mChageTo){
       mApplied = false;
       Settings.Global.putInt(mContext.getContentResolver(),
      Settings.Global.AIRPLANE_MODE_ON,  mChageTo == MODE_OFF ? MODE_ON : MODE_OFF);

    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    if(mChageTo == MODE_ON)
        intent.putExtra("state", false);
    else if(mChageTo == MODE_OFF)
        intent.putExtra("state", true);
    mContext.sendBroadcast(intent);
    }
  }

  public void takeAction() {
    if (mContext == null || !isParameterValid(mParam) || !mIsActive) {
      return;
    }

    int currentMODE = Settings.Global.getInt(mContext.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0);
    // If the setting is already at the target, return before mApplied is set, so a later revoke
    // leaves the setting alone.
    if(currentMODE == mChageTo){
        return;
    }else{
       mApplied = true;
       Settings.Global.putInt(mContext.getContentResolver(),
      Settings.Global.AIRPLANE_MODE_ON,  mChageTo);
    }

    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    if(mChageTo == MODE_ON)
        intent.putExtra("state", true);
    else if(mChageTo == MODE_OFF)
        intent.putExtra("state", false);
    mContext.sendBroadcast(intent);
  }

  /**
   * Parses params and reads "mode-key". Exactly "on" maps to MODE_ON, and any other string, "off"
   * included, maps to MODE_OFF. Null input, malformed JSON or a missing key returns false, and
   * mChageTo then keeps its previous value.
   */
  private boolean isParameterValid(String params) {
    if (params != null) {
          try {
            JSONObject jsonObject = new JSONObject(params);
            boolean isMountMode = TURN_ON.equals(jsonObject.getString(PARAM_KEY_MODE));
            mChageTo = isMountMode? MODE_ON : MODE_OFF;
          } catch (JSONException e) {
            e.printStackTrace();
            return false;
          }

          return true;
       } else {
          return false;
       }
  }

  public boolean active() {
    mIsActive = true;
    return true;
  }

  public boolean deActive() {
    mIsActive = false;
    return true;
  }

  public boolean isActive() {
    return mIsActive;
 }

  public String getDescription() {
    // 1 is MODE_ON, and the unparsed -1 reads as Off.
    return mChageTo == 1 ? "AirPlane Mode On" : "AirPlane Mode Off";
  }
}
