/*
 * Connects a DataNode to the aware service over its binder interface. start opens a session by
 * sensor name, trying the name with a "W" suffix first and then the plain name. It then applies
 * any option string, starts streaming with the node's rate, delay and cont settings, and wraps the
 * session's descriptor in an input stream. The session id, descriptor and stream are shared state:
 * setProperty needs a session from a successful start, and stop closes the session and then the
 * stream. available opens and at once closes a probe session with the same name fallback.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceClient2;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareService2 extends DataNode {

    private static final String TAG = "DataNodeAwareService2";

    /**
     * Binder interface that every session call goes through. It may be null; start and setProperty
     * then throw, while stop only logs.
     */
    protected final IAwareService2 mService;

    protected ParcelFileDescriptor mPshFd;
    /**
     * Session id from openSessionByName. 0 means no session is open, and every path that closes a
     * session resets it to 0.
     */
    protected long mSession;
    /**
     * Integer descriptor cached from mPshFd during start.
     */
    protected int mRawFd;

    /**
     * Token passed with every openSessionByName call, one per node instance.
     */
    private final Binder mToken = new Binder();

    /**
     * Property key used when passing the option string to setProperty.
     */
    static final int CONTEXT_PROP = 0;


    /**
     * 
     * @param sname
     *            sensor name
     * @param sensor
     *            sensor type
     * @param cb
     *            callback
     */
    public DataNodeAwareService2(String sname, int sensor, Callback cb) {
        super(sname, sensor, cb);
        // Takes the shared client's service. The four-argument constructor lets a caller supply
        // the interface instead, as Factory does.
        mService = AwareServiceClient2.getService2();
    }

    public DataNodeAwareService2(String name, int sensorType, Callback cb,
            IAwareService2 intf) {
        super(name, sensorType, cb);
        mService = intf;
    }

    /**
     * 
     * @throws Exception
     */
    @Override
    public void start() throws Exception {
        if (mService == null) {
            throw new Exception("AwareService not exist");
        }

        // A service whose process has died is refused before any session call is made.
        if (!mService.asBinder().isBinderAlive()) {
            throw new Exception("AwareService is dead");
        }

        try {
            // prefer the wake-up version of the sensor
            mSession = mService.openSessionByName(mToken, mName + "W");
            // A return of 0 means the name is not offered, so the plain name is tried next. For
            // example, mName "accel" leads to calls for "accelW" and then "accel".
            if (mSession == 0) {
                Log.w(TAG, "WakeUp version of " + mName + " not available");
                mSession = mService.openSessionByName(mToken, mName);
            }
            if (mSession == 0) {
                Log.e(TAG, mName + " not available");
                throw new Exception("openSession failed");
            } else { // mSession > 0
                if (mOption != null) {
                    int ret = mService.setProperty(this.mSession, CONTEXT_PROP, mOption);
                    // A failed option is only logged here, so streaming still starts. setProperty
                    // below throws on the same failure instead.
                    if (ret < 0) {
                        Log.w(TAG, String.format("DataNodeAwareService.start mService.setProperty failed: %s", mOption));
                    }
                }

                // A negative return counts as failure and sends control to the catch block, which
                // closes the session.
                int err = mService.startStreaming(mSession, mRate, mDelay, mCont);
                if (err < 0) {
                    throw new Exception("startStreaming failed");
                }
            }

            mPshFd = mService.getFd(mSession);
            if (mPshFd == null) {
                throw new Exception("getFd failed");
            }
            // The raw fd is read before the descriptor is handed to the stream, which owns and
            // closes it from then on.
            mRawFd = mPshFd.getFd();
            // after this line all parcel file descriptors will be closed upon
            // close
            mStream = new ParcelFileDescriptor.AutoCloseInputStream(mPshFd);

        } catch (Exception exp) {
            // Undoes whatever was opened before the failure: the stream if one exists, otherwise
            // the bare descriptor, then the session. A failed start therefore leaves mSession at 0
            // and mPshFd null. Cleanup errors are only printed, and the original exception is
            // rethrown wrapped.
            try {
                // using stream.close() will automatically call
                // mPshFd.close()
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                    mPshFd = null;
                } else if (mPshFd != null) {
                    mPshFd.close();
                    mPshFd = null;
                }
                if (mSession != 0) {
                    mService.stopStreaming(mSession);
                    mService.closeSession(mSession);
                    mSession = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new Exception(exp);
        }

    }

    /**
     * set aware framework property
     * 
     * @param options
     * @throws Exception
     */
    @Override
    public void setProperty(String options) throws Exception {
        if (mService == null) {
            throw new Exception("AwareService not exist");
        }

        if (!mService.asBinder().isBinderAlive()) {
            throw new Exception("AwareService is dead");
        }

        // Options can only be applied to a session opened by start. A null options string does
        // nothing.
        if (mSession == 0) {
            throw new Exception("Session is not opened");
        } else {
            if (options != null) {
                int ret = mService.setProperty(this.mSession, CONTEXT_PROP, options);
                if (ret < 0) {
                    throw new Exception("setProperty failed");
                }
            }
        }

    }

    /**
     * Closing the stream also closes mPshFd, so only the stream is closed. When mStream is null,
     * the descriptor field is left as it is.
     */
    private void cleanUp() throws Exception {

        // using stream.close() will automatically call mPshFd.close()
        if (mStream != null) {
            mStream.close();
            mStream = null;
            mPshFd = null;
        }
    }

    @Override
    public void stop() throws Exception {

        // stop does not throw for a missing or dead service or an unopened session; it logs each
        // case and still closes the stream.
        if (mService == null) {
            Log.w(TAG, "stop(): AwareService not exist");
        }
        if (mService != null && !mService.asBinder().isBinderAlive()) {
            Log.w(TAG, "stop(): AwareService is dead");
        }
        if (mSession == 0) {
            Log.w(TAG, "stop(): Session is not opened");
        }

        try {
            // Session calls run only when the service is present and alive and a session is open.
            // A failure here is logged and does not prevent cleanUp below.
            if (mService != null && mService.asBinder().isBinderAlive() && mSession != 0) {
                mService.stopStreaming(mSession);
                mService.closeSession(mSession);
                mSession = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "stop(): Exception: "+e.getMessage());
            e.printStackTrace();
        }

        try {
            cleanUp();
        } catch (Exception e) {
            Log.e(TAG, "stop(): Exception: "+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 
     * @return file descriptor
     */
    @Override
    public Integer fd() {
        // Returns null when no descriptor is held, such as before start or after stop. DataPoller
        // drops such nodes from its poll set.
        Integer ret = null;

        if (this.mPshFd != null) {
            try {
                ret = this.mPshFd.getFd();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Query whether current node is available
     * 
     * @return boolean whether server available
     */
    @Override
    public boolean available() {
        // Tests whether either sensor name can be opened now, using a local session so mSession is
        // untouched.
        boolean ret = false;
        long sess = 0;
        
        if (mService != null && mService.asBinder().isBinderAlive()) {
            try {
                sess = mService.openSessionByName(mToken, mName+"W");
                if (sess == 0) {
                    Log.w(TAG, "WakeUp version of "+mName + " not available");
                    sess = mService.openSessionByName(mToken, mName);
                }
                if (sess != 0) {
                    ret = true;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                // Any probe session that did open is closed in finally, so the check leaves none
                // open even when a later call threw.
                if (sess != 0) {
                    try {
                        mService.closeSession(sess);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    
    
    /**
     * map driver property from a file descriptor
     * 
     * @param fd file descriptor
     * @param prop map name
     * @return map, or null on failure
     */
    @Override
    public Map<String, String> mapFromFd(int fd, String prop) {
        
        // TreeMap keeps the keys sorted. The helper fills it, and a negative return discards it so
        // the caller gets null.
        Map<String, String> ret = new TreeMap<String, String>();
        if (AwareServiceClient2.mapFromFd(fd, prop, ret) < 0) {
            ret = null;
        }
        return ret;
    }

    /**
     * map driver property in json format from a file descriptor
     * 
     * @param fd file descriptor
     * @param prop context name
     * @return string in json format
     */
    @Override
    public String mapFdJson(int fd, String prop) {

        // Delegates to the static client helper; mService is not involved.
        return AwareServiceClient2.mapFdJson(fd, prop);
    }

}
