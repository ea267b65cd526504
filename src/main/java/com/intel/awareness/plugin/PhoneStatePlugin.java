/*
 * Reports whether the phone's call state matches a configured state (idle, ringing or in a call)
 * and, for ringing, whether the caller's number passes a filter against a selected number list.
 * setParam parses the JSON configuration into the given state and ringing filters, and getState
 * compares them with the last known current state whenever it is polled. active reads the current
 * state and registers a call-state listener through the main looper, and deActive removes it the
 * same way. After castToTrigger has been called, the listener reports entering and leaving the
 * given state to mConditionHandler and posts the number and state as three data bundles through
 * postData. Numbers are compared after known country-code prefixes are stripped.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneStatePlugin extends StateBase {

    private static final String TAG = "PhoneStatePlugin";
    private boolean mIsRunning;
    private boolean mState;
    public static final int PLUGIN_VERSION = 0;
    /**
     * A TelephonyManager CALL_STATE_* value; getDescription reads 0 as idle, 1 as ringing and
     * anything else as in call.
     */
    private int mGivenPhoneState;
    private int mCurrentPhoneState;
    private MyPhoneStateListener mPhoneStateListener;
    private String mParameter;
    private TelephonyManager mTelephonyManager;
    private String mIncomingNumber;
    /**
     * Set when a ringing call was reported true, so that leaving the ringing state reports false
     * only for a call that was reported true.
     */
    private boolean mInHandlingTrue;
    private boolean mIsAll;
    private boolean mIsFromVIP;
    private boolean mIsNotFromVIP;
    private String mContactsToShow;
    /**
     * Set by castToTrigger and never cleared here; until then the listener tracks the state but
     * reports nothing.
     */
    private boolean mCastToTrigger;
    private JSONArray mSelectedNumbers;
    /**
     * Each prefix is checked in array order and stripped when it matches, e.g. "+4412345" becomes
     * "12345"; numbers without a leading plus are left unchanged.
     */
    private final String[] mCountryCodes = {"+86", "+61", "+55", "+33", "+852", "+91", "+81", "+64", "+850", "+82", "+27", "+48", "+7", "+44", "+1"};
    public static final String PARAM_KEY_VERSION = "key-version",
            PARAM_KEY_GIVEN_PHONE_STATE = "key-given-phone-state",
            PARAM_KEY_IS_ALL = "key-is-all", PARAM_KEY_IS_FROM_VIP = "key-is-from-vip",
            PARAM_KEY_IS_NOT_FROM_VIP = "key-is-not-from-vip", PARAM_KEY_CONTACTS_TO_SHOW = "key-contacts-to-show",
            PARAM_KEY_SELECTED_NAMES = "key-selected-names",
            PARAM_KEY_SELECTED_NUMBERS = "key-selected-numbers";

    @Override
    public boolean active() {
        // Computes an initial result so getState-style answers are right before any callback
        // arrives.
        mCurrentPhoneState = getCurrentPhoneState();

        if(mGivenPhoneState == mCurrentPhoneState)
            mState = true;
        else
            mState = false;

        Handler mainHandler = new Handler(mContext.getMainLooper());

        // The listener is created and registered only when the main looper runs this, after active
        // has returned; mTelephonyManager is already set by getCurrentPhoneState above.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                mPhoneStateListener = new MyPhoneStateListener();
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        };
        mainHandler.post(myRunnable);
        mCurrentPhoneState = getCurrentPhoneState();
        mIsRunning = true;
        return true;
    }

    @Override
    public boolean deActive() {
        // Unregistration is queued on the main looper after any pending registration.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Guards a deActive that runs before any active has registered a listener.
                if (mPhoneStateListener != null)
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        });
        mIsRunning = false;
        return true;
    }

    @Override
    public String getParam() {
        return mParameter;
    }

    @Override
    public boolean isActive() {
        return mIsRunning;
    }

    @Override
    public boolean setParam(String params) {
        boolean isvalid = true;
        Log.d(TAG, "Phone State Plugin params: " + params);

        try {
            JSONObject paramsAsJSON = new JSONObject(params);
            mGivenPhoneState = paramsAsJSON.getInt(PARAM_KEY_GIVEN_PHONE_STATE);
            //Further checks will be evaluated only if user selects ringing state
            if(mGivenPhoneState == TelephonyManager.CALL_STATE_RINGING)
            {
                mIsAll = paramsAsJSON.getBoolean(PARAM_KEY_IS_ALL);
                //Again further checks will be evaluated only if mIsAll is false
                if(!mIsAll)
                {
                    mIsFromVIP = paramsAsJSON.getBoolean(PARAM_KEY_IS_FROM_VIP);
                    // Reset so a config listed as from-VIP never takes the not-from-VIP branch in
                    // getState or the listener.
                    mIsNotFromVIP = false;
                    // Read for every ringing config that is not for all callers; contains uses it
                    // for the from, not-from and specific-contact cases alike.
                    mSelectedNumbers = paramsAsJSON.getJSONArray(PARAM_KEY_SELECTED_NUMBERS);
                    if(!mIsFromVIP)
                    {
                        mIsNotFromVIP = paramsAsJSON.getBoolean(PARAM_KEY_IS_NOT_FROM_VIP);
                        if(!mIsNotFromVIP)
                        {
                            mContactsToShow = paramsAsJSON.getString(PARAM_KEY_CONTACTS_TO_SHOW);
                        }
                    }
                }
            }
            isvalid = true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        mParameter = params;
        // Clears the last caller, so contains compares against an empty string until the listener
        // reports a call.
        mIncomingNumber = "";

        return isvalid;
    }

    @Override
    public String getDescription() {
        String desc = null;
        switch(mGivenPhoneState){
            case 0:
                desc =  "In Idle";
                break;
            case 1:
                // Filters are checked in the same priority order as in getState: all, from VIP,
                // not from VIP, then named contacts.
                if(mIsAll)
                    desc = "In Ringing From All";
                else if(mIsFromVIP)
                    desc = "In Ringing From VIP";
                else if(mIsNotFromVIP)
                    desc = "In Ringing Not From VIP";
                else
                    desc = "In Ringing From " + mContactsToShow;
                break;
            default:
                desc = "In Call";
                break;
        }
        return desc;
    }

    @Override
    public boolean castToTrigger() {
        mCastToTrigger = true;
        return mCastToTrigger;
    }

    @Override
    public boolean getState() {
        // Example: given ringing with the not-from-VIP filter, current state ringing, and a caller
        // found in the list, contains is true so the result is false.
        if(mGivenPhoneState == mCurrentPhoneState)
        {
            if (mGivenPhoneState == TelephonyManager.CALL_STATE_RINGING) {
                if (mIsAll) {
                    mState = true;
                }
                else if(mIsFromVIP)
                {
                    mState = contains();
                }
                else if(mIsNotFromVIP)
                {
                    mState = !contains();
                }
                else
                {
                    // The named-contacts case uses the same list test as the VIP case.
                    mState = contains();
                }
            }
            else
                mState = true;
        }
        else
            mState = false;
        Log.i(TAG, "current phone state: " + mState);
        return mState;
    }

    @Override
    public boolean expired() {
        return false;
    }

    class MyPhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            // Stored before the checks so contains below compares this call's number.
            mIncomingNumber = incomingNumber;

            // Only changes of state are acted on; repeat callbacks for the same state just update
            // the number.
            if (mCurrentPhoneState != state) {

                // Entering the given state: for ringing, true is reported only if the filter
                // passes (all callers; not-from-VIP when contains is false; otherwise when
                // contains is true), while idle and in-call are reported true with no filter.
                if (mGivenPhoneState == state) {
                    mCurrentPhoneState = state;
                    if (mCastToTrigger) {
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            if (mIsAll) {
                                Log.i(TAG, "Phone State Plugin is Handling all incoming call true");
                                postData(incomingNumber, state);
                                mConditionHandler.handleState(mInstanceID, true);
                                mInHandlingTrue = true;
                            } else if (mIsNotFromVIP) {
                                if (!contains()) {
                                    postData(incomingNumber, state);
                                    mConditionHandler.handleState(mInstanceID, true);
                                    mInHandlingTrue = true;
                                }
                            } else if (contains()) {
                                postData(incomingNumber, state);
                                Log.i(TAG, "posted the incoming number.");
                                mConditionHandler.handleState(mInstanceID, true);
                                mInHandlingTrue = true;
                            }
                        } else if (state != TelephonyManager.CALL_STATE_RINGING) {
                            postData(incomingNumber, state);
                            mConditionHandler.handleState(mInstanceID, true);
                        }
                    }
                } else if (mGivenPhoneState == mCurrentPhoneState) {
                    mCurrentPhoneState = state;
                    if (mCastToTrigger) {
                        if (mGivenPhoneState == TelephonyManager.CALL_STATE_RINGING && mInHandlingTrue) {
                            postData(incomingNumber, state);
                            mConditionHandler.handleState(mInstanceID, false);
                            mInHandlingTrue = false;
                        } else if (mGivenPhoneState != TelephonyManager.CALL_STATE_RINGING) {
                            postData(incomingNumber, state);
                            mConditionHandler.handleState(mInstanceID, false);
                        }
                    }
                }
            }
            Log.i(TAG, "incoming number: " + incomingNumber);
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Returns the number with each matching prefix from mCountryCodes removed in turn.
     */
    private String removeCountryCodes(String incomingNum)
    {
        for(int i=0; i < mCountryCodes.length; i++)
        {
            if (incomingNum.startsWith(mCountryCodes[i]))
                incomingNum = incomingNum.substring(mCountryCodes[i].length());
        }
        return incomingNum;
    }

    private boolean contains()
    {
        if(mSelectedNumbers != null) {
            String selectedNumber;
            String incomingNum = new String(mIncomingNumber);
            incomingNum = removeCountryCodes(incomingNum); // Remove all the country codes
            Log.i(TAG, " incomingNum " + incomingNum + " mIncomingNumber " + mIncomingNumber);

            // Returns true at the first match; an entry that cannot be read as a string is logged
            // and skipped.
            for (int i = 0; i < mSelectedNumbers.length(); i++) {
                try {
                    selectedNumber = mSelectedNumbers.getString(i);
                    selectedNumber = new String(selectedNumber);
                    selectedNumber = removeCountryCodes(selectedNumber);//Remove all the country codes
                    Log.i(TAG, "selectedNumber " + selectedNumber + " mSelectedNumbers " + mSelectedNumbers.getString(i));

                    if (selectedNumber.equals(incomingNum))
                    {
                        Log.i(TAG, "is vip true");
                        return true;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to get string from JSONArray");
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "is vip false");
        return false;
    }

    private void postData(String incomingNumber, int phoneState)
    {
        String finalNumber = "";

        // Puts a space between characters, e.g. "1234" becomes "1 2 3 4"; an empty number gives
        // "". The same spaced string goes into both the text and phone-number bundles.
        for (int i = 0; i < incomingNumber.length(); i++) {
            if (i == 0)
                finalNumber = finalNumber + incomingNumber.charAt(i);
            else
                finalNumber = finalNumber + " " + incomingNumber.charAt(i);
        }

        //Data 1
        Bundle arg0 = new Bundle();
        arg0.putString("key_mime_type", "aware/tts-text");
        arg0.putString("key_value", finalNumber);
        mConditionHandler.postData(arg0, mSituationID, mInstanceID);

        //Data 2
        Bundle arg1 = new Bundle();
        arg1.putString("key_mime_type", "aware/sms-phonenumber");
        arg1.putString("key_value", finalNumber);
        mConditionHandler.postData(arg1, mSituationID, mInstanceID);

        //Data 3
        Bundle arg2 = new Bundle();
        arg2.putString("key_mime_type", "aware/aware-phone-state");
        // For a state outside these three cases key_value is left unset, but the bundle is still
        // posted.
        switch (phoneState) {
            case TelephonyManager.CALL_STATE_IDLE:
                arg2.putString("key_value", "aware_phone_state_idle");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                arg2.putString("key_value", "aware_phone_state_ringing");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                arg2.putString("key_value", "aware_phone_state_in_call");
                break;
        }
        mConditionHandler.postData(arg2, mSituationID, mInstanceID);

        Log.i(TAG, "posted data");
    }

    /**
     * Fetches the telephony service on each call and keeps it in mTelephonyManager, which the
     * listener registration and removal in active and deActive use.
     */
    private int getCurrentPhoneState()
    {
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getCallState();
    }
}
