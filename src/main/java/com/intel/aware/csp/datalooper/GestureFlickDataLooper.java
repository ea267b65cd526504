/*
 * Reports flick gestures through one DataNode registered with the shared DataPoller, mapping each
 * reading to a gesture name and sending it as JSON to this looper's callback. onStarting builds,
 * configures and adds the node. The poller then invokes onNodeAdded, invokes onNodePolled whenever
 * the descriptor is ready, and invokes onNodeRemoved once onStopping asks for removal.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class GestureFlickDataLooper extends DataLooper {
    final static String PSH_DATA_NAME = "gesture_flick_data";
    final static int PSH_SENSOR = 0x10;
    /**
     * Indexed by the "flick" value; for example, 5 gives "LeftFlickTwice", and valid values are
     * 0..6.
     */
    final static String FLICK[] = {"NoFlick", "LeftFlick", "RightFlick", "UpFlick", "DownFlick", "LeftFlickTwice", "RightFlickTwice"};

    public static class GestureFlickData {
        public String value;
        /**
         * Stays "none" on data records; onError sets it and leaves value unset.
         */
        public String error = "none";
    }

    private DataNode mNode;

    protected void onStarting(final DataPoller poller, String option) throws Exception {
        mNode = createNode("flick", PSH_SENSOR, new DataNode.Callback() {

            // Runs before the node joins the poll set, so a failing start keeps it from being
            // polled.
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                callback().onStarted(self());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                callback().onStopped(self());
            }

            // Runs on the poller thread. A missing key or an index outside 0..6 throws, and
            // DataPoller turns the wrapped exception into onError.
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
                    Integer flick  = (Integer) map.get("flick");

                    if (flick == null) {
                        throw new Exception("flick is null from map");
                    }

                    GestureFlickData data = new GestureFlickData();
                    data.value = FLICK[flick.intValue()];
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch(Exception exp) {
                    throw new Exception(exp);
                }
            }

            // Sends the failure as a JSON record; an exception here is only printed.
            public void onError(DataNode node, String err) {
                try {
                    GestureFlickData data = new GestureFlickData();
                    data.error = "Error in Reading Thread of GestureFlick: " + err;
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
        // The option is applied before the node reaches the poller; onStarted comes later, from
        // onNodeAdded.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    /**
     * Removal happens asynchronously; onStopped comes from onNodeRemoved.
     */
    protected void onStopping(final DataPoller poller, String option) throws Exception {
        poller.removeNode(mNode);
    }
}
