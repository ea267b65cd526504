/*
 * Stands in for the aware service during tests, answering every query with fixed values and
 * backing the stream calls with a real local pipe. startStreaming opens the pipe and preloads it,
 * getFd hands out a duplicate of its read end, and stopStreaming closes both ends. All three share
 * mInput, mOutput and mFD, so they are meant to be called in that order. Session handles are
 * accepted but never looked at.
 */
package com.intel.aware.csp.datalooper.v2.test;

import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.intel.aware.awareservice.IAwareService2;

import java.io.IOException;

    public class AwareServiceTest implements IAwareService2 {
        ParcelFileDescriptor.AutoCloseInputStream mInput;
        ParcelFileDescriptor.AutoCloseOutputStream mOutput;
        /**
         * A local Binder with no remote side, returned by asBinder so callers that need a binder
         * identity get a stable, non-null object.
         */
        private final Binder mFakeBinder = new Binder();
        /**
         * Raw number of the pipe's read end; -1 means no stream is open.
         */
        int mFD = -1;

        @Override
        public IBinder asBinder() {
            return mFakeBinder;
        }

        @Override
        public String getPlatformName() {
            return "test";
        }

        @Override
        public IBinder queryInterface(String interfaceName) {
            return null;
        }

        @Override
        public long openSession(IBinder binder, int sensorType) {
            // Every session gets handle 1, and no other method here reads the handle.
            return 1;
        }

        @Override
        public long openSessionByName(IBinder binder, String sensorName) {
            return 1;
        }

        @Override
        public void closeSession(long handle) {
            /*Do nothing*/
        }

        @Override
        public int startStreaming(long handle, int rate, int delay, int flag) {
            try {
                ParcelFileDescriptor [] fds = ParcelFileDescriptor.createPipe();
                mFD = fds[0].getFd();
                mInput = new ParcelFileDescriptor.AutoCloseInputStream(fds[0]);
                mOutput = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);
                // Put some dummy data into the pipe so the read end has something to consume
                mOutput.write(new byte[20]);
            } catch (IOException exp) {
                exp.printStackTrace();
            }
            return 0;
        }

        @Override
        public int stopStreaming(long handle) {
            // Both streams are closed without a null check, so this needs a prior successful
            // startStreaming.
            try {
                mInput.close();
                mOutput.close();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
            mInput = null;
            mOutput = null;
            mFD = -1;
            return 0;
        }

        @Override
        public ParcelFileDescriptor getFd(long handle) {
            // Returns a duplicate of the current read-end descriptor, owned by the caller. mFD is
            // -1 before start and after stop.
            try {
                return ParcelFileDescriptor.fromFd(mFD);
            } catch (IOException exp) {
                exp.printStackTrace();
                return ParcelFileDescriptor.adoptFd(-1);
            }
        }

        @Override
        public int setProperty(long handle, int prop, String value) {
            return 0;
        }
    }
