/*
 * Drives a music playback service over raw Binder transactions, choosing the transaction index by
 * the installed app's version. getMusicVersion reads the package's versionName into the shared
 * static mPlayMusicVersion. play, pause, next, previous and isPlaying compare that string against
 * the MusicVersion values and pass the matching index to doIt or doItWithRet, which build and send
 * the call. getMusicVersion must have set mPlayMusicVersion before any control method runs, since
 * each one starts by calling equals or startsWith on it.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public class Music2Control {

    /**
     * Written as the interface token at the head of every request parcel, so the receiving Binder
     * can match it against its own interface descriptor before it dispatches the code.
     */
    private static final String DESCRIPTOR = "com.google.android.music.playback.IMusicPlaybackService";
    private static final String TAG = "Music2Control";

    /**
     * Known versionName strings. All but V_6_0 are matched exactly with equals. V_6_0 is matched
     * as a prefix, so any versionName starting with "6.0" selects the 6.0 indices.
     */
    public static enum MusicVersion {
        V_5_2("5.2.1301L.891271"),
        V_5_4("5.4.1413N.1048534"),
        V_5_5("5.5.1511O.1148372"),
        V_5_5_("5.5.1514O.1185867"),
        V_5_7("5.7.1717Q.1530520"),
        V_5_8("5.8.1810R.1720607"),
        V_6_0("6.0");
        private final String value;

        public String getValue() {
            return value;
        }

        MusicVersion(String value) {
            this.value = value;
        }
    }

    // Transaction codes start at IBinder.FIRST_CALL_TRANSACTION (1), hence id + 1.
    private static void doIt(IBinder service, int id)
            throws RemoteException {
        // Both parcels come from the Parcel pool and are recycled in finally, even when transact
        // or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);

            // A flags value of 0 makes this a blocking two-way call, so _reply is filled when
            // transact returns; for example, play on 5.4 passes id 9 and sends code 10.
            service.transact(id + 1, _data, _reply, 0);
            // Rethrows an exception the service wrote into the reply header, so a remote failure
            // surfaces to the caller instead of being dropped.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Same transaction as doIt, for calls whose reply carries one int after the exception header.
     */
    private static boolean doItWithRet(IBinder service, int id)
            throws RemoteException {
        boolean ret;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);

            service.transact(id + 1, _data, _reply, 0);
            _reply.readException();

            // Any nonzero int reads as true, and 0 reads as false.
            ret = 0 != _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }
        // Reached only when the transaction and readInt succeeded; otherwise the exception
        // propagates after the parcels are recycled.
        return ret;
    }

    /**
     * Index 8 on 5.2 and 6.x, and 9 on 5.4 through 5.8, which gives transaction codes 9 and 10. A
     * versionName that matches no entry sends nothing and returns without error.
     */
    public static void play(IBinder service)
            throws RemoteException {
        Log.i(TAG, "Play");
        // In every control method the five 5.4–5.8 entries use an index one higher than 5.2 and
        // 6.x.
        if (mPlayMusicVersion.equals(MusicVersion.V_5_2.getValue()))
            Music2Control.doIt(service, 8);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_4.getValue()))
            Music2Control.doIt(service, 9);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5.getValue()))
            Music2Control.doIt(service, 9);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5_.getValue()))
            Music2Control.doIt(service, 9);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_7.getValue()))
            Music2Control.doIt(service, 9);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_8.getValue()))
            Music2Control.doIt(service, 9);
        else if (mPlayMusicVersion.startsWith(MusicVersion.V_6_0.getValue()))
            Music2Control.doIt(service, 8);
    }

    /**
     * Index 7 on 5.2 and 6.x, and 8 on 5.4 through 5.8; an unknown version sends nothing.
     */
    public static void pause(IBinder service)
            throws RemoteException {
        Log.i(TAG, "Pause");
        if (mPlayMusicVersion.equals(MusicVersion.V_5_2.getValue()))
            Music2Control.doIt(service, 7);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_4.getValue()))
            Music2Control.doIt(service, 8);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5.getValue()))
            Music2Control.doIt(service, 8);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5_.getValue()))
            Music2Control.doIt(service, 8);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_7.getValue()))
            Music2Control.doIt(service, 8);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_8.getValue()))
            Music2Control.doIt(service, 8);
        else if (mPlayMusicVersion.startsWith(MusicVersion.V_6_0.getValue()))
            Music2Control.doIt(service, 7);
    }

    /**
     * Index 11 on 5.2 and 6.x, and 12 on 5.4 through 5.8; an unknown version sends nothing.
     */
    public static void next(IBinder service)
            throws RemoteException {
        Log.i(TAG, "Next version" + mPlayMusicVersion);
        if (mPlayMusicVersion.equals(MusicVersion.V_5_2.getValue()))
            Music2Control.doIt(service, 11);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_4.getValue()))
            Music2Control.doIt(service, 12);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5.getValue()))
            Music2Control.doIt(service, 12);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5_.getValue()))
            Music2Control.doIt(service, 12);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_7.getValue()))
            Music2Control.doIt(service, 12);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_8.getValue()))
            Music2Control.doIt(service, 12);
        else if (mPlayMusicVersion.startsWith(MusicVersion.V_6_0.getValue()))
            Music2Control.doIt(service, 11);
    }

    /**
     * Index 10 on 5.2 and 6.x, and 11 on 5.4 through 5.8; an unknown version sends nothing.
     */
    public static void previous(IBinder service)
            throws RemoteException {
        Log.i(TAG, "Previous");
        if (mPlayMusicVersion.equals(MusicVersion.V_5_2.getValue()))
            Music2Control.doIt(service, 10);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_4.getValue()))
            Music2Control.doIt(service, 11);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5.getValue()))
            Music2Control.doIt(service, 11);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5_.getValue()))
            Music2Control.doIt(service, 11);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_7.getValue()))
            Music2Control.doIt(service, 11);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_8.getValue()))
            Music2Control.doIt(service, 11);
        else if (mPlayMusicVersion.startsWith(MusicVersion.V_6_0.getValue()))
            Music2Control.doIt(service, 10);
    }

    /**
     * Index 6 on 5.2 and 6.x, and 7 on 5.4 through 5.8.
     */
    public static boolean isPlaying(IBinder service)
            throws RemoteException {
        Log.i(TAG, "isPlaying");
        // Stays false for an unrecognised version, so the caller cannot tell "not playing" from
        // "version not handled" by the return value alone.
        boolean isPlaying = false;
        if (mPlayMusicVersion.equals(MusicVersion.V_5_2.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 6);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_4.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 7);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 7);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_5_.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 7);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_7.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 7);
        else if (mPlayMusicVersion.equals(MusicVersion.V_5_8.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 7);
        else if (mPlayMusicVersion.startsWith(MusicVersion.V_6_0.getValue()))
            isPlaying = Music2Control.doItWithRet(service, 6);
        else
            Log.i(TAG, "isPlaying no version");
        return isPlaying;
    }

    public static Intent createIntent() {
        Intent i = new Intent();
        // Names the service component explicitly, so the intent targets that one class inside the
        // music package rather than being resolved through intent filters.
        i.setClassName("com.google.android.music", "com.google.android.music.playback.MusicPlaybackService");
        return i;
    }

    /**
     * Shared by every control method. It is null until getMusicVersion finds the package, and it
     * keeps its earlier value if a later lookup fails or finds no versionName.
     */
    private static String mPlayMusicVersion = null;

    /**
     * Returns nothing and stores the installed package's versionName in mPlayMusicVersion. When
     * the package is not installed, the stack trace is printed and the field is left unchanged.
     */
    public static void getMusicVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo("com.google.android.music", 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if ((packageInfo != null) && (packageInfo.versionName != null)) {
            mPlayMusicVersion = packageInfo.versionName;
        }
    }
}
