/*
 * Reports step counts from a sensor node as JSON records. onStarting creates a DataNode whose
 * callback starts or stops the node as the poller adds or removes it, reads the num entry from the
 * node's fd on each poll and wraps it as steps, and turns reading-thread errors into JSON error
 * records. The node is configured from the option string before being registered with the poller,
 * and onStopping removes that same node, kept in mNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class StepCounterDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "stepcounter_data";
    static final int PSH_SENSOR = 32;

    /**
     * A success record carries value with error left at "none"; an error record sets only error,
     * leaving value null.
     */
    public static class StepCounterData {
        public StepCounterDataValue value;
        public String error = "none";

        public static class StepCounterDataValue {
            public StepCounterDataValue(int s) {
                steps = s;
            }
            public int steps;
        }
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("stepcounter", PSH_SENSOR, new DataNode.Callback() {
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

                    // A null map becomes an exception so no record is emitted without a count.
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The cast expects an Integer; any other type fails and is wrapped by the
                    // catch.
                    Integer num = (Integer) map.get("num");
                    if (num == null) {
                        throw new Exception("num is null from map");
                    }

                    StepCounterData stepCounterData = new StepCounterData();
                    // The count is copied unchanged; auto-unboxing supplies the int constructor
                    // argument, so a num of 1500 is emitted as steps 1500.
                    stepCounterData.value = new StepCounterData.StepCounterDataValue(num);
                    final String stateValue = gson().toJson(stepCounterData);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    // Any failure in the poll is rethrown wrapped in a new Exception for the
                    // DataNode caller.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so a failure while building or
                // delivering the error record is only printed.
                try {
                    StepCounterData stepCounterData = new StepCounterData();
                    stepCounterData.error = "Error in Reading Thread of StepCounter: " + err;

                    final String stateValue = gson().toJson(stepCounterData);
                    callback().onError(self(), stateValue);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
        if (mNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // Configuration comes from the option string and precedes registration, so the poller gets
        // a configured node.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // Stopping the node itself is left to onNodeRemoved.
        poller.removeNode(mNode);
    }

    /**
     * Shared by onStarting and onStopping; null until a start has run.
     */
    private DataNode mNode;
}
