/*
 * Reports device orientation from a sensor node as JSON records with two names, one for the facing
 * and one for the in-plane orientation. onStarting creates a DataNode whose callback starts or
 * stops the node as the poller adds or removes it, reads orien_xy and orien_z codes from the
 * node's fd on each poll and maps them through XY and Z, and turns reading-thread errors into JSON
 * error records. The node is configured from the option string before registration, and onStopping
 * removes the same node held in mNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TerminalDataLooper extends DataLooper {
    static final String PSH_DATA_NAME = "tc_data";
    static final int PSH_SENSOR = 6;

    /**
     * On success value holds both names and error stays "none"; on failure only error is set,
     * leaving value null.
     */
    public static class TermData {
        public TermDataValue value;
        public String error = "none";

        public static class TermDataValue {
            public TermDataValue(String f, String o) {
                face = f;
                orient = o;
            }
            public String face;
            public String orient;
        }
    }

    /**
     * Indexed by orien_xy: 0 is unknown, then landscape up and down at 1 and 2, portrait up and
     * down at 3 and 4.
     */
    static final String[] XY = {"orient_unknown", "landscape_up", "landscape_down", "portrait_up", "portrait_down"};

    /**
     * Indexed by orien_z: 0 is unknown, 1 face up, 2 face down.
     */
    static final String[] Z ={"face_unknown", "face_up", "face_down"};

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("tc", PSH_SENSOR, new DataNode.Callback() {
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
                Integer xy, z;

                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }

                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }

                    // Both entries are read before either is checked; a null in either one aborts
                    // the poll with an exception.
                    xy = (Integer) map.get("orien_xy");
                    z = (Integer) map.get("orien_z");
                    if (xy == null) {
                        throw new Exception("xy is null from map");
                    }
                    if (z == null) {
                        throw new Exception("z is null from map");
                    }

                    // Codes index the tables directly; a value outside an array's range throws
                    // ArrayIndexOutOfBoundsException, which the catch wraps.
                    String xyName = XY[xy];
                    String zName = Z[z];
                    TermData termData = new TermData();
                    // Argument order is face then orient, so the z name goes to face and the xy
                    // name to orient: orien_xy 3 with orien_z 1 gives orient "portrait_up" and
                    // face "face_up".
                    termData.value = new TermData.TermDataValue(zName, xyName);

                    final String stateValue = gson().toJson(termData);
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
                    TermData termData = new TermData();
                    termData.error = "Error in Reading Thread of Terminal: " + err;

                    final String stateValue = gson().toJson(termData);
                    callback().onError(self(), stateValue);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
        if (mNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // Configured from the option before registration, so the poller receives a configured
        // node.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        poller.removeNode(mNode);
    }

    /**
     * Shared by onStarting and onStopping; null until a start has run.
     */
    private DataNode mNode;
}
