/*
 * Stand-in for the music app's playback service, another app that is not here: a plain binder
 * that records the transaction codes it gets and keeps a playing state, set by play and cleared by
 * pause as Music2Control sends them to version 6.0.0 (the version the host example installs). It
 * answers each call with no exception and that state, which is what isPlaying reads.
 */
package com.google.android.music.playback;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.music.playback.IMusicPlaybackService";

    /** Play and pause of version 6.0.0: Music2Control sends its ids 8 and 7 as codes id + 1. */
    private static final int PLAY = 9;
    private static final int PAUSE = 8;

    /** The transaction codes received, in order. */
    public final List<Integer> mCodes = new ArrayList<Integer>();

    private boolean mPlaying = false;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        synchronized (mCodes) {
            mCodes.add(code);
            if (code == PLAY || code == PAUSE) {
                mPlaying = code == PLAY;
            }
            reply.writeNoException();
            reply.writeInt(mPlaying ? 1 : 0);
        }
        return true;
    }
}
