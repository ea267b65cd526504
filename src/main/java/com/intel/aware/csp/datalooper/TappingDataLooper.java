/*
 * Reports tap events from a sensor node as JSON records holding a tap-type name. onStarting
 * creates a DataNode whose callback starts or stops the node when the poller adds or removes it,
 * reads a stap code from the node's fd on each poll and maps it through TAPPING_NAME, and turns
 * reading-thread errors into JSON error records. The node is configured from the option string and
 * registered; onStopping removes the same node kept in mNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TappingDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "stap_data";
    static final int PSH_SENSOR = 28;

    /**
     * Indexed by the stap code: 0 gives "None", 1 "SingleTapping" and 2 "DoubleTapping".
     */
    static final String[] TAPPING_NAME = {"None", "SingleTapping", "DoubleTapping"};

    /**
     * On success value holds the name and error stays "none"; on failure only error is set.
     */
    public static class TappingData {
        public String value;
        public String error = "none";
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("stap", PSH_SENSOR, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                callback().onStarted(self());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                callback().onStopped(self());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    // A missing map or field raises an exception, so no partial record is emitted.
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    Integer stap = (Integer) map.get("stap");
                    if (stap == null) {
                        throw new Exception("stap is null from map");
                    }

                    TappingData data = new TappingData();
                    // A code outside 0..2 throws ArrayIndexOutOfBoundsException, which the catch
                    // wraps like the other failures.
                    data.value = TAPPING_NAME[stap];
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
                    TappingData data = new TappingData();
                    data.error = "Error in Reading Thread of Tapping: " + err;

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
        // Configured before registration, so the poller receives a configured node.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        poller.removeNode(mNode);
    }

    /**
     * Set in onStarting, read in onStopping; null before the first start.
     */
    private DataNode mNode;
}
