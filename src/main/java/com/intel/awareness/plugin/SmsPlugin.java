package com.intel.awareness.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trigger that fires when an incoming SMS passes the configured sender filter and contains the
 * keyword text. Each match posts the sender and body, then calls handleTrigger.
 */
public class SmsPlugin extends TriggerBase {
	private final static String TAG = "SmsPlugin";
	public final static String PARAM_KEY_VERSION = "key-version";
	public final static String PARAM_KEY_KEYWORDS = "key-keywords";
	public final static String PARAM_KEY_SENDERS = "key-senders";
	public final static String PARAM_KEY_SENDERS_TO_SHOW = "key-senders-to-show";
	public final static String PARAM_KEY_ISALL = "key-isAll";
	public final static String PARAM_KEY_IS_FROM_VIP = "key-is-from-vip";
	public final static String PARAM_KEY_IS_NOT_FROM_VIP = "key-is-not-from-vip";

	/**
	 * System broadcast for a received SMS; the receiver reads the "pdus" extra from it.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final int PLUGIN_VERSION = 1;

	private JSONArray mSenders = new JSONArray();
	private String mKeywords;
	private String mSendersToShow;
	private String mParameter;
	private boolean mRunning;
	private boolean mIsAll;
	private boolean mIsFromVIP;
	private boolean mIsNotFromVIP;
	private SMSReceiver mSmsReceiver;
	private String mNumber;

	@Override
	public boolean active() {
		Log.i(TAG,"start to active sms");
		IntentFilter filter = new IntentFilter(ACTION);
		mSmsReceiver = new SMSReceiver();
		mContext.registerReceiver(mSmsReceiver, filter);
		mRunning = true;
		Log.i(TAG,"actived successfully");
		return mRunning;
	}

	@Override
	public boolean deActive() {
        boolean ret = false;

        // Unregisters only after a successful active(); otherwise nothing changes and false is
        // returned.
        if (null != mSmsReceiver && mRunning) {
        	mContext.unregisterReceiver(mSmsReceiver);
        	mRunning = false;
            ret = true;
            Log.i(TAG,"deactived successfully");
        }
        return ret;	
	}

	@Override
	public String getParam() {
		return mParameter;
	}

	@Override
	public boolean isActive() {
		return mRunning;
	}

	@Override
	public boolean setParam(String param) {
		Log.i(TAG,"starting to getting parameters from json string: " + param);
		try {
			JSONObject paramsAsJSON = new JSONObject(param);
			// Keys are read in the same precedence that getDescription and onReceive use: isAll,
			// then from-VIP, then not-from-VIP, else manual senders. Keys for branches not taken
			// may be absent.
			mKeywords = paramsAsJSON.getString(PARAM_KEY_KEYWORDS);
			mIsAll = paramsAsJSON.getBoolean(PARAM_KEY_ISALL);
			if (!mIsAll) {
				mIsFromVIP = paramsAsJSON.getBoolean(PARAM_KEY_IS_FROM_VIP);
				mIsNotFromVIP = false;
				mSenders = paramsAsJSON.getJSONArray(PARAM_KEY_SENDERS);
				if (!mIsFromVIP) {
					mIsNotFromVIP = paramsAsJSON.getBoolean(PARAM_KEY_IS_NOT_FROM_VIP);
					if (!mIsNotFromVIP) {
						mSendersToShow = paramsAsJSON.getString(PARAM_KEY_SENDERS_TO_SHOW);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG,"Failed to get parameters from json string: ");
			e.printStackTrace();
			return false;
		}	

		mParameter = param;
		mNumber = "";
		Log.i(TAG,"getted all parameters from json string");
		return true;
	}

	@Override
	public String getDescription() {
		String description = null;
		if(mIsAll) {
			description = "From All";
		} else if (mIsFromVIP) {
			description = "From VIP";
		} else if (mIsNotFromVIP) {
			description = "Not From VIP";
		} else {
			description = "From " + mSendersToShow;
		}
		if (mKeywords != null && mKeywords.length() != 0) {
			description += ", contains \""+ mKeywords +"\"";
		}
		return description;
	}

	@Override
	public boolean expired() {
		return false;
	}

	private class SMSReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"received a message");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus != null) {
					// Each PDU becomes a separate message and is matched on its own, so a keyword
					// split across parts of a long SMS does not match.
					SmsMessage[] message = new SmsMessage[pdus.length];
					for (int i=0; i<message.length; ++i) {
						message[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
					}

					// select what event plugin should handle
					if (mIsAll) {
						//clause "from all"
						for(SmsMessage currentSms : message) {
							// An empty keyword string matches every body, because contains("") is
							// true.
							if(currentSms.getDisplayMessageBody().contains(mKeywords)) {
								postData(currentSms.getDisplayOriginatingAddress(), currentSms.getDisplayMessageBody());
								mConditionHandler.handleTrigger(mInstanceID);
								Log.i(TAG, "handle \"is all\"");
							}
						}
					} else {
						// Manual input and from-VIP both match against mSenders, so they share
						// this branch. A message fires once per matching entry, so duplicate
						// entries fire it more than once.
						if (!mIsNotFromVIP) {
							for (int i=0; i<mSenders.length(); ++i) {
								for (SmsMessage currentSms : message) {
									try {
										String phoneNumber = currentSms.getDisplayOriginatingAddress();
										String body = currentSms.getDisplayMessageBody();
										if (phoneNumber != null && body != null) {
											// clause "manul input" or "is from vip"
											if (phoneNumber.equals(
													toOriginatingAddress(mSenders.getString(i), currentSms))
													&& body.contains(mKeywords)) {
												postData(currentSms.getDisplayOriginatingAddress(),
														currentSms.getDisplayMessageBody());
												mConditionHandler.handleTrigger(mInstanceID);
												Log.i(TAG, "handle \"manul input or from vip\"");
											}		
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// One unreadable sender entry abandons every remaining
										// message in this broadcast.
										return;
									}
								}
							}
							// Keeps the not-from-VIP loop below from also running.
							return;
						}
						//clause "is not from vip"
						for (SmsMessage currentSms : message) {
							// Must be set before contains(), which compares against mNumber.
							mNumber = currentSms.getDisplayOriginatingAddress();
							if (currentSms.getDisplayMessageBody().contains(mKeywords) && !contains(currentSms)) {
								postData(mNumber, currentSms.getDisplayMessageBody());
								mConditionHandler.handleTrigger(mInstanceID);
								Log.i(TAG, "handle \"is not from vip\"");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Posts three items in order: the sender, the text, and the same text again as speech input.
	 */
	private void postData(String address, String body) {
		Log.i(TAG, "start to post data");
        Bundle data = new Bundle();
        data.putString("key_mime_type", "aware/sms-phonenumber");
        data.putString("key_value", address);
        mConditionHandler.postData(data, mSituationID, mInstanceID);
        
        data = new Bundle();
        data.putString("key_mime_type", "aware/sms-text");
        data.putString("key_value", body);
        mConditionHandler.postData(data, mSituationID, mInstanceID);

        data= new Bundle();
        data.putString("key_mime_type", "aware/tts-text");
        data.putString("key_value", body);
        mConditionHandler.postData(data, mSituationID, mInstanceID);
        Log.i(TAG, "posted all data");
	}

	/**
	 * Builds a full sender number from the leading part of the service center address followed by
	 * the stored number. Example: service center "+15551234567" (12 chars) and stored "5550001" (7
	 * chars) keep "+1555" and give "+15555550001". When the service center address is missing or
	 * shorter than the stored number, the stored number is returned as is.
	 */
	private String toOriginatingAddress(String address, SmsMessage message) {
		if (message.getServiceCenterAddress() == null
				|| message.getServiceCenterAddress().length() < address.length()) {
			return address;
		}
		String serviceCenterAddress = message.getServiceCenterAddress().
				substring(0, message.getServiceCenterAddress().length() - address.length());
		Log.i(TAG,"originating address of the sms-sender is " + serviceCenterAddress + address);
		return serviceCenterAddress + address;
	}

	/**
	 * True when any stored sender, rebuilt by toOriginatingAddress, equals mNumber; entries that
	 * cannot be read are skipped.
	 */
	private boolean contains(SmsMessage message) {
		if (null != mSenders) {
			for (int i=0; i<mSenders.length(); ++i){
				try {
					if (toOriginatingAddress(mSenders.getString(i), message).equals(mNumber)) {
						Log.i(TAG,"selected numbers contain the sms address.");
						return true;
					}
				} catch (JSONException e) {
					Log.e(TAG,"Failed to get string from JSONArray");
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
