/*
 * Stand-in for the record of text messages the phone app sends, which Robolectric's SmsManager
 * shadow keeps only for the last one: it keeps every message sent, in order.
 */
package com.android.phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@Implements(SmsManager.class)
public class SentSms extends ShadowSmsManager {
    /** Each message sent, as destination "text". */
    public final List<String> mSent = new ArrayList<String>();

    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        mSent.add(destinationAddress + " \"" + text + "\"");
    }
}
