/*
 * Reports directional shaking events from one DataNode registered with the shared DataPoller,
 * mapping each reading to a name and passing it on as JSON. onStarting builds and configures the
 * node and hands it to the poller. The poller later drives start, reads and stop through the node
 * callback, which forwards results to this looper's own callback.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class DirectionalShakingDataLooper extends DataLooper {
    final static String PSH_DATA_NAME = "directional_shaking_data";
    final static int PSH_SENSOR = 0x2d;
    /**
     * Indexed by the "shaking" value; for example, 3 gives "UpDShaking", and valid values are
     * 0..6.
     */
    final static String DSHAKING[] = {"NoDSHAKING", "RightDShaking", "LeftDShaking",
                                      "UpDShaking", "DownDShaking", "PullShaking", "PushDShaking"};
    final static int PSH_DELAY = 0;
    final static int PSH_RATE = 1;

    public static class DShakingData {
        public String value;
        /**
         * Stays "none" unless onError reports a failure, in which case value is left unset.
         */
        public String error = "none";
    }

    private DataNode mNode;

    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        mNode = createNode("directionalshaking", PSH_SENSOR, new DataNode.Callback() {

            // Starts the node held in mNode, then reports onStarted; this runs before the poller
            // adds the node, so a throw keeps it out of the poll set.
            public void onNodeAdded(DataNode node) throws Exception {
                mNode.start();
                callback().onStarted(self());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                mNode.stop();
                callback().onStopped(self());
            }

            // Runs on the poller thread for each ready read. An out-of-range value or a missing
            // key throws, and the wrapped exception makes DataPoller call onError.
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

                    Integer directionalshaking = (Integer) map.get("shaking");

                    if (directionalshaking == null) {
                        throw new Exception("directionalshaking is null from map");
                    }

                    DShakingData data = new DShakingData();
                    data.value = DSHAKING[directionalshaking.intValue()];
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch(Exception exp) {
                    throw new Exception(exp);
                }
            }

            // Sends the failure as a JSON record; an exception here is only printed.
            public void onError(DataNode node, String err) {
                try {
                    DShakingData data = new DShakingData();
                    data.error = "Error in Reading Thread of DShaking: " + err;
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
        // Configuration happens before the hand-off; addNode throws if the poller is not ready.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    /**
     * The stop callback fires later, once the poller has removed the node.
     */
    protected void onStopping(final DataPoller poller, final String option) throws Exception {
        poller.removeNode(mNode);
    }

}
