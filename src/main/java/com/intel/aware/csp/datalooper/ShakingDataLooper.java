/*
 * Reports shaking state from a sensor node as JSON records holding a name instead of a number.
 * onStarting creates a DataNode whose callback starts or stops the node as the poller adds or
 * removes it, reads a shaking code from the node's fd on each poll and maps it through
 * SHAKING_NAME, and turns reading-thread errors into JSON error records. After the node is
 * configured from the option string it is registered with the poller, and onStopping removes that
 * same node, kept in mNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class ShakingDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "shaking_data";
    static final int PSH_SENSOR = 26;

    /**
     * Indexed by the shaking code: 0 gives "None" and 1 gives "Shaking".
     */
    static final String[] SHAKING_NAME = {"None", "Shaking"};

    /**
     * On success value holds the name and error stays "none"; on failure only error is set.
     */
    public static class ShakingData {
        public String value;
        public String error = "none";
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("shaking", PSH_SENSOR, new DataNode.Callback() {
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

                    // A missing map or field is turned into an exception, so partial records are
                    // never emitted.
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    Integer shaking = (Integer) map.get("shaking");
                    if (shaking == null) {
                        throw new Exception("shaking is null from map");
                    }

                    ShakingData data = new ShakingData();
                    // The code is used directly as an index, so 1 yields "Shaking"; a code outside
                    // 0..1 throws ArrayIndexOutOfBoundsException, which the catch wraps like any
                    // other failure.
                    data.value = SHAKING_NAME[shaking];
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
                    ShakingData data = new ShakingData();
                    data.error = "Error in Reading Thread of Shaking: " + err;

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
        // Configured before registration, so the poller receives a ready node.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        poller.removeNode(mNode);
    }

    /**
     * Shared between onStarting and onStopping; null until a start has run.
     */
    private DataNode mNode;
}
