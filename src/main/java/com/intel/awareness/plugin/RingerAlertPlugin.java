/*
 * Applies a saved audio profile as a plugin action and restores the previous settings afterwards:
 * ringer mode, ring vibration, and ring, media and alarm volumes. setParam parses the JSON
 * profile, and active/deActive gate both actions. takeAction snapshots the current audio state
 * through setParaForRevoke before applying the profile, and revokeAction writes that snapshot
 * back, so revokeAction only restores real values after a takeAction. Both actions also need a
 * context from the base class and a parameter that still passes isParameterValid.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Do action for Ring alerting, including ring mode,ring volumns
 */
public class RingerAlertPlugin extends ActionBase {
    /**
     * Divisor that turns the stored percentages into stream levels.
     */
    private static final int MAGIC_NUMBER = 100;
    public static final String TAG = "RingerAlertPlugin";

    /**
     * Required key; a parameter without an integer here is rejected by isParameterValid.
     */
    public static final String PARAM_KEY_STATE = "silent-state"; // integer
    public static final String PARAM_KEY_VERSION = "version-key";
    public static final String RINGER_MODE = "ringer-mode";
    public static final String VIBRATE_RING = "vibrate-ring";
    public static final String RINGTONE_NOTIFICATION_VOLUMES = "ringtone-notification";
    public static final String MEDIA_VOLUMES = "media-volumes";
    public static final String ALARM_VOLUMES = "alarm-volumes";
    public static final int PLUGIN_VERSION = 1;

    /**
     * Profile values from setParam; the three volumes are percentages of each stream's maximum.
     */
    private int mRingerMode = 0;
    private String mVibrateRing = "";
    private int mVolumesRingtoneNotification = 0;
    private int mVolumesMedia = 0;
    private int mVolumesAlarm = 0;

    /**
     * Audio state captured by setParaForRevoke just before takeAction changes it. These are
     * absolute stream levels, not percentages, and they stay 0 until the first takeAction.
     */
    private int mreRingerMode = 0;
    private int mreVibrateRing = 0;
    private int mreVolumesRingtoneNotification = 0;
    private int mreVolumesMedia = 0;
    private int mreVolumesAlarm = 0;

    private boolean mIsActive = false;
    /**
     * Last ringer mode applied; isParameterValid also writes the "silent-state" value here.
     */
    private int mChageTo = -1;
    private String mParam = null;

    public RingerAlertPlugin() {
        super();
    }

    public boolean active() {
        mIsActive = true;
        return true;
    }

    public boolean deActive() {
        mIsActive = false;
        return true;
    }

    @Override
    public String getParam() {
        return mParam;
    };

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Accepts the JSON only if it has "silent-state" and then all five profile keys. mParam is
     * assigned before the profile keys are read, so it stays set even when a missing key makes
     * this return false. Profile fields read before the failing key keep their new values.
     */
    @Override
    public boolean setParam(String param) {
        Log.i(TAG, "setparam");
        if (isParameterValid(param)) {
            mParam = param;

            try {
                JSONObject jso = new JSONObject(param);

                mRingerMode = jso.getInt(RINGER_MODE);
                mVibrateRing = jso.getString(VIBRATE_RING);
                mVolumesRingtoneNotification = jso.getInt(RINGTONE_NOTIFICATION_VOLUMES);
                mVolumesMedia = jso.getInt(MEDIA_VOLUMES);
                mVolumesAlarm = jso.getInt(ALARM_VOLUMES);

                Log.i(TAG, "setParamRingerMode" + mRingerMode + "VibrateRing" + mVibrateRing
                        + "VolumesRingtoneNotification" + mVolumesRingtoneNotification
                        + "VolumesMedia" + mVolumesMedia + "VolumesAlarm" + mVolumesAlarm);
                return true;

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return false;
    }

    /**
     * Parsing also sets mChageTo from "silent-state", so every validity check overwrites it.
     */
    private boolean isParameterValid(String param) {
        if (param == null) {
            return false;
        }
        try {
            JSONObject jso = new JSONObject(param);
            mChageTo = jso.getInt(PARAM_KEY_STATE);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void revokeAction() {
        if (mContext != null) {
            // Skipped while inactive or when the stored parameter no longer parses.
            if (isParameterValid(mParam) && mIsActive) {
                AudioManager audioManager = (AudioManager) (mContext
                        .getSystemService(Context.AUDIO_SERVICE));

                // Restore the settings saved before takeAction
                mChageTo = mreRingerMode;
                audioManager.setRingerMode(mChageTo);
                // Ring volume is restored only when the saved mode was normal, mirroring
                // takeAction.
                if (mreRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,
                            mreVolumesRingtoneNotification, 0);
                }
                // The saved value is the raw vibrate setting read before takeAction, so it is
                // written back unchanged.
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, mreVibrateRing);

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mreVolumesMedia, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mreVolumesAlarm, 0);

                Log.d(TAG, "Ringer mode changed to " + mChageTo);
                Log.d(TAG, "RINGER_MODE_NORMAL" + mreVolumesRingtoneNotification + "STREAM_MUSIC"
                        + mreVolumesMedia);
            }
        }
    }

    @Override
    public void takeAction() {
        if (mContext != null) {
            if (isParameterValid(mParam) && mIsActive) {
                // The snapshot must come before any change, or revokeAction would restore the
                // profile instead of the earlier state.
                setParaForRevoke();

                AudioManager audioManager = (AudioManager) (mContext
                        .getSystemService(Context.AUDIO_SERVICE));
                mChageTo = mRingerMode;
                audioManager.setRingerMode(mChageTo);
                // Ring volume is set only in normal mode. Its percentage is taken of the
                // STREAM_RING maximum.
                if (mRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                                    * mVolumesRingtoneNotification / MAGIC_NUMBER, 0);
                }
                // Only the exact string "true" turns ringer vibration on; any other value,
                // including "false", vibrates only in silent mode.
                if ("true".equals(mVibrateRing)) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ON);
                } else {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ONLY_SILENT);
                }

                // Integer arithmetic: with a media maximum of 15 and 40 percent, 15 * 40 / 100 =
                // 6. Multiplying first keeps small percentages from rounding to zero before
                // scaling.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * mVolumesMedia
                                / MAGIC_NUMBER, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * mVolumesAlarm
                                / MAGIC_NUMBER, 0);

                Log.d(TAG, "Ringer mode changed to " + mChageTo);
                Log.d(TAG, "RINGER_MODE_NORMAL"
                        + audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                        * mVolumesRingtoneNotification / MAGIC_NUMBER + "STREAM_MUSIC"
                        + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * mVolumesMedia
                        / MAGIC_NUMBER);
            }
        }
    }

    @Override
    public void setSituationId(int situationID) {
        // mSituationID is not declared in this class, so it comes from ActionBase.
        mSituationID = situationID;
    }

    private void setParaForRevoke() {
        AudioManager audioManager = (AudioManager) (mContext
                .getSystemService(Context.AUDIO_SERVICE));
        mreRingerMode = audioManager.getRingerMode();
        mreVolumesRingtoneNotification = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        mreVolumesMedia = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mreVolumesAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mreVibrateRing = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    }

    @Override
    public String getDescription() {
        // Describes the profile by its stored percentages; ringer mode and vibration are not
        // included.
        return "VolumesMedia " + mVolumesMedia + " VolumesAlarm " + mVolumesAlarm
                + " VolumesRingtoneNotification " + mVolumesRingtoneNotification;
    }
}
