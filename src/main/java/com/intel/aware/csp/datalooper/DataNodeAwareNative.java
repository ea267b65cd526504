/*
 * Data node that streams through direct native calls rather than a service. start creates a pipe
 * and gives its write end to the native layer with the sensor, option and batch rate. Readers get
 * the read end from fd(), and stop halts the native stream and closes both ends. Decoded records
 * come back as a sorted map or as its Gson JSON.
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.Gson;
import com.intel.aware.csp.jni.AwareNative;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * An implementation of the DataNode based on direct native interface.
 */
public class DataNodeAwareNative extends DataNode {

    /**
     * Two descriptors: index 0 is the read end returned by fd(), index 1 is the write end used by
     * the native side. The field is null while the node is not streaming.
     */
    int[] mPipe;

    public DataNodeAwareNative(String name, int sensor, Callback callback) {
        super(name, sensor, callback);
    }

    @Override
    public void start() throws Exception {
        mPipe = AwareNativeHelper.pipe();
        // A negative result means the start failed; the pipe is closed and cleared so that fd()
        // returns null and stop returns early.
        if (AwareNative.startWithRate(mPipe[1], mSensor, mOption, mRate) < 0) {
            AwareNativeHelper.close(mPipe);
            mPipe = null;
            throw new Exception("AwareNative start failed");
        }
    }

    /**
     * Has no effect for this node, and it never throws.
     */
    @Override
	public void setProperty(String property) throws Exception {
	}

    @Override
    public void stop() throws Exception {
        // A node whose start failed has no pipe left to stop.
        if (mPipe == null) return;
        AwareNative.stop(mPipe[1]);
        AwareNativeHelper.close(mPipe);
        mPipe = null;
    }

    @Override
    public Integer fd() {
        return mPipe == null ? null : mPipe[0];
    }

    @Override
    public boolean available() {
        return AwareNative.isAvailable(mSensor);
    }

	@Override
	public Map mapFromFd(int fd, String sensorName) {
        Map map = new TreeMap();
        // A negative native result gives null, so a failure can be told apart from an empty
        // record.
        if (AwareNative.mapFromFd(fd, sensorName, map) < 0)
            map = null;
        return map;
	}

    @Override
    public String mapFdJson(int fd, String sensorName) {
        String json;
        Map map = mapFromFd(fd, sensorName);
        if (map == null)
            json = null;
        else {
            Gson gson = new Gson();
            json = gson.toJson(map);
        }
        return json;
    }
}
