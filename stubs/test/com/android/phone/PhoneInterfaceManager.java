/*
 * Stand-in for the phone app's telephony service (ITelephony), which Robolectric does not serve:
 * it keeps the numbers the dialer was given and the numbers called, in order.
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.List;

public class PhoneInterfaceManager extends ITelephony.Default {
    /** The numbers given to the dialer, in order. */
    public final List<String> mDialed = new ArrayList<String>();
    /** The numbers called, in order. */
    public final List<String> mCalled = new ArrayList<String>();
    private final Binder mBinder = new Binder();

    /** TelephonyManager keeps the service only while its binder can be watched. */
    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    @Override
    public synchronized void dial(String number) {
        mDialed.add(number);
    }

    @Override
    public synchronized void call(String callingPackage, String number) {
        mCalled.add(number);
    }
}
