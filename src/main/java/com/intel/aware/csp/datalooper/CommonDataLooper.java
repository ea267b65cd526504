/*
 * Subscribes to a context whose name is chosen at construction and forwards its data as JSON
 * without decoding any fields itself. onStarting creates a DataNode for that name whose callback
 * starts or stops the node on add and remove and reports each transition. On each poll it asks
 * mapFdJson for the payload as JSON text and wraps it. Errors go out as a hand-built JSON object
 * carrying the escaped message. mNode holds the node from onStarting until onStopping removes it.
 */
package com.intel.aware.csp.datalooper;

//!
//!  CommonDataLooper
//!
/*!
    @brief  Dynamic subscribing a CSP.

    The context name is given at construction.
*/
public class CommonDataLooper extends DataLooper {

    private static final String TAG = "CommonDataLooper";

    public CommonDataLooper(String contextName) {
        mName = contextName;
    }

    private String mName;
    private DataNode mNode;

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {

        // -1 goes where the PSH loopers pass their sensor number; mName is the node name and also
        // the name handed to mapFdJson below.
        mNode = createNode(mName, -1, new DataNode.Callback() {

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

                    // @see DataNode.mapFdJson().
                    //
                    String data = node.mapFdJson(fd, mName);
                    // A null result is treated as a failure and raised as an exception that names
                    // the context.
                    if (data == null) {
                        throw new Exception("map-fd-to-json failed for " + mName);
                    }

                    // { "value": <data>, "error": "none" }
                    //
                    String wrapdata = String.format("{\"value\":%s,\"error\":\"none\"}", data);
                    // The payload was inserted unquoted by the format above, so it must already be
                    // a JSON value: "[1,2]" becomes {"value":[1,2],"error":"none"}.
                    callback().onData(self(), wrapdata);

                } catch (Exception exp) {
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                try {


                    String errMsg = "Error at DataNode of " + mName + ": " + err;
                    // Escape for embedding in a JSON string
                    errMsg = errMsg.replace("\\", "\\\\").replace("\"", "\\\"");
                    // The escape above doubles backslashes before escaping quotes, since the
                    // reverse order would double the backslashes it had just added; for example
                    // a"b becomes a\"b inside {"error":"..."}.
                    String wrapdata = String.format("{\"error\":\"%s\"}", errMsg);
                    callback().onError(self(), wrapdata);

                } catch (Exception exp) {
                    // A failure while reporting is only printed, so onError never throws.
                    exp.printStackTrace();
                }
            }
        });
        if (mNode == null) {
            throw new Exception("Failed to create DataNode for " + mName);
        }
        // The node is configured from option before the poller receives it.
        mNode.configFromOption(option);
        poller.addNode(mNode);

    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // Removes the node stored by the latest onStarting.
        poller.removeNode(mNode);
    }
}
