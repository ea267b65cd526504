/*
 * Test DataNode whose start and stop only create and release a descriptor pair through the native
 * helper, exposing its first entry as fd while started and null otherwise; it always reports
 * itself available and returns null from both mapping calls.
 */
package com.intel.aware.csp.datalooper.v2.test;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;

public class DataNodeTest extends DataNode{

    int []mPipe;

    public DataNodeTest(String name, int sensorType, Callback callback) {
        super(name, sensorType, callback);
    }

    @Override
    public void setProperty(String property) throws Exception {

    }

    @Override
    public void start() throws Exception {
        mPipe = AwareNativeHelper.pipe();
    }

    @Override
    public void stop() throws Exception {
        AwareNativeHelper.close(mPipe);
        // Clearing the array makes fd() return null again after stop.
        mPipe = null;
    }

    @Override
    public Integer fd() {
        return (mPipe == null)?null: mPipe[0];
    }

    @Override
    public boolean available() { return true; }

    @Override
    public Map mapFromFd(int fd, String mapName) {
        return null;
    }

    @Override
    public String mapFdJson(int fd, String contextName) {
        return null;
    }
}
