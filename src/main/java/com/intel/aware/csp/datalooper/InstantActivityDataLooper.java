/*
 * Decodes polled readings from one sensor node into an instant-activity name and reports them as
 * JSON through the looper's callback. onStarting builds the node with a callback, rejects a null
 * node, configures it from the option string and adds it to the poller; onStopping removes the
 * same node. Node addition starts the node and reports onStarted, removal stops it and reports
 * onStopped, and each poll produces one InstantActivityData. Node errors produce an
 * InstantActivityData that holds only error text.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class InstantActivityDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "instant_activity_data";
    static final int PSH_SENSOR = 44;
    /**
     * Indexed by the map's typeclass value; valid indexes are 0 to 4.
     */
    static final String[] INSTANTACTIVITY = {
            "No_Instant", "Instant_Walking", "Instant_Running",
            "Instant_Sedentary", "Instant_Jumping"
    };

    /**
     * Assigned in onStarting and removed from the poller in onStopping.
     */
    private DataNode mNode;

    @Override
    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        // Create data node with sensor instantactivity
        mNode = createNode("instantactivity", PSH_SENSOR, new DataNode.Callback() {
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
                // Missing values, a non-Integer typeclass or an index outside 0 to 4 all end as a
                // new Exception wrapping the cause, with nothing passed to onData.
                try {
                    Integer fd = node.fd();
                    if (null == fd) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    Integer instantactivity = (Integer)map.get("typeclass");
                    if (instantactivity == null)  {
                        throw new Exception("instantactivity is null from map");
                    }
                    InstantActivityData data = new InstantActivityData();
                    // For example, typeclass 2 yields {"value":"Instant_Running","error":"none"}.
                    data.value = INSTANTACTIVITY[instantactivity];
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError cannot throw checked exceptions, so serialisation or callback failures
                // are printed and swallowed.
                try {
                    InstantActivityData data = new InstantActivityData();
                    data.error = "Error in Reading Thread of InstantActivity: " + err;
                    String stateValue = gson().toJson(data);
                    callback().onError(self(), stateValue);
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
     * error defaults to "none" for normal readings; value is left null when only an error is
     * reported.
     */
    public static class InstantActivityData {
        public String value;
        public String error = "none";
    }
}
