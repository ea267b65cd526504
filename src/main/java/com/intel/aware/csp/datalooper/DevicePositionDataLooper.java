/*
 * Reports the device position by registering one DataNode with the shared DataPoller and turning
 * each reading into a JSON string for this looper's callback. onStarting creates, configures and
 * adds the node. DataPoller then calls onNodeAdded, calls onNodePolled on each ready read, and
 * calls onNodeRemoved once onStopping asks for removal.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class DevicePositionDataLooper extends DataLooper {
    final static String PSH_DATA_NAME = "device_position_data";
    final static int PSH_SENSOR = 0x1f;
    /**
     * Indexed by the "pos" value read from the node; for example, pos 2 gives "InHand".
     */
    final static String POS_NAME[] = {"Unchanged", "OnDesk", "InHand", "BagMotion", "BagStatic", "Unknown"};

    public static class PositionData {
        public String value;
        /**
         * Stays "none" on data records; onError fills it and leaves value unset.
         */
        public String error = "none";
    }

    private DataNode mNode;

    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        mNode = createNode("device_position", PSH_SENSOR, new DataNode.Callback() {

            // Called on the poller's control thread before the node joins the poll set; if start
            // throws, the node is never polled.
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                callback().onStarted(self());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                callback().onStopped(self());
            }

            // Runs on the poller thread. Any failure, including a pos outside 0..5, is rethrown,
            // and DataPoller then reports it through onError.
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

                    Integer pos = (Integer) map.get("pos");

                    if (pos == null) {
                        throw new Exception("pos is null from map");
                    }

                    PositionData data = new PositionData();
                    data.value = POS_NAME[pos.intValue()];
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch(Exception exp) {
                    throw new Exception(exp);
                }
            }

            // Errors are also sent as a JSON record; a failure while sending is only printed.
            public void onError(DataNode node, String err) {
                try {
                    PositionData data = new PositionData();
                    data.error = "Error in Reading Thread of DevicePosition: " + err;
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
        // The option is applied before the node reaches the poller; onStarted arrives later, from
        // onNodeAdded.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    /**
     * Removal is asynchronous; onStopped comes from onNodeRemoved.
     */
    protected void onStopping(final DataPoller poller, final String option) throws Exception {
        poller.removeNode(mNode);
    }
}
