/*
 * Stand-in for the phone app's SMS service (ISms, "isms"), which Robolectric does not serve:
 * without it SmsManager cannot tell the subscription to send on. Sending itself is Robolectric's
 * SmsManager shadow.
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;

public class SmsService extends ISms.Default {
    private final Binder mBinder = new Binder();

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    /** The subscription that sends SMS: the device's default one. */
    @Override
    public int getPreferredSmsSubscription() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
