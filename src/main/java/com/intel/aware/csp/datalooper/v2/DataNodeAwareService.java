/*
 * Streams data from the older AwareService. start opens a session keyed by this node's Binder
 * token and sensor id, applies the option, starts streaming with the stored rate, delay and cont,
 * and wraps the returned descriptor as the node's input stream. A failure at any step undoes the
 * steps already taken before rethrowing. stop needs an open session and tears things down in the
 * same order; available probes with a throwaway session.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService;
import com.intel.aware.awareservice.client.AwareServiceClient;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareService extends DataNode {

    public DataNodeAwareService(String name, int sensor, Callback cb) {
        super(name, sensor, cb);

        // The service is fetched once; if it is null, start, stop and setProperty throw and
        // available returns false.
        mService = AwareServiceClient.getService();
    }

    @Override
    public void start() throws Exception {

        if (null == mService) {
            throw new Exception("AwareService not exist");
        }

        try {
            mSession = mService.openSession(mToken, mSensor);
            // A session handle of 0 means the open failed, and 0 is also the closed state that
            // stop and setProperty check.
            if (mSession == 0L) {
                throw new Exception("openSession failed");
            }

            if (mOption != null) {
                // A rejected option only logs a warning, and streaming still starts.
                int ret = mService.setProperty(mSession, CONTEXT_PROP, mOption);
                if (ret < 0) {
                    Log.w(TAG, String.format("DataNodeAwareService.start mService.setProperty failed: %s", mOption));
                }
            }

            int ret = mService.startStreaming(mSession, mRate, mDelay, mCont);
            if (ret < 0) {
                throw new Exception("startStreaming failed");
            }

            mPshFd = mService.getFd(mSession);
            if (mPshFd == null) {
                throw new Exception("getFd failed");
            }

            mRawFd = mPshFd.getFd();
            // From here the stream owns the descriptor, because an AutoCloseInputStream closes its
            // descriptor when closed.
            mStream = new ParcelFileDescriptor.AutoCloseInputStream(mPshFd);
        } catch (Exception e) {
            try {
                // Closing the stream covers the descriptor, so the descriptor is closed separately
                // only when no stream was built.
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                } else if (mPshFd != null) {
                    mPshFd.close();
                    mPshFd = null;
                }

                // Streaming is stopped before the session is closed, the same order stop uses.
                if (mSession != 0) {
                    mService.stopStreaming(mSession);
                    mService.closeSession(mSession);
                    mSession = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Cleanup errors are only printed, and the caller receives the original failure
            // wrapped.
            throw new Exception(e);
        }
    }

    @Override
    public void setProperty(String option) throws Exception {
        if (null == mService) {
            throw new Exception("AwareService not exist");
        }
        if (mSession == 0) {
            throw new Exception("Session is not opened");
        }
        if (option != null) {
            // Unlike in start, a rejected option here throws.
            int ret = mService.setProperty(mSession, CONTEXT_PROP, option);
            if (ret < 0) {
                throw new Exception("setProperty failed");
            }
        }
    }


    @Override
    public void stop() throws Exception {
        if (null == mService) {
            throw new Exception("AwareService not exist");
        }
        if (mSession == 0) {
            throw new Exception("Session is not opened");
        }
        try {
            mService.stopStreaming(mSession);
            mService.closeSession(mSession);
            mStream.close();
            mStream = null;
            mPshFd = null;
            mSession = 0;
        } catch (Exception e) {
            // If any step above throws, the remaining cleanup is tried again and the first error
            // is rethrown wrapped.
            try {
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            throw new Exception(e);
        }
    }

    @Override
    public Integer fd() {
        Integer ret = null;

        if (mPshFd != null) {
            try {
                // An error reading the descriptor is printed, and the method returns null.
                ret = mPshFd.getFd();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public boolean available() {
        boolean ret = false;

        long sess = 0;
        try {
            // If openSession returns 0 or throws (including when mService is null), the result is
            // false. A nonzero session gives true and is closed in finally, so probing leaves no
            // session open.
            sess = mService.openSession(mToken, mSensor);
            if (sess != 0) {
                ret = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                if (sess != 0)
                    mService.closeSession(sess);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        return ret;
    }

    private IAwareService mService;

    @Override
    public Map mapFromFd(int fd, String mapName) {
        Map m = new TreeMap();
        // A negative result from the client means failure and yields null; the TreeMap keeps keys
        // sorted.
        if (AwareServiceClient.mapFromFd(fd, mapName, m) < 0)
            m = null;
        return m;
    }

    @Override
    public String mapFdJson(int fd, String contextName) {
        String data = null;
        Map map = mapFromFd(fd, contextName);
        if (map == null) {
            Log.i("STY", "DataNodeAwareService.mapFdJson: mapFromFd returns null");
        } else {
            Gson g = new Gson();
            // Gson serialises the sorted map, so keys appear in the JSON in sorted order.
            data = g.toJson(map);
        }
        return data;
    }


    private ParcelFileDescriptor mPshFd;
    private final Binder mToken = new Binder();
    private long mSession;
    private int mRawFd;

    final String TAG = "DataNodeAwareService";

    static final int CONTEXT_PROP = 0;  // property id used for context options

}
