/*
 * Same session lifecycle as the first AwareService node, but it runs against the second service
 * interface. The sensor is chosen by the node's name through openSessionByName instead of by
 * sensor id. start opens the session, applies the option, starts streaming with rate, delay and
 * mode, and wraps the descriptor in an auto-closing stream. On failure it releases what it holds
 * and rethrows, and stop reverses these steps. mapFdJson is left to the client library instead of
 * Gson.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceClient2;

import java.util.Map;
import java.util.TreeMap;

/**
 * An implementation of the DataNode based on the AwareService wrapper.
 */
public class DataNodeAwareService2 extends DataNode {
    final String TAG = DataNodeAwareService.class.getSimpleName();

    private final Binder mToken = new Binder();
    /**
     * Cached at construction from the second client; start, setProperty and stop throw when it is
     * null.
     */
    private IAwareService2 mService;
    /**
     * Handle of the open session, or 0 when none is open.
     */
    private long mSession;
    private ParcelFileDescriptor mPshFd;
    private int mRawFd;

    static final int CONTEXT_PROP = 0;

    public DataNodeAwareService2(String name, int sensor, Callback callback) {
        super(name, sensor, callback);
        mService = AwareServiceClient2.getService2();
    }

    @Override
    public void start() throws Exception {
        if (mService == null)
            throw new Exception("AwareService not exist");

        try {
            // The session is keyed by mName, so the name given to the constructor must be one that
            // the service recognises.
            mSession = mService.openSessionByName(mToken, mName);
            if (mSession == 0)
                throw new Exception("openSession failed");
            // A failure to set the option only writes a warning, and start goes on to stream.
            if (mOption != null && mService.setProperty(mSession, CONTEXT_PROP, mOption) < 0)
                Log.w(TAG, String.format("DataNodeAwareService.start mService.setProperty failed: %s", mOption));
            if (mService.startStreaming(mSession, mRate, mDelay, mCont) < 0)
                throw new Exception("startStreaming failed");
            mPshFd = mService.getFd(mSession);
            if (mPshFd == null)
                throw new Exception("getFd failed");
            mRawFd = mPshFd.getFd();
            // The auto-closing stream takes ownership of mPshFd, so the two are released together.
            mStream = new ParcelFileDescriptor.AutoCloseInputStream(mPshFd);
        } catch (Exception e) {
            // We may get partially opened session, so close everything we've done
            try {
                // Only the stream is closed when it exists, because that also closes the
                // descriptor; otherwise the bare descriptor is closed.
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                } else if (mPshFd != null) {
                    mPshFd.close();
                    mPshFd = null;
                }
                // A session that opened but failed later is stopped and closed, so no service-side
                // session is left behind.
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
        // A null value is ignored; a negative reply throws.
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
            // Teardown runs service calls first and the stream last, and the fields are reset only
            // when all three succeed.
            mService.stopStreaming(mSession);
            mService.closeSession(mSession);
            mStream.close();
            mStream = null;
            mPshFd = null;
            mSession = 0;
        } catch (Exception e) {
            // We may get partially stopped session, so close everything we've done
            try {
                // Cleanup for a failed stop releases whichever of the stream or the session is
                // still held, then the original error is rethrown below.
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
            // Probes by name with a temporary session, and the finally block closes it again.
            session = mService.openSessionByName(mToken, mName);
            available = (session != 0);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Runs even after an exception, so an opened probe session is still closed. An
            // exception leaves the result false.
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
        // A negative client result is reported as null.
        if (AwareServiceClient2.mapFromFd(fd, path, map) < 0)
            map = null;
        return map;
    }

    @Override
    public String mapFdJson(int fd, String path) {
        // The JSON comes straight from the client library and does not go through mapFromFd.
        return AwareServiceClient2.mapFdJson(fd, path);
    }
}
