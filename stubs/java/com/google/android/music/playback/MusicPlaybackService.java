/*
 * Stand-in for the music app's playback service, another app that is not here: a plain binder
 * that records the transaction codes it gets and answers each with no exception and 0 (not playing).
 */
package com.google.android.music.playback;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.music.playback.IMusicPlaybackService";

    /** The transaction codes received, in order. */
    public final List<Integer> mCodes = new ArrayList<Integer>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        synchronized (mCodes) {
            mCodes.add(code);
        }
        reply.writeNoException();
        reply.writeInt(0);
        return true;
    }
}
