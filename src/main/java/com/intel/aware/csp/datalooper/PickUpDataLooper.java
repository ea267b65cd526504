/*
 * Turns pickup events from a sensor node into JSON records for the looper's callback. onStarting
 * creates a DataNode whose callback starts or stops the node when the poller adds or removes it,
 * reads a pickup integer from the node's fd on each poll, and converts reading-thread errors into
 * JSON error records. The node is then configured from the option string and registered with the
 * poller, and onStopping removes the same node, held in mNode between the two calls.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class PickUpDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "pickup_data";
    static final int PSH_SENSOR = 48;

    /**
     * Success records carry value with error left at "none"; error records set only error, so
     * value stays null.
     */
    public static class PickUpData {
        public PickUpData.PickUpDataValue value;
        public String error = "none";

        public static class PickUpDataValue {
            public PickUpDataValue(int p) {
                pickup = p;
            }
            public int pickup;
        }
    }

    static final String[] PICKUP = {"None", "PickUp"};

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("pickup", PSH_SENSOR, new DataNode.Callback() {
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
                Integer pickup;

                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    // A null map is converted to an exception so no record is emitted with a
                    // missing field.
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The raw integer is copied unchanged into the record; a non-Integer value
                    // fails the cast and is wrapped by the catch.
                    pickup = (Integer) map.get("pickup");
                    if (pickup == null) {
                        throw new Exception("xy is null from map");
                    }

                    PickUpData data = new PickUpData();
                    data.value = new PickUpData.PickUpDataValue(pickup);
                    final String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    // Any failure in the poll is rethrown wrapped in a new Exception for the
                    // DataNode caller.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so a failure here is only printed.
                try {
                    PickUpData data = new PickUpData();
                    data.error = "Error in Reading Thread of PickUp: " + err;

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
        // All configuration comes from the option string and is applied before registration, so
        // the poller receives a configured node.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // Stopping the node itself happens in onNodeRemoved, not here.
        poller.removeNode(mNode);
    }

    /**
     * Set by onStarting and read by onStopping; null before the first start.
     */
    private DataNode mNode;
}
