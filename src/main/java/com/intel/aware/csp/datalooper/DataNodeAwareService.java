/*
 * Data node that streams through the AwareService binder. The constructor caches the service.
 * start opens a session for the sensor id, sends the option as the context property, starts
 * streaming with the configured rate, delay and mode, and wraps the returned descriptor in an
 * auto-closing stream that stream() exposes. stop undoes these steps in order. When start or stop
 * fails partway, it releases whatever is still held before it rethrows. available() checks for
 * support by opening a throwaway session and closing it at once.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService;
import com.intel.aware.awareservice.client.AwareServiceClient;

import java.util.Map;
import java.util.TreeMap;

/**
 * An implementation of the DataNode based on the AwareService wrapper.
 */
public class DataNodeAwareService extends DataNode {
    final String TAG = DataNodeAwareService.class.getSimpleName();

    /**
     * Binder token that identifies this node to the service when it opens sessions.
     */
    private final Binder mToken = new Binder();
    private IAwareService mService;
    /**
     * Session handle: 0 means none is open, and setProperty and stop refuse to run in that state.
     */
    private long mSession;
    private ParcelFileDescriptor mPshFd;
    private int mRawFd;

    /**
     * Property id under which option strings are sent to the service.
     */
    static final int CONTEXT_PROP = 0;

    public DataNodeAwareService(String name, int sensor, Callback callback) {
        super(name, sensor, callback);
        mService = AwareServiceClient.getService();
    }

    @Override
    public void start() throws Exception {
        if (mService == null)
            throw new Exception("AwareService not exist");

        try {
            mSession = mService.openSession(mToken, mSensor);
            if (mSession == 0)
                throw new Exception("openSession failed");
            // A rejected option is only logged, so streaming still starts with the service's
            // default property.
            if (mOption != null && mService.setProperty(mSession, CONTEXT_PROP, mOption) < 0)
                Log.w(TAG, String.format("DataNodeAwareService.start mService.setProperty failed: %s", mOption));
            if (mService.startStreaming(mSession, mRate, mDelay, mCont) < 0)
                throw new Exception("startStreaming failed");
            mPshFd = mService.getFd(mSession);
            if (mPshFd == null)
                throw new Exception("getFd failed");
            mRawFd = mPshFd.getFd();
            // From here on the stream owns the descriptor, and closing the stream also closes
            // mPshFd.
            mStream = new ParcelFileDescriptor.AutoCloseInputStream(mPshFd);
        } catch (Exception e) {
            // We may get partially opened session, so close everything we've done
            try {
                // When the stream exists, closing it also releases the descriptor, so only one of
                // the two is closed and the descriptor is never closed twice.
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                } else if (mPshFd != null) {
                    mPshFd.close();
                    mPshFd = null;
                }
                // Streaming is stopped before the session is closed, the same order that stop
                // uses.
                if (mSession != 0) {
                    mService.stopStreaming(mSession);
                    mService.closeSession(mSession);
                    mSession = 0;
                }
            } catch (Exception exp) {
                // Fail silently here since the exception thrown from here is less informative than original exception
                exp.printStackTrace();
            }
            // Rethrow exception after all possible cleanup
            throw new Exception(e);
        }
    }

    @Override
    public void setProperty(String value) throws Exception {
        if (mService == null)
            throw new Exception("AwareService not exist");
        if (mSession == 0)
            throw new Exception("Session is not opened");
        // A null value is skipped with no error; only a negative reply from the service throws.
        if (value != null && mService.setProperty(mSession, CONTEXT_PROP, value) < 0)
            throw new Exception("setProperty failed");
    }

    @Override
    public void stop() throws Exception {
        if (mService == null)
            throw new Exception("AwareService not exist");
        if (mSession == 0)
            throw new Exception("Session is not opened");

        try {
            // Order: stop streaming, close the session, then close the stream. Fields are cleared
            // only after every call has succeeded.
            mService.stopStreaming(mSession);
            mService.closeSession(mSession);
            mStream.close();
            mStream = null;
            mPshFd = null;
            mSession = 0;
        } catch (Exception e) {
            // We may get partially stopped session, so close everything we've done
            try {
                // If one of the calls above failed, anything still set is released a second time,
                // and each field is cleared as it goes.
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                }
                if (mSession != 0) {
                    mService.stopStreaming(mSession);
                    mService.closeSession(mSession);
                    mSession = 0;
                }
            } catch (Exception exp) {
                // Fail silently here since the exception thrown from here is less informative than original exception
                exp.printStackTrace();
            }
            // Rethrow exception after all possible cleanup
            throw new Exception(e);
        }
    }

    @Override
    public Integer fd() {
        Integer fd = null;
        if (mPshFd != null) {
            try {
                // Reads the descriptor number from the live ParcelFileDescriptor; on failure the
                // error is printed and null is returned.
                fd = mPshFd.getFd();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return fd;
    }

    @Override
    public boolean available() {
        boolean available = false;
        long session = 0;
        try {
            // Probe only: this session is not kept in mSession, and it is closed in the finally
            // block below.
            session = mService.openSession(mToken, mSensor);
            available = (session != 0);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // The probe session is closed even when something fails after it was opened. Any
            // exception makes the result false.
            if (session != 0) {
                try {
                    mService.closeSession(session);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        return available;
    }

    @Override
    public Map mapFromFd(int fd, String path) {
        Map map = new TreeMap();
        // A negative result from the client gives null rather than a partial map.
        if (AwareServiceClient.mapFromFd(fd, path, map) < 0)
            map = null;
        return map;
    }

    @Override
    public String mapFdJson(int fd, String path) {
        String json;
        Map map = mapFromFd(fd, path);
        if (map == null)
            json = null;
        else {
            // The map is a TreeMap, so the JSON keys come out in sorted order.
            Gson gson = new Gson();
            json = gson.toJson(map);
        }
        return json;
    }
}
