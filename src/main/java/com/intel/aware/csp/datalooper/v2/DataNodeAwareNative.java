/*
 * Runs a stream through the native library. start makes a pipe, passes its index-1 descriptor and
 * the stored parameters to the native start, and fd exposes index 0 for reading. stop reverses
 * this and clears the pipe, so fd returns null whenever the node is not running.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.csp.jni.AwareNative2;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;

public class DataNodeAwareNative extends DataNode {

    public DataNodeAwareNative(String name, int sensor, Callback cb) {
        super(name, sensor, cb);
    }

    @Override
    public void start() throws Exception {
        mPipe = AwareNativeHelper.pipe();
        // A negative result means failure, so the pipe is closed before throwing and no
        // descriptors stay open.
        if (AwareNative2.start(mPipe[1], mName, mOption, mRate, mDelay, mCont) < 0) {
            AwareNativeHelper.close(mPipe);
            mPipe = null;
            throw new Exception("AwareNative start failed");
        }
    }

    @Override
    public void stop() throws Exception {
        // A node whose start failed has no pipe left to stop.
        if (mPipe == null) return;
        AwareNative2.stop(mPipe[1]);
        AwareNativeHelper.close(mPipe);
        mPipe = null;
    }

    @Override
    public Integer fd() {
        if (null == mPipe) return null;
        return mPipe[0];
    }

    @Override
    public boolean available() {
        // Availability is checked by name only; the sensor id is not used.
        return AwareNative2.isAvailable(mName);
    }

    @Override
    public void setProperty(String option) throws Exception {
    }

    @Override
    public Map mapFromFd(int fd, String mapName) {
        return null;
    }

    @Override
    public String mapFdJson(int fd, String contextName) {
        return AwareNative2.mapFdJson(fd, contextName);
    }

    int[] mPipe;
}
