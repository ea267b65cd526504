/*
 * Converts polled readings from one sensor node into a JSON list of position records and reports
 * them through the looper's callback. onStarting creates the node with a callback, rejects a null
 * node, configures it from the option string and adds it to the poller; onStopping removes the
 * same node. Node addition starts the node and reports onStarted, removal stops it and reports
 * onStopped. Each poll unpacks a flat int array into PDRDataValue records, and node errors are
 * reported as a PDRData with an empty list and error text.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

public class PDRDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "pdr_data";
    static final int PSH_SENSOR = 43;

    /**
     * Set by onStarting; onStopping removes this node from the poller.
     */
    private DataNode mNode;

    @Override
    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        // Create data node with sensor PDR
        mNode = createNode("PDR", PSH_SENSOR, new DataNode.Callback() {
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
                // Any failure, including a wrong value type or a sample shorter than size*7,
                // leaves as a new Exception wrapping the cause, and nothing is reported.
                try {
                    Integer fd = node.fd();
                    if (null == fd) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // Number of records packed into sample; a size of 0 yields an empty value
                    // list.
                    Integer size = (Integer)map.get("size");
                    if (size == null) {
                        throw new Exception("size is null from map");
                    }
                    int[] sample = (int[])map.get("sample");
                    if (sample == null) {
                        throw new Exception("sample is null from map");
                    }
                    PDRData pdrData = new PDRData();
                    // Record i occupies sample[i*7] to sample[i*7+6]. With size 2, record 0 reads
                    // indexes 0 to 6 and record 1 reads 7 to 13, so sample needs at least 14
                    // entries.
                    for (int i = 0; i < size; i++) {
                        PDRData.PDRDataValue pdrSample = new PDRData.PDRDataValue(
                                sample[i*7 + 0],    // coordinate x
                                sample[i*7 + 1],    // coordinate y
                                sample[i*7 + 2],    // floor index
                                sample[i*7 + 3],    // heading
                                sample[i*7 + 4],    // steps
                                sample[i*7 + 5],    // distance
                                sample[i*7 + 6]     // confidence
                        );
                        pdrData.value.add(pdrSample);
                    }
                    // Serialises every record in one message:
                    // {"value":[{...},{...}],"error":"none"}.
                    String stateValue = gson().toJson(pdrData);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    throw new Exception(exp);
                }
            }
            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so serialisation or callback failures
                // are printed and swallowed.
                try {
                    PDRData pdrData = new PDRData();
                    pdrData.error = "Error in Reading Thread of PDR: " + err;
                    String stateValue = gson().toJson(pdrData);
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
     * One report per poll: value holds the records in sample order, and error stays "none" unless
     * the error path sets it.
     */
    public static class PDRData {
        public static class PDRDataValue {
            public int x;
            public int y;
            /**
             * Floor index, taken from the third slot of each seven-int record.
             */
            public int fl;
            public int heading;
            public int step;
            public int distance;
            public int confidence;

            public PDRDataValue(int x, int y, int fl, int heading, int step, int distance, int confidence) {
                this.x = x;
                this.y = y;
                this.fl = fl;
                this.heading = heading;
                this.step = step;
                this.distance = distance;
                this.confidence = confidence;
            }
        }

        /**
         * Starts empty, so error reports serialise an empty list.
         */
        public ArrayList<PDRDataValue> value = new ArrayList<PDRDataValue>();
        public String error = "none";

    }
}
