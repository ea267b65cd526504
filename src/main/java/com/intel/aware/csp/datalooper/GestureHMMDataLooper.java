/*
 * Turns each polled reading from one sensor node into a JSON gesture name and passes it to the
 * looper's callback. onStarting creates the node with a callback, checks it, configures it from
 * the option string and adds it to the poller; onStopping removes that same node. When the node is
 * added, the callback starts it and reports onStarted; when removed, it stops it and reports
 * onStopped. Each poll decodes one reading into HMMData, and node errors become an HMMData that
 * carries only error text.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class GestureHMMDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "gesture_hmm_data";
    static final int PSH_SENSOR = 41;
    /**
     * Indexed directly by the reading's prox_gesture value; its 17 entries cover 0 to 16.
     */
    static final String[] GEST = {
            "None", "NumberOne", "NumberTwo", "NumberThree",
            "NumberFour", "NumberFive", "NumberSix", "NumberSeven",
            "NumberEight", "NumberNine", "NumberZero", "LetterA",
            "LetterB", "LetterC", "LetterD", "LetterE", "LetterF",
    };

    /**
     * Set by onStarting and read by onStopping, so stopping relies on an earlier successful start.
     */
    private DataNode mNode;

    @Override
    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        // Create data node with sensor gesturehmm
        mNode = createNode("gesturehmm", PSH_SENSOR, new DataNode.Callback() {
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
                // Every failure here leaves as a new Exception wrapping the cause, and no data is
                // sent. That covers the explicit checks, a map value of the wrong type, and a
                // gesture index out of range.
                try {
                    Integer fd = node.fd();
                    if (null == fd) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    Integer prox_gesture = (Integer)map.get("prox_gesture");
                    if (prox_gesture == null) {
                        throw new Exception("prox_gesture is null from map");
                    }
                    // A reading is rejected unless it also carries a sample array.
                    int[] sample = (int[])map.get("sample");
                    if (sample == null) {
                        throw new Exception("sample is null from map");
                    }
                    HMMData data = new HMMData();
                    // For example, prox_gesture 11 gives "LetterA", serialised as
                    // {"value":"LetterA","error":"none"}.
                    data.value = GEST[prox_gesture];
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so a failure while serialising or
                // reporting is printed and dropped, not thrown.
                try {
                    HMMData data = new HMMData();
                    data.error = "Error in Reading Thread of Gesture: " + err;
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
     * Payload for both data and error reports: error keeps "none" on good readings, while value
     * stays null in error reports.
     */
    public static class HMMData {
        public String value;
        public String error = "none";
    }
}
