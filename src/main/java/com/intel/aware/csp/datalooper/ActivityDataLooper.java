/*
 * Turns activity readings from PSH physical sensor 14 into JSON for the looper's callback.
 * onStarting creates a DataNode whose callback does three jobs: it starts the node and reports
 * onStarted when the node is added, and stops it and reports onStopped when it is removed. On each
 * poll it decodes the packed int array read through the node's fd into an ActData list and
 * serializes it with gson. The node is kept in mNode so that onStopping removes the same node from
 * the poller, which means onStarting must run first.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

//!
//!  ActivityDataLooper
//!
/*!
    @brief  Retrieves PSH phy sensor activity.

    @see DataLooper
    @see DataNode
*/
public class ActivityDataLooper extends DataLooper {

    static final int PSH_SENSOR = 14;
    static final String PSH_DATA_NAME = "phy_activity_data";

    /**
     * Indexed by the low four bits of each packed value; indexes 8 to 15 have no entry here, so
     * values carrying them are dropped from the output.
     */
    static final String[] ACT = {"none", "biking", "walking", "running", "incar", "reserved", "random", "sedentary"};

    private DataNode mNode;

    /**
     * JSON shape handed to callbacks: value becomes an array of {activity, seq} objects, and error
     * stays "none" for data or carries the message on failure.
     */
    public static class ActData {
        public static class ActDataValue {
            public ActDataValue(String ac, int ss) {
                activity= ac; seq = ss;
            }
            public String activity;
            public int seq;
        }
        public ArrayList<ActDataValue> value;
        public String error;
        public ActData(){
            value = new ArrayList<ActDataValue>();
            error = "none";
        }
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {

        mNode = createNode("act", PSH_SENSOR, new DataNode.Callback() {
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
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // The "values" entry must be an int[]; any other type makes the cast throw
                    // ClassCastException, which the catch below wraps like the explicit failures.
                    int[] vals = (int[])((int[])map.get("values"));
                    if (vals == null) {
                        throw new Exception("vals is null from map");
                    }


                    int i;
                    ActData actData = new ActData();
                    // Low 4 bits: activity index, remaining bits: sequence
                    for (int v : vals) {
                        // Example: v = 0x23 (35) gives index 3, "running", and seq 2; because >>
                        // is an arithmetic shift, a negative v yields a negative seq while the
                        // index stays within 0..15.
                        i = v & 0x0F;
                        int seq = v >> 4;
                        // Only indexes 0 to 7 pass; a value such as 0x1A (index 10) is skipped, so
                        // the list can be shorter than vals or even empty.
                        if (i >= 0 && i < ACT.length) {
                            String actName = ACT[i];
                            actData.value.add(new ActData.ActDataValue(actName, seq));
                        }
                    }
                    String stateValue = gson().toJson(actData);
                    callback().onData(self(), stateValue);

                } catch (Exception exp) {
                    // Every failure on the poll path, the explicit ones above included, leaves as
                    // a new Exception with the original as its cause.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                try {
                    ActData actData = new ActData();
                    // An error object keeps an empty value list, so consumers see an empty value
                    // array next to the message.
                    actData.error = "Error in Reading Thread of Activity: " + err;
                    String stateValue = gson().toJson(actData);
                    callback().onError(self(), stateValue);
                } catch (Exception exp) {
                    // A failure while reporting the error is only printed, so onError never
                    // throws.
                    exp.printStackTrace();
                }
            }
        });
        if (mNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // The option string configures the node before it is handed to the poller.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // Removes the node stored by the latest onStarting.
        poller.removeNode(mNode);
    }
}
