/*
 * Reads raw gyroscope samples from a sensor node and republishes each one as a JSON record of
 * scaled x, y and z deltas. onStarting builds a DataNode with a callback, configures it at
 * FIXED_GYRO_RATE with an shCont value taken from the option JSON, and registers it with the
 * poller; onStopping unregisters that same node. The poller drives the callback: adding the node
 * starts it and reports started, each poll reads an x/y/z map from the node's fd and emits it
 * through onData, and removal stops the node and reports stopped. Read failures in the reading
 * thread arrive in onError and are turned into JSON error records.
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

public class PanZoomTiltDataLooper extends DataLooper {
    /**
     * Record name handed to mapFromFd, selecting which decoded structure the node returns on each
     * poll.
     */
    static final String PSH_GYRO_DATA_NAME = "gyro_raw_data";
    static final int PSH_GYRO_SENSOR = 1;
    /**
     * Used both as the configured node rate and as the divisor when scaling each axis, so changing
     * it alters the sampling setup and the output magnitudes together.
     */
    static final int FIXED_GYRO_RATE = 50;

    /**
     * On success value is set and error keeps "none"; on failure only error is replaced and value
     * stays null.
     */
    public static class PanZoomTiltData {
        public PanZoomTiltDataValue value;
        public String error = "none";

        public static class PanZoomTiltDataValue {
            public PanZoomTiltDataValue(int dX, int dY, int dZ) {
                deltX = dX;
                deltY = dY;
                deltZ = dZ;
            }

            public int deltX;
            public int deltY;
            public int deltZ;
        }
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("pzt_gyro", PSH_GYRO_SENSOR, new DataNode.Callback() {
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
                Integer x, y, z;

                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    // A null map becomes an exception, so the poll fails instead of emitting a
                    // record with missing axes.
                    Map map = node.mapFromFd(fd, PSH_GYRO_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // The cast expects Integer values in the map; any other boxed type raises
                    // ClassCastException, which the catch below wraps like the explicit checks.
                    x = (Integer) map.get("x");
                    if (x == null) {
                        throw new Exception("x is null from map");
                    }
                    y = (Integer) map.get("y");
                    if (y == null) {
                        throw new Exception("y is null from map");
                    }
                    z = (Integer) map.get("z");
                    if (z == null) {
                        throw new Exception("z is null from map");
                    }

                    PanZoomTiltData data = new PanZoomTiltData();
                    // Each axis is truncated to 16 bits by shortValue, then multiplied by 10 and
                    // integer-divided by the rate, which is a division by 5: raw 123 gives 1230/50
                    // = 24, and raw 70000 becomes the short 4464, giving 892.
                    data.value = new PanZoomTiltData.PanZoomTiltDataValue(x.shortValue() * 10 / FIXED_GYRO_RATE,
                                                                    y.shortValue() * 10 / FIXED_GYRO_RATE,
                                                                    z.shortValue() * 10 / FIXED_GYRO_RATE);

                    final String stateValue = gson().toJson(data);
                    callback().onData(self(), stateValue);
                } catch (Exception exp) {
                    // Every failure in the poll, including the explicit checks above, is rethrown
                    // wrapped in a new Exception for the DataNode caller.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                // onError declares no checked exceptions, so a failure while building or
                // delivering the error record is only printed.
                try {
                    PanZoomTiltData data = new PanZoomTiltData();
                    data.error = "Error in Reading Thread of PanZoomTilt: " + err;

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

        // option must parse as a JSON object, or getAsJsonObject throws and the start aborts
        // before the node is registered; a missing shCont field defaults to 0.
        JsonElement jelem = new JsonParser().parse(option).getAsJsonObject().get("shCont");
        int shCont = (jelem == null) ? 0 : jelem.getAsInt();
        // Rate is fixed here; of the option, only shCont reaches the node's configuration.
        mNode.config(FIXED_GYRO_RATE, 0, null, shCont);
        // Registration follows configuration, so the poller receives a node that is already
        // configured.
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // Only poller removal happens here; stopping the node itself is done in onNodeRemoved.
        poller.removeNode(mNode);
    }

    /**
     * Created in onStarting and used again by onStopping; null until a start has run.
     */
    private DataNode mNode;
}
