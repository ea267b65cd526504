/*
 * Reports tilt gestures from a sensor node as JSON records naming the tilt direction. onStarting
 * creates a DataNode whose callback starts or stops the node when the poller adds or removes it,
 * reads a tilt code from the node's fd on each poll and maps it through TILT, and turns
 * reading-thread errors into JSON error records. The node is configured from the option string and
 * then registered; onStopping removes that same node, which mNode holds between the calls.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TiltDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "gesture_tilt_data";
    static final int PSH_SENSOR = 46;
    static final int PSH_RATE = 1;
    static final int PSH_DELAY = 0;

    /**
     * On success value holds the tilt name and error stays "none"; on failure only error is set.
     */
    public static class TiltData {
        public String value;
        public String error = "none";
    }

    /**
     * Indexed by the tilt code: 0 gives "NoTILT" and 1 through 4 give up, down, left and right, so
     * 2 yields "DownTilt".
     */
    static final String[] TILT = {"NoTILT", "UpTilt", "DownTilt", "LeftTilt", "RightTilt"};

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("tilt", PSH_SENSOR, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                mNode.start();
                callback().onStarted(self());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                mNode.stop();
                callback().onStopped(self());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    // A missing map or field raises an exception rather than producing a partial
                    // record.
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    Integer tilt = (Integer) map.get("tilt");
                    if (tilt == null) {
                        throw new Exception("tilt is null from map");
                    }

                    TiltData data = new TiltData();
                    // A code outside 0..4 throws ArrayIndexOutOfBoundsException, which the catch
                    // wraps like the other failures.
                    data.value = TILT[tilt];
                    final String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    // Failures reach the DataNode caller wrapped in a new Exception.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so a failure here is only printed.
                try {
                    TiltData data = new TiltData();
                    data.error = "Error in Reading Thread of Tilt: " + err;

                    final String stateValue = gson().toJson(data);
                    callback().onError(self(), stateValue);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
        if (mNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // Configured from the option before registration, so the poller receives a configured
        // node.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        poller.removeNode(mNode);
    }

    /**
     * Set by onStarting and read by the callback and by onStopping; null before the first start.
     */
    private DataNode mNode;
}
