/*
 * Reports ear-touch gestures by registering one DataNode with the shared DataPoller and converting
 * each reading into a named JSON value for this looper's callback. onStarting creates, configures
 * and adds the node. The poller then calls onNodeAdded, then onNodePolled for each ready read, and
 * onNodeRemoved after onStopping requests removal.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class GestureEartouchDataLooper extends DataLooper {
    final static String PSH_DATA_NAME = "gesture_eartouch_data";
    final static int PSH_SENSOR = 0x2a;
    /**
     * Indexed by the "eartouch" value; for example, 2 gives "EarTouchBack", and valid values are
     * 0..2.
     */
    static String[] GEST = {"None", "EarTouch", "EarTouchBack"};

    public static class EartouchData {
        public String value;
        /**
         * Stays "none" on data records; only onError sets it.
         */
        public String error = "none";
    }

    private DataNode mNode;

    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        mNode = createNode("eartouch", PSH_SENSOR, new DataNode.Callback() {

            // Called before the node is added to the poll list; if start throws, the node is never
            // polled.
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                callback().onStarted(self());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                callback().onStopped(self());
            }

            // Runs on the poller thread. Failures, including an index outside 0..2, are wrapped
            // and rethrown so DataPoller reports them through onError.
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if(fd == null) {
                        throw new Exception("node fd is null");
                    }
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if(map == null) {
                        throw new Exception("map from fd failed");
                    }
                    Integer eartouch  = (Integer) map.get("eartouch");

                    if (eartouch == null) {
                        throw new Exception("eartouch is null from map");
                    }

                    EartouchData data = new EartouchData();
                    data.value = GEST[eartouch.intValue()];
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch(Exception exp) {
                    throw new Exception(exp);
                }
            }

            // Reports the failure as JSON; an exception while reporting is only printed.
            public void onError(DataNode node, String err) {
                try {
                    EartouchData data = new EartouchData();
                    data.error = "Error in Reading Thread of Gesture: " + err;
                    String stateValue = gson().toJson(data);
                    callback().onError(self(), stateValue);
                } catch(Exception exp) {
                    exp.printStackTrace();
                }
            }
        });

        if(mNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // Configured before hand-off; addNode throws if the poller is not ready.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    /**
     * onStopped arrives later, from onNodeRemoved.
     */
    protected void onStopping(final DataPoller poller, final String option) throws Exception {
        poller.removeNode(mNode);
    }

}
