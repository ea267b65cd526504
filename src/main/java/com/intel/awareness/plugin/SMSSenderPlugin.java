/*
 * Action plugin that texts a configured message to a list of numbers and, optionally, to the
 * number found in the situation's data under the type "aware/sms-phonenumber". setParam loads the
 * numbers, the text, a display string and the send-back flag from JSON. active creates the
 * SmsManager and registers a receiver for send results, and deActive undoes both. takeAction
 * relies on that SmsManager and on mContacts from setParam, so it has to follow both calls. Each
 * send carries a broadcast PendingIntent, which the receiver turns into a toast when the send
 * fails.
 */
package com.intel.awareness.plugin;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSSenderPlugin extends ActionBase{
	
	private static final String TAG = "SMSSenderPlugin";

	/**
	 * Set by takeAction from the first returned bundle and never cleared, so a later call that
	 * finds no data reuses the previous sender.
	 */
	private String mLastSender;	//record the last SMS sender which change the situation status
	private String mContent; //the message we want to send out
	private JSONArray mContacts;//the contacts number we want to send to
	
	private boolean mShouldSendBack; //do we want to send the message to the last sender
	private String mContactsToShow;
	private SmsManager mSmsManager;
	/**
	 * The single data type requested from mConditionHandler in takeAction.
	 */
	private ArrayList<String> mMimeTypes;
	/**
	 * Raw JSON, stored only after every key parsed; getParam returns it.
	 */
	private String mParameter;
	
	private boolean mIsRunning;

	/**
	 * Action shared by the PendingIntent and the receiver's filter; the two must match for results
	 * to arrive.
	 */
	private static final String INTENT_SMS_SEND = "SMS send";
	public static final int PLUGIN_VERSION = 0;
	public static final String PARAM_KEY_VERSION = "key-version";
	public static final String PARAM_KEY_CONTACTS_NUMBERS = "key-contacts-numbers";
	public static final String PARAM_KEY_CONTENT = "key-content";
	public static final String PARAM_KEY_CONTACTS_TO_SHOW = "key-contacts-to-show";
	public static final String PARAM_KEY_SHOULD_SEND_BACK = "key-should-send-back";


	/**
	 * These defaults let getDescription run before setParam. mContacts stays null until setParam
	 * succeeds.
	 */
	public SMSSenderPlugin(){
		mContent = "";
		mShouldSendBack = false;
		mContactsToShow = "";
		mIsRunning = false;
	}

	public boolean active() {
		mSmsManager = SmsManager.getDefault();
		mMimeTypes = new ArrayList<>();
		mMimeTypes.add(new String("aware/sms-phonenumber"));
		mIsRunning = true;
		mContext.registerReceiver(mSendStateReceiver, new IntentFilter(INTENT_SMS_SEND));
		return mIsRunning;
	}

	/**
	 * Must follow active, because unregisterReceiver throws for a receiver that was never
	 * registered.
	 */
	public boolean deActive() {
		mSmsManager = null;
		mIsRunning = false;
		mContext.unregisterReceiver(mSendStateReceiver);
		return true;
	}

	public String getParam() {
		return mParameter;
	}

	public boolean isActive() {
		return mIsRunning;
	}

	/**
	 * All four keys are required, and "key-version" is not read. On failure it returns false and
	 * mParameter keeps its old string, although fields read before the failing key are already
	 * replaced.
	 */
	public boolean setParam(String parameters) {
		Log.i(TAG,"start to get parameters from json string: "+parameters);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(parameters);
			mContacts = jsonObject.getJSONArray(PARAM_KEY_CONTACTS_NUMBERS);
			mContent = jsonObject.getString(PARAM_KEY_CONTENT);
			mContactsToShow = jsonObject.getString(PARAM_KEY_CONTACTS_TO_SHOW);
			mShouldSendBack = jsonObject.getBoolean(PARAM_KEY_SHOULD_SEND_BACK);
		}
		 catch (JSONException e) {
			    Log.e(TAG,"failed to get parameters from JSON String :");
				e.printStackTrace();
				return false;
		        }
		mParameter = parameters;

		Log.i(TAG,"finish getting parameters from json string");
		return true;
	}

	
	public void revokeAction() {
	}

	
	/**
	 * Splits the text into SMS-sized parts and sends each part to every non-empty number, then to
	 * the last sender. For example, a text split into 2 parts, 3 numbers and send-back on gives 8
	 * sendTextMessage calls.
	 */
	public void takeAction() {
		int i;
		if(mShouldSendBack){
			// Only the first bundle's "key_value" is used.
			ArrayList<Bundle> bundles = mConditionHandler.getData(mSituationID, mMimeTypes);
			if(bundles.size() != 0)
			{
				Bundle bundle = bundles.get(0);
				mLastSender = bundle.getString("key_value");
				
			}
		}

		// Request code 0 with the same intent yields one PendingIntent for every send, so the
		// receiver sees result codes but cannot tell which message they belong to.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_SMS_SEND), 0);
		

		// Each part goes out as a separate text message.
		ArrayList<String> texts = (ArrayList<String>) mSmsManager.divideMessage(mContent);
		for(String text : texts){
			for (i = 0; i < mContacts.length(); i++)
			{
				try {
					if ((mContacts.getString(i) != null) && ! mContacts.getString(i).equals("")){
						mSmsManager.sendTextMessage(mContacts.getString(i), null, text, sentPI, null);
						Log.i(TAG,"sent a message to " + mContacts.getString(i));
					}
				} catch (JSONException e1) {
					Log.e(TAG, "failed to get phone number from JSONArray :");
					e1.printStackTrace();
				}
			} 
			if(mShouldSendBack){
				if(mLastSender != null){
					mSmsManager.sendTextMessage(mLastSender, null, text, sentPI, null);
					Log.i(TAG,"sent a message to " + mLastSender);
				}
			}
		}
		
	}

	/**
	 * For example, send-back on and a display string "Home" give "Send message to the caller,
	 * Home", with two spaces, because the separator and the name each add one.
	 */
	@Override
	public String getDescription() {
		String description = "Send message to";
		if(mShouldSendBack){
			description+=" the caller";
			if(!mContactsToShow.equals("")){
				description+=", ";
			}
		}
		if(!mContactsToShow.equals("")){
			description+=" "+mContactsToShow;
		}
		
		return description;
	}

	private final BroadcastReceiver mSendStateReceiver = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
			// The result code is set by the SMS service for the broadcast. RESULT_OK and any code
			// not listed fall to the default and show nothing.
			int errorCode = getResultCode();
			switch (errorCode) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
            	StringBuilder sb = new StringBuilder();
            	sb.append("Message send failed");
               	sb.append(" because generic failure");
            	Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
            	break;
            }	

            case SmsManager.RESULT_ERROR_RADIO_OFF: {
            	StringBuilder sb = new StringBuilder();
            	sb.append("Message send failed");
            	sb.append(" because radio was explicitly turned off");
            	Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
            	break;
            }
            	
            case SmsManager.RESULT_ERROR_NULL_PDU: {
            	StringBuilder sb = new StringBuilder();
            	sb.append("Message send failed");
            	sb.append(" because no pdu provided");
            	Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
            	break;
            }
            case SmsManager.RESULT_ERROR_NO_SERVICE: {
            	StringBuilder sb = new StringBuilder();
            	sb.append("Message send failed");
            	sb.append(" because service is currently unavailable");
            	Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
            	break;
            }

            default:
            		break;

			}
		}
	};
}
