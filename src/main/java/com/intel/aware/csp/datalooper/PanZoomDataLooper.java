/*
 * Reports pan and zoom movement from one sensor node as JSON through the looper's callback.
 * onStarting creates the node with a callback, fails on a null node, configures it from the option
 * string and adds it to the poller; onStopping removes that node. When the node is added the
 * callback starts it and reports onStarted; when removed it stops it and reports onStopped. Each
 * poll turns one reading into a PanZoomData holding two deltas. Node errors are sent as a
 * PanZoomData with only error text.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class PanZoomDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "pz_data";
    static final int PSH_SENSOR = 29;

    /**
     * Created by onStarting and removed from the poller by onStopping.
     */
    private DataNode mNode;

    @Override
    protected void onStarting(final DataPoller poller, final String option) throws Exception {
        // Create data node with sensor pan_zoom
        mNode = createNode("pan_zoom", PSH_SENSOR, new DataNode.Callback() {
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
                // Missing deltas, a map value of the wrong type or any other failure are rethrown
                // wrapped in a new Exception, and nothing reaches onData.
                try {
                    Integer fd = node.fd();
                    if (null == fd) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    Integer deltX = (Integer)map.get("deltX");
                    if (deltX == null) {
                        throw new Exception("deltX is null from map");
                    }
                    Integer deltY = (Integer)map.get("deltY");
                    if (deltY == null ) {
                        throw new Exception("deltY is null from map");
                    }
                    PanZoomData data = new PanZoomData();
                    // shortValue keeps only the low 16 bits. For example, deltX 70000 becomes 4464
                    // (70000 - 65536), while small values such as -5 pass through unchanged.
                    data.value = new PanZoomData.PanZoomDataValue(deltX.shortValue(), deltY.shortValue());
                    String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // Failures while building or sending the error report are printed and dropped,
                // since onError declares no checked exceptions.
                try {
                    PanZoomData data = new PanZoomData();
                    data.error = "Error in Reading Thread of PanZoom: " + err;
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
     * JSON payload shaped as {"value":{"deltX":..,"deltY":..},"error":"none"}. value stays null in
     * error reports.
     */
    public static class PanZoomData {
        public static class PanZoomDataValue {
            public short deltX;
            public short deltY;

            public PanZoomDataValue(short dX, short dY) {
                deltX = dX;
                deltY = dY;
            }
        }

        public PanZoomDataValue value;
        public String error = "none";



    }
}
