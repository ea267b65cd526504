/*
 * Turns flick gestures into playback commands that are broadcast to a music service. setParam
 * parses a JSON configuration naming the flick for play/pause, previous and next, and whether to
 * vibrate. takeAction, which relies on that configuration, rebuilds the name-to-gesture map and
 * fetches the latest gesture-flick data. When the target playback service is running, it
 * broadcasts a command intent whose extra depends on which configured flick matched. active and
 * deActive only set the flag that isActive reports.
 */
package com.intel.awareness.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicControllerPlugin extends ActionBase {

    private static final String TAG = "MusicControllerPlugin";

    /**
     * Keys of the JSON object that setParam parses.
     */
    public final static String PLAYPAUSEFLICK = "Play/Pause";
    public final static String PREVIOUSFLICK = "Previous";
    public final static String NEXTFLICK = "Next";
    public final static String PLAYPAUSNUMBER = "Play/Pause Number";
    public final static String PREVIOUSNUMBER = "Previous Number";
    public final static String NEXTNUMBER = "Next Number";
    public static final String CHECKBOX = "Check Box";
    /**
     * Class name searched for among the running services; takeAction broadcasts only when it is
     * found.
     */
    private final static String MUSICSERVICE = "com.android.music.MediaPlaybackService";
    /**
     * Broadcast action of the command intent; the command string travels in the CMDNAME extra.
     */
    private final static String SERVICECMD = "com.android.music.musicservicecommand";
    private final static String CMDNAME = "command";
    private final static String CMDTOGGLEPAUSE = "togglepause";
    private final static String CMDPREVIOUS = "previous";
    private final static String CMDNEXT = "next";
    private final static int VIBRATION_TIME = 200;
    /**
     * The Check Box value that turns vibration on; any other int leaves mVibrator null.
     */
    private final static int CHECKON = 1;

    public final static int PLUGIN_VERSION = 2;

    private boolean mIsActive = false;

    private Intent mIntent;
    private String mParam = null;
    private String mPlayPauseFlick = null;
    private String mNextFlick = null;
    private String mPreviousFlick = null;
    private String mDataCheck = null;
    private Vibrator mVibrator;
    private int mCbcheck = 0;
    private ArrayList<String> mMimeTypes = null;
    private ArrayList<Bundle> mValues = null;
    private Map<String, String> mSmap = null;

    @Override
    public boolean active() {
        mIsActive = true;
        return true;
    }

    public void revokeAction() {
    }

    @Override
    public boolean deActive() {
        mIsActive = false;
        return true;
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
    public String getDescription() {
        return "Use Gesture Flick to Control Music Playback";
    }

    // Maps configured flick names to the gesture values delivered as "key_value".
    private void updatemapString() {
        // Rebuilt on every takeAction. A configured name outside these six keys maps to null,
        // which stops takeAction from adding any command.
        mSmap = new HashMap<String, String>();
        mSmap.put("LeftFlick", "gesture_flick_leftflick");
        mSmap.put("RightFlick", "gesture_flick_rightflick");
        mSmap.put("UpFlick", "gesture_flick_upflick");
        mSmap.put("DownFlick", "gesture_flick_downflick");
        mSmap.put("LeftFlickTwice", "gesture_flick_leftflicktwice");
        mSmap.put("RightFlickTwice", "gesture_flick_rightflicktwice");
    }

    private boolean isMusicServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list size, so the target service is not missed
        // because of a truncated list.
        List<ActivityManager.RunningServiceInfo> temp = manager.getRunningServices(Integer.MAX_VALUE);
        if (temp != null) {
            for (ActivityManager.RunningServiceInfo service: temp) {
                if (MUSICSERVICE.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void takeAction() {
        updatemapString();
        // Re-evaluated on each call, so a changed Check Box value from setParam takes effect on
        // the next gesture.
        if (mCbcheck == CHECKON) {
            getVibrate();
        } else {
            mVibrator = null;
        }
        mMimeTypes = new ArrayList<String>();
        mMimeTypes.add(new String("aware/gesture-flick"));
        mValues = new ArrayList<Bundle>();
        // Only the gesture-flick type is requested, and the first Bundle's key_value is the
        // gesture compared below, so this list must hold at least one entry.
        mValues = mConditionHandler.getData(mSituationID, mMimeTypes);
        if (isMusicServiceRunning() == true) {

            mIntent = new Intent(SERVICECMD);
            mDataCheck = mValues.get(0).getString("key_value");
            if (mDataCheck != null) {
                // All three configured flicks must map to known gesture values, otherwise no
                // command extra is added.
                String temp1 = mSmap.get(mPreviousFlick);
                if (temp1 != null) {
                    String temp2 = mSmap.get(mPlayPauseFlick);
                    if (temp2 != null) {
                        String temp3 = mSmap.get(mNextFlick);
                        if (temp3 != null) {
                            // The checks run in order previous, play/pause, next. If Previous and
                            // Next are both "LeftFlick", the value "gesture_flick_leftflick"
                            // always sends previous.
                            if (mDataCheck.equals(temp1)) {
                                if (mVibrator != null) {  
                                    mVibrator.vibrate(VIBRATION_TIME);
                                }
                                mIntent.putExtra(CMDNAME, CMDPREVIOUS);
                            } else if (mDataCheck.equals(temp2)) {
                                if (mVibrator != null) {
                                    mVibrator.vibrate(VIBRATION_TIME);    
                                }
                                mIntent.putExtra(CMDNAME, CMDTOGGLEPAUSE);
                            } else if(mDataCheck.equals(temp3)) {
                                if (mVibrator != null) {
                                    mVibrator.vibrate(VIBRATION_TIME);
                                }
                                mIntent.putExtra(CMDNAME, CMDNEXT);
                            }
                        }
                    }
                }
            }
            // Sent after the matching, so a gesture that matches none of the three mappings still
            // broadcasts an intent carrying no command extra.
            mContext.sendBroadcast(mIntent);
        }
    }

    private void getVibrate() {
        // If getSystemService yields null, the null checks in takeAction skip vibration.
        mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE); 
    }

    @Override
    public boolean setParam(String param) {
        // Rejects null or empty input without touching the stored configuration.
        if (param == null || param.isEmpty()) {
            return false;
        }

        try {
            // Example input
            // {"Play/Pause":"UpFlick","Previous":"LeftFlick","Next":"RightFlick","Check Box":1}
            // sets all three flicks and turns vibration on. A missing key, or a Check Box value
            // that is not an int, throws JSONException.
            JSONObject jsonObject = new JSONObject(param);
            mPlayPauseFlick = jsonObject.getString(MusicControllerPlugin.PLAYPAUSEFLICK);
            mPreviousFlick = jsonObject.getString(MusicControllerPlugin.PREVIOUSFLICK);
            mNextFlick = jsonObject.getString(MusicControllerPlugin.NEXTFLICK);
            mCbcheck = jsonObject.getInt(MusicControllerPlugin.CHECKBOX);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.getMessage());
            return false;
        }

        // getParam returns only the last string that parsed completely.
        mParam = param;
        return true;
    }

}
