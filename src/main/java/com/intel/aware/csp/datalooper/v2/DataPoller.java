/*
 * Multiplexes sensor DataNodes on one poller thread. That thread blocks in the native poll on a
 * pipe's read end plus each node's fd, and calls a node's onNodePolled callback when its fd is
 * ready. Every node-list change runs on a separate HandlerThread as stopPolling, change,
 * startPolling. A byte written to the pipe breaks the poll loop, mSemPoll confirms the poller has
 * left it, and releasing mSemCtrl lets it rebuild the fd table and poll again. quit notifies the
 * nodes, closes the pipe, stops both threads and clears the singleton.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class DataPoller {
    static final String TAG = "DataPoller";

    /**
     * Singleton instance. get creates it lazily and returns null if construction threw; del clears
     * it so the next get builds a new poller.
     */
    private static DataPoller sInst = null;

    /**
     * 
     * @return instance
     */
    public static synchronized DataPoller get() {
        if (sInst == null) {
            try {
                sInst = new DataPoller();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return sInst;
    }

    /**
     * delete instance
     */
    public static synchronized void del() {
        sInst = null;
    }

    /**
     * Node list. It is changed only by control-thread messages, while the poller is parked between
     * releasing mSemPoll and acquiring mSemCtrl.
     */
    private final ArrayList<DataNode> mNodes = new ArrayList<DataNode>();
    /**
     * Maps each polled fd back to its node. setupFD rebuilds it every time polling restarts.
     */
    private final HashMap<Integer, DataNode> mFdNodeMap = new HashMap<Integer, DataNode>();

    /**
     * Poll set: slot 0 holds the pipe's read end and slots 1..n hold the node fds.
     */
    private int[] mPollFd;
    private Handler mHandler;

    /**
     * Grants the poller one round of building its fd table and polling. It starts with one permit,
     * so the first round, with only the pipe, begins as soon as the thread starts.
     */
    private final Semaphore mSemCtrl = new Semaphore(1);
    /**
     * Released by the poller each time it leaves its poll loop; stopPolling waits on it.
     */
    private final Semaphore mSemPoll = new Semaphore(0);

    /**
     * pipe to wake up from polling
     */
    private ParcelFileDescriptor mWakerR;
    private ParcelFileDescriptor mWakerW;
    private ParcelFileDescriptor.AutoCloseInputStream mWakerRStream;
    private ParcelFileDescriptor.AutoCloseOutputStream mWakerWStream;

    /**
     * Cleared by quitPolling. The poller then exits on its next mSemCtrl wake, and control
     * messages still queued do nothing.
     */
    private boolean mRunning = true;

    private final Thread mPollerThread = new Thread("poller") {
        @Override
        public void run() {
            while (true) {
                try {
                    mSemCtrl.acquire();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                // After quit, the control release reaches this check and the thread ends.
                if (!mRunning) {
                    break;
                }

                setupFD(); // prepare fd table

                while (true) {
                    
                    int[] activeFD = AwareNativeHelper.poll(mPollFd); // blocking call
                    // A null result is logged, and the poll simply repeats.
                    if (activeFD == null) {
                    	Log.w(TAG, "Null returned by AwareNativeHelper.poll");
                    } else { // activeFD not null
                    	boolean exit = false;
                    	for (int fd : activeFD) {

                    		// Readiness on the pipe means the control thread wants the list. The
                    		// rest of this batch is still dispatched before the loop breaks.
                    		if (fd == mPollFd[0]) { // unblocked due to other event
                    			try {
                    				// consume the wake-up byte
                    				mWakerRStream.read();
                    			} catch (Exception e) {
                    				e.printStackTrace();
                    			}
                    			exit = true;
                    		} else { // polled source sensor fd
                    			DataNode node = mFdNodeMap.get(fd);
                    			if (node == null) {
                    				Log.e(TAG, "fd not found in map");
                    			} else {
                    				try {
                    					// The callback runs on the poller thread, so a slow
                    					// callback delays every node. An exception goes to onError
                    					// and polling continues.
                    					node.callback().onNodePolled(node);
                    				} catch (Exception e) {
                    					e.printStackTrace();
                    					node.callback().onError(node, "Error in onNodePolled " + e.toString());
                    				}
                    			}
                    		}
                    	}
                        if (exit == true) {
                            break;
                        }
                    } // activeFD not null
                }

                try {
                    // Tells the waiting stopPolling that the poller is out of poll and will next
                    // block on mSemCtrl.
                    mSemPoll.release();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            } // while loop

        }
    };

    /**
     * Control thread; its Handler runs every node-list change in order.
     */
    private HandlerThread mThread;

    private DataPoller() throws Exception {
        try {
            // The pipe exists only to wake the native poll; its read end goes into poll slot 0.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            if (pipe == null) {
                throw new Exception("Pipe create failed");
            }

            mWakerR = pipe[0];
            mWakerW = pipe[1];

            mWakerRStream = new ParcelFileDescriptor.AutoCloseInputStream(mWakerR);
            mWakerWStream = new ParcelFileDescriptor.AutoCloseOutputStream(mWakerW);

            mThread = new HandlerThread("poller-control");
            mThread.start();

            Looper thrLooper = mThread.getLooper();
            if (thrLooper == null) {
                throw new Exception("current thread looper not alive");
            }

            mHandler = new Handler(thrLooper);

            // The poller starts last, once the pipe and handler exist.
            mPollerThread.start();

        } catch (Exception exp) {
            exp.printStackTrace();

            // Closes whichever pipe ends were opened. Each stream closes its own descriptor, and a
            // bare descriptor is closed only when no stream was made. The failure is then rethrown
            // wrapped, and get catches it.
            try {
                if (mWakerWStream != null) {
                    mWakerWStream.close();
                    mWakerWStream = null;
                    mWakerW = null;
                }
                if (mWakerRStream != null) {
                    mWakerRStream.close();
                    mWakerRStream = null;
                    mWakerR = null;
                }          
                
                if (mWakerW !=null) {
                	mWakerW.close();
                	mWakerW = null;
                }
                
                if (mWakerR !=null) {
                	mWakerR.close();
                	mWakerR = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            throw new Exception(exp);
        }
    }

    /**
     * Gives the poller one permit to rebuild its fd table from mNodes and resume.
     */
    private void startPolling() {
        try {
            mSemCtrl.release();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Called only from control-thread messages. It blocks until the poller has left its loop, so
     * mNodes can then change without racing setupFD or the map lookups.
     */
    private void stopPolling() {
        try {
            // write will wake up the poll() thread in native helper
            mWakerWStream.write(0);

            // wait until the polling thread has left its poll loop
            mSemPoll.acquire();

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Runs on the poller thread before each polling round.
     */
    private void setupFD() {
        try {
            // drop nodes without an fd, keeping the order of the rest
            for (int i = mNodes.size(); i > 0; i--) {
                // Rotates the list once: each node is taken from the front and appended again only
                // if it has an fd. For example, [A, B(null), C] becomes [A, C].
                DataNode node = mNodes.get(0);
                mNodes.remove(0);
                Integer fd = node.fd();
                if (fd != null) {
                    mNodes.add(node);
                }
            }

            // One extra slot holds the pipe. For example, two nodes with fds 40 and 41 give
            // {pipeFd, 40, 41}.
            mPollFd = new int[mNodes.size() + 1];
            mPollFd[0] = mWakerR.getFd();

            mFdNodeMap.clear();

            int idx = 0;
            for (DataNode node : mNodes) {

                Integer fd = node.fd();
                if (fd == null) {
                    Log.e(TAG, "fd is null");
                } else {
                    mFdNodeMap.put(fd, node);
                    mPollFd[idx + 1] = fd;
                }

                idx++;
            }

        } catch (Exception e) {
            e.printStackTrace();

            // On any failure, every node is told through onError.
            for (DataNode node : mNodes) {
                node.callback().onError(node, "Error in setupFD "+e.toString());
            }
        }

    }

    /**
     * Runs on the control thread after stopPolling. It closes both pipe ends, clears mRunning and
     * releases the poller so it sees the flag and exits. It then waits for the poller and ends the
     * control looper.
     */
    private void quitPolling() {

        try {
            if (mWakerWStream != null) {
	            mWakerWStream.close();
	            mWakerWStream = null;
	            mWakerW = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
        	if (mWakerRStream != null) {
	            mWakerRStream.close();
	            mWakerRStream = null;
	            mWakerR = null;
        	}
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            mRunning = false;
            // release polling thread to proceed
            mSemCtrl.release();
            // Waits for the poller thread to end before the HandlerThread is stopped.
            mPollerThread.join();

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        if (mThread != null) {
            // This is called from a message on this same looper, so the running message completes
            // before the looper stops.
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    /**
     * add node 
     * @param node 
     * 
     * @throws Exception
     */
    public void addNode(final DataNode node) throws Exception {
        // Adding needs the control thread. The node is queued and joins the poll set
        // asynchronously.
        if (mHandler == null) {
            throw new Exception("DataPoller not ready");
        }

        if (node == null) {
            throw new Exception("node to add is null");
        }

        mHandler.post(new Msg(node) {
            @Override
            public void run() {
                if (mRunning) {
                    DataNode node = (DataNode) args[0];

                    stopPolling();

                    try {
                        // The node enters the list only if onNodeAdded returns normally; otherwise
                        // onError receives the message.
                        node.callback().onNodeAdded(node);
                        mNodes.add(node);
                    } catch (Exception exp) {
                        node.callback().onError(node, exp.getMessage());
                    }

                    startPolling();
                }

            }
        });
    }

    /**
     * remove node
     * 
     * @param node
     */
    public void removeNode(final DataNode node) {

        if (mHandler != null && node != null) {
            mHandler.post(new Msg(node) {
                @Override
                public void run() {
                    if (mRunning) {
                        DataNode node = (DataNode) args[0];

                        stopPolling();

                        // The node leaves the list before its callback runs, and it stays out even
                        // if the callback throws.
                        mNodes.remove(node);

                        try {
                            node.callback().onNodeRemoved(node);
                        } catch (Exception exp) {
                            node.callback().onError(node, exp.getMessage());
                        }

                        startPolling();
                    }
                }
            });
        }

    }

    /**
     * clear all nodes
     */
    public void clearNode() {

        if (mHandler != null) {
            // Every node gets onNodeRemoved, with callback errors only printed, before the list is
            // emptied.
            mHandler.post(new Msg() {
                @Override
                public void run() {
                    if (mRunning) {

                        stopPolling();
                        for (DataNode node : mNodes) {
                            try {
                                node.callback().onNodeRemoved(node);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }

                        mNodes.clear();

                        startPolling();
                    }
                }
            });
        }
    }

    /**
     * separate available nodes from those that have died
     *
     */
    public void checkAllNodes() {

        if (mHandler != null) {
            mHandler.post(new Msg() {
                @Override
                public void run() {
                    if (mRunning) {

                        stopPolling();

                        ArrayList<DataNode> newNodes = new ArrayList<DataNode>();

                        for (DataNode node : mNodes) {

                            // available opens and closes a probe session for each node while
                            // polling is paused. Nodes that fail get onNodeRemoved and drop out,
                            // and the rest keep their order.
                            if (!node.available()) {
                                try {
                                    node.callback().onNodeRemoved(node);
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            } else {
                                newNodes.add(node);
                            }
                        }

                        mNodes.clear();
                        mNodes.addAll(newNodes);

                        startPolling();
                    }
                }
            });
        }
    }
    
    /**
     * clear all nodes, close streams, & quit poller
     */
    public void quit() {
        // Posted only while running. The inner check turns a second queued quit into a no-op.
        if (mHandler != null && mRunning) {
            mHandler.post(new Msg() {
                @Override
                public void run() {

                    if (mRunning) {

                        stopPolling(); // release polling thread and acquire sem
                        for (DataNode node : mNodes) {
                            try {
                                node.callback().onNodeRemoved(node);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }

                        mNodes.clear();
                        mFdNodeMap.clear();
                        quitPolling(); // releases the polling thread again and joins it

                        Log.i(TAG, "DataPoller quit");
                        
                        // Clearing the singleton lets a later get build a fresh poller.
                        DataPoller.del();
                    }
                }
            });
        }
    } 
    
}
