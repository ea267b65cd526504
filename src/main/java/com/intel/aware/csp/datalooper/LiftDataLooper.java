/*
 * Reports lift-look and verticality states from one sensor node as JSON. onStarting creates the
 * node with a callback, fails if the node is null, configures it from the option string and hands
 * it to the poller; onStopping removes it. The callback starts the node and reports onStarted when
 * it is added, and stops it and reports onStopped when it is removed. It decodes each poll into a
 * LiftData with two named states. Node errors are reported as a LiftData with only error text set.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class LiftDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "lift_data";
    static final int PSH_SENSOR = 39;
    /**
     * Indexed by the reading's look value, 0 or 1.
     */
    static String[] LOOK_NAME = {"None", "LiftLook"};
    /**
     * Indexed by the reading's vertical value, 0 to 2.
     */
    static String[] VERTICAL_NAME = {"None", "Lift_Vertical", "Lift_Non-Vertical"};

    /**
     * Created in onStarting and needed again by onStopping to remove it from the poller.
     */
    private DataNode mNode;

    @Override
    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        // Create data node with sensor lift
        mNode = createNode("lift", PSH_SENSOR, new DataNode.Callback() {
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
                // Both look and vertical must be present and in range. Otherwise the exception is
                // rewrapped and thrown, and no data is reported.
                try {
                    Integer fd = node.fd();
                    if (null == fd) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    Integer look = (Integer)map.get("look");
                    if (look == null) {
                        throw new Exception("look is null from map");
                    }
                    Integer vertical = (Integer)map.get("vertical");
                    if (vertical == null) {
                        throw new Exception("vertical is null from map");
                    }
                    LiftData data = new LiftData();
                    // For example, look 1 and vertical 2 give
                    // {"look":"LiftLook","vertical":"Lift_Non-Vertical","error":"none"}.
                    data.look = LOOK_NAME[look];
                    data.vertical = VERTICAL_NAME[vertical];
                    String Value = gson().toJson(data);
                    callback().onData(self(), Value);
                } catch (Exception exp) {
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // look and vertical stay null here; any failure is printed because onError cannot
                // throw checked exceptions.
                try {
                    LiftData data = new LiftData();
                    data.error = "Error in Reading Thread of LiftLook: " + err;
                    String Value = gson().toJson(data);
                    callback().onError(self(), Value);
                } catch (Exception exp) {
                    exp.printStackTrace();
                } //  swallow the exception
            }
        });

        if (mNode == null) {
            throw new Exception("Failed to create DataNode");
        }

        // Config DataNode from option
        mNode.configFromOption(option);

        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(final DataPoller poller, final String option) throws Exception {
        poller.removeNode(mNode);
    }

    /**
     * JSON payload; error is "none" unless the error path fills it.
     */
    public static class LiftData {
        public String look;
        public String vertical;
        public String error = "none";
    }
}
