/*
 * Runs one DataNode for a context name and id, feeding its output to this looper's callback as
 * JSON strings. onStarting creates the node with callbacks, configures it from the option string
 * and adds it to the poller. The node's callbacks start or stop it and report that, wrap each
 * poll's data as JSON, and pass errors on. onStopping removes the same node it stored, so it
 * depends on a prior onStarting.
 */
package com.intel.aware.csp.datalooper.v2;

public class CommonDataLooper extends DataLooper {

    private static final String TAG = CommonDataLooper.class.getSimpleName();

    private String mName;
    private int mId;
    private DataNode mNode;

    public CommonDataLooper(String contextName) {
        super();
        if (contextName == null)
            throw new IllegalArgumentException("contextName is null");
        mName = contextName;
        // Without an id, -1 is stored and later passed to createNode as is.
        mId = -1;
    }

    public CommonDataLooper(String contextName, int id) {
        super();
        if (contextName == null)
            throw new IllegalArgumentException("contextName is null");
        mName = contextName;
        mId = id;
    }

    public CommonDataLooper(String contextName, int id, Integer source) {
        // The source value goes only to the superclass constructor.
        super(source);
        if (contextName == null)
            throw new IllegalArgumentException("contextName is null");
        mName = contextName;
        mId = id;
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode(mName, mId, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                // The node is started before the looper reports itself started.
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
                    if (fd == null)
                        throw new Exception("node fd is null");
                    // The data is inserted raw, so it must already be JSON: "[1,2]" becomes
                    // {"value":[1,2],"error":"none"}.
                    String data = node.mapFdJson(fd, mName);
                    if (data == null)
                        throw new Exception("map-fd-to-json failed for " + mName);
                    String wrapdata = String.format("{\"value\":%s,\"error\":\"none\"}", data);
                    callback().onData(self(), wrapdata);
                } catch (Exception exp) {
                    // Any failure, including a null fd or null data, is rethrown wrapped in a new
                    // Exception.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                try {
                    String errMsg = "Error at DataNode of " + mName + ": " + err;
                    // escape so the message stays a valid JSON string
                    errMsg = errMsg.replace("\\", "\\\\").replace("\"", "\\\"");
                    String wrapdata = String.format("{\"error\":\"%s\"}", errMsg);
                    callback().onError(self(), wrapdata);
                } catch (Exception exp) {
                    // A failure while reporting is only printed, since onError declares no checked
                    // exception.
                    exp.printStackTrace();
                }
            }
        });
        if (mNode == null)
            throw new Exception("Failed to create DataNode for " + mName);
        // The node is configured before it is handed to the poller.
        mNode.configFromOption(option);
        poller.addNode(mNode);
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // This uses the node stored by onStarting; without that call, it is null.
        poller.removeNode(mNode);
    }
}
