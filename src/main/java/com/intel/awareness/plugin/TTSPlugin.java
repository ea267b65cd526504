/*
 * Speaks text through Android TextToSpeech as a situation action. active() creates the engine and
 * returns true at once. The plugin only becomes usable when the init callback reports success with
 * US English available, which sets mIsInit and mIsActive. setParam keeps the raw JSON and extracts
 * its "speech" value. takeAction either speaks that fixed text or, when it equals
 * get_text_from_source, speaks each "aware/tts-text" value from mConditionHandler. deActive stops
 * and releases the engine and clears both flags.
 */
package com.intel.awareness.plugin;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSPlugin extends ActionBase {
	private static final String TAG = "TTSPlugin";
	private boolean mIsActive = false;
	private TextToSpeech mTTS = null;

	private boolean mIsInit = false;
	private String mTextOn = null;
	private String mParam = null;
	/**
	 * Common lock for active, the init callback and deActive, so that mTTS and the flags change
	 * under one monitor.
	 */
	private TTSPlugin mThis = this;

	public static final String PARAM_KEY_VERSION = "version";
    public static final String PARAM_KEY_LANGUAGE = "language";
    public static final String PARAM_KEY_SPEECH = "speech";
    public static final String GET_TEXT_FROM_SOURCE  = "get_text_from_source";
    public static final int PLUGIN_VERSION = 3;

	@Override
	public boolean active() {
		synchronized (mThis) {
			mTTS = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					synchronized (mThis) {
						if (status == TextToSpeech.SUCCESS) {
							int result = mTTS.setLanguage(Locale.US);
							if ((result == TextToSpeech.LANG_MISSING_DATA)
									|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
								Log.e(TAG, "language not supported");
							} else {
								mIsInit = true;
								mIsActive = true;
							}
						}
					}
				}
			});
			return true;
		}
	}

	@Override
	public boolean deActive() {
		synchronized (mThis) {
			if (mTTS != null) {
				mTTS.stop();
				mTTS.shutdown();
				mTTS = null;
			}
			mIsInit = false;
			mIsActive = false;
			return !mIsActive;
		}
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
		return "Text to Speak";
	}

	@Override
	public void revokeAction() {

	}

	@Override
	public boolean setParam(String param) {
		  // mParam is stored even when parsing fails. A missing speech key keeps the previous
		  // mTextOn and still returns true; only null returns false.
		  mParam = param;
        if (mParam == null) {
            return false;
        } else {
            try {
                JSONObject mparamJson = new JSONObject(mParam);
                mTextOn = mparamJson.getString(PARAM_KEY_SPEECH);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
	}

	@Override
	public void takeAction() {
		// Nothing is spoken until onInit has succeeded, and either branch needs a condition
		// handler.
		if (mIsInit) {
			Log.i(TAG, "TTS takeAction");
			if (mConditionHandler != null
					&& mTextOn.equals(GET_TEXT_FROM_SOURCE)) {
				ArrayList<String> mimeType = new ArrayList<String>();
				mimeType.add("aware/tts-text");
				ArrayList<Bundle> cs = mConditionHandler.getData(mSituationID,
						mimeType);
				for (int i = 0; i < cs.size(); i++) {
					String text_to_speech = cs.get(i).getString(
							"key_value");
					// QUEUE_ADD places each value after speech already pending, so several values
					// play in list order.
					mTTS.speak(text_to_speech, TextToSpeech.QUEUE_ADD, null);
				}
			} else {
				if (mConditionHandler != null
						&& !mTextOn.equals(GET_TEXT_FROM_SOURCE)) {
					Log.i(TAG, "Text to Speech: " + mTextOn);
					mTTS.speak(mTextOn, TextToSpeech.QUEUE_ADD, null);
				}
			}
		}
	}
}
