/*
 * Runs one background loop that waits on the file descriptors of many DataNode objects at once and
 * calls each node's callback when its descriptor becomes ready. A pipe acts as a waker: its read
 * end always sits in slot 0 of the polled set, and writing a byte to its write end ends the
 * current round. Changes to the node list are posted to a control HandlerThread. That thread wakes
 * the poller, waits for it to park, edits the list, and then lets the poller rebuild its
 * descriptor set. The two semaphores make the control and poller threads take turns on mNodes and
 * mFdNodeMap.
 */
package com.intel.aware.csp.datalooper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class DataPoller {
    final static String TAG = "DataPoller";

    /**
     * Shared instance, created on the first get and dropped by del when a posted quit finishes, so
     * a later get builds a fresh poller.
     */
    private static DataPoller sInst = null;

    /**
     * If the constructor throws, sInst stays null and the next call tries again.
     */
    public static synchronized DataPoller get() throws Exception {
        if (sInst == null) {
            sInst = new DataPoller();
        }
        return sInst;
    }

    /**
     * Only forgets the instance; quit tears down the threads and pipe before it calls this.
     */
    public static synchronized void del() {
        sInst = null;
    }

    /**
     * Nodes in polling order. They are changed only on the control thread while the poller is
     * parked, and the poller reads them in setupFD.
     */
    private final ArrayList<DataNode> mNodes = new ArrayList<DataNode>();
    /**
     * Lookup from descriptor to node, used to dispatch poll results; it is rebuilt from mNodes on
     * every round.
     */
    private final HashMap<Integer, DataNode> mFdNodeMap = new HashMap<Integer, DataNode>();

    /**
     * Starts at one, so the poller runs its first round right away with only the waker in its set;
     * each startPolling release grants one more round.
     */
    private final Semaphore mSemCtrl = new Semaphore(1);
    /**
     * Starts at zero; the poller releases it once each time it leaves its poll loop, and
     * stopPolling blocks on it.
     */
    private final Semaphore mSemPoll = new Semaphore(0);

    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * Slot 0 holds the waker read descriptor, and slots 1..n hold the node descriptors in mNodes
     * order.
     */
    private int[] mPollFd = null;
    private ParcelFileDescriptor mWakerW;
    private ParcelFileDescriptor mWakerR;
    private ParcelFileDescriptor.AutoCloseOutputStream mWakerWStream;
    private ParcelFileDescriptor.AutoCloseInputStream mWakerRStream;

    /**
     * Cleared only by quitPolling; the poller checks it after each mSemCtrl grant, and every
     * posted message checks it before acting.
     */
    private boolean mRunning = true;

    /**
     * Each round waits for a grant on mSemCtrl, rebuilds the descriptor set, polls until the waker
     * fires, then releases mSemPoll.
     */
    private final Thread mPollerThread = new Thread("poller") {
        public void run() {
            while(true) {
                try {
                    mSemCtrl.acquire();
                } catch(Exception exp) {
                    exp.printStackTrace();
                }
                if(mRunning == false) {
                    return;
                }

                setupFD();
                while(true) {
                    // Returns the descriptors that are ready; a null result is logged and the poll
                    // is retried.
                    int[] fd = AwareNativeHelper.poll(mPollFd);
                    if(null == fd) {
                        Log.w(TAG, "Null returned by AwareNativeHelper.poll");
                        continue;
                    }

                    boolean broken = false;
                    for(int f : fd) {
                        // The waker byte is read so the pipe is not left readable, but the rest of
                        // this batch is still dispatched before the loop exits.
                        if(f == mPollFd[0]) {
                            try {
                                mWakerRStream.read();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            broken = true;
                        } else {
                            DataNode node = mFdNodeMap.get(f);
                            if(node == null) {
                                Log.e(TAG, "fd not found in map");
                                continue;
                            }
                            try {
                                // A throwing callback becomes an onError call for that node, so
                                // polling goes on for the others.
                                node.callback().onNodePolled(node);
                            } catch(Exception exp) {
                                exp.printStackTrace();
                                node.callback().onError(node, "Error in onNodePolled " + exp.toString());
                            }
                        }
                    }

                    if(broken == true) {
                        break;
                    }
                }

                try {
                    // Tells the control thread waiting in stopPolling that the node set may now be
                    // changed.
                    mSemPoll.release();
                } catch(Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    };

    private DataPoller() throws Exception {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            if(pipe == null) {
                throw new Exception("Pipe create failed");
            }
            mWakerR = pipe[0];
            mWakerW = pipe[1];
            mWakerRStream = new ParcelFileDescriptor.AutoCloseInputStream(mWakerR);
            mWakerWStream = new ParcelFileDescriptor.AutoCloseOutputStream(mWakerW);

            mThread = new HandlerThread("poller-control");
            mThread.start();
            // getLooper waits until the thread's looper exists and returns null if the thread is
            // not alive.
            if(mThread.getLooper() == null) {
                throw new Exception("current thread looper not alive");
            }
            mHandler = new Handler(mThread.getLooper());
            mPollerThread.start();
        } catch(Exception exp) {
            exp.printStackTrace();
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
                if (mWakerW != null) {
                    mWakerW.close();
                    mWakerW = null;
                }
                if (mWakerR != null) {
                    mWakerR.close();
                    mWakerR = null;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            throw new Exception(exp);
        }
    }

    /**
     * Grants the parked poller one round, in which it rebuilds its set from the current mNodes.
     */
    private void startPolling() {
        try {
            mSemCtrl.release();
        } catch(Exception exp) {
            exp.printStackTrace();
        }
        return;
    }

    /**
     * Writes one byte to wake the poll, then blocks until the poller has left its loop. The poller
     * releases mSemPoll once per round, so each call must be followed by startPolling or
     * quitPolling before the next one.
     */
    private void stopPolling() {
        try {
            mWakerWStream.write(0);
            mSemPoll.acquire();
        } catch(Exception exp) {
            exp.printStackTrace();
        }
        return;
    }

    /**
     * The first loop walks the list once from the front and re-appends each node whose fd is not
     * null, so order is kept and nodes without a descriptor drop out; for example, [A fd 5, B
     * null, C fd 7] becomes [A, C], and mPollFd becomes [waker, 5, 7].
     */
    private void setupFD() {
        try {
            for(int i = mNodes.size(); i > 0; i--) {
                DataNode n = mNodes.get(0);
                mNodes.remove(0);
                if(n.fd() != null) {
                    /* invalid fd should be removed from queue */
                    mNodes.add(n);
                }
            }

            mPollFd = new int[mNodes.size() + 1];
            mPollFd[0] = mWakerR.getFd();
            mFdNodeMap.clear();
            for(int i = 0; i < mNodes.size(); i++) {
                Integer fd = mNodes.get(i).fd();
                if(fd == null) {
                    Log.e(TAG, "fd is null");
                    continue;
                }

                mFdNodeMap.put(fd, mNodes.get(i));
                mPollFd[i+1] = fd;
            }
        } catch(Exception exp) {
            // If building the set fails, every listed node is told through onError.
            exp.printStackTrace();
            for(DataNode n : mNodes) {
                n.callback().onError(n, "Error in setupFD " + exp.toString());
            }
        }
        return;
    }

    /**
     * Must run after stopPolling, so the poller is parked on mSemCtrl. Clearing mRunning and
     * releasing the semaphore lets the poller wake, see the flag and return, and join waits for
     * that; the control looper is quit last.
     */
    private void quitPolling() {
        try {
            if(mWakerWStream != null) {
                mWakerWStream.close();
                mWakerWStream = null;
                mWakerW = null;
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }

        try {
            if(mWakerRStream != null) {
                mWakerRStream.close();
                mWakerRStream = null;
                mWakerR = null;
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }

        try {
            mRunning = false;
            mSemCtrl.release();
            mPollerThread.join();
        } catch(Exception exp) {
            exp.printStackTrace();
        }

        if(mThread != null) {
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    /**
     * The checks run on the caller's thread, and the add happens later on the control thread.
     * onNodeAdded runs before the node joins mNodes, so if it throws, the node is never polled and
     * gets onError instead.
     */
    public void addNode(final DataNode node) throws Exception {
        if(mHandler == null) {
            throw new Exception("DataPoller not ready");
        }
        if(node == null) {
            throw new Exception("node to add is null");
        }

        mHandler.post(new Msg(node){
            public void run () {
                if(mRunning != true) {
                    return;
                }
                DataNode node = (DataNode) args[0];
                stopPolling();
                try {
                    node.callback().onNodeAdded(node);
                    mNodes.add(node);
                } catch(Exception exp) {
                    exp.printStackTrace();
                    node.callback().onError(node, exp.getMessage());
                }
                startPolling();
                return;
            }
        });
        return;
    }

    /**
     * Does nothing for a null node or an unready poller. The node leaves mNodes before
     * onNodeRemoved runs, and a throwing callback is only printed.
     */
    public void removeNode(final DataNode node) {
        if(mHandler == null || node == null) {
            return;
        }

        mHandler.post(new Msg(node){
            public void run () {
                if(mRunning != true) {
                    return;
                }
                DataNode node = (DataNode) args[0];
                stopPolling();
                mNodes.remove(node);
                try {
                    node.callback().onNodeRemoved(node);
                } catch(Exception exp) {
                    exp.printStackTrace();
                }
                startPolling();
            }

        });
        return;
    }

    public void clearNode() {
        if(mHandler == null) {
            return;
        }

        mHandler.post(new Msg(){
            public void run () {
                if(mRunning != true) {
                    return;
                }
                stopPolling();
                for(DataNode n : mNodes) {
                    try {
                        n.callback().onNodeRemoved(n);
                    } catch(Exception exp) {
                        exp.printStackTrace();
                    }
                }
                mNodes.clear();
                startPolling();
            }
        });
        return;
    }

    /**
     * Returns at once if already quit. Otherwise teardown is posted: polling stops, every node
     * gets onNodeRemoved, the pipe and both threads are shut down, and the singleton is cleared.
     */
    public void quit() {
        if(mHandler == null || mRunning != true) {
            return;
        }

        mHandler.post(new Msg(){
            public void run () {
                if(mRunning != true) {
                    return;
                }
                stopPolling();
                for(DataNode n : mNodes) {
                    try {
                        n.callback().onNodeRemoved(n);
                    } catch(Exception exp) {
                        exp.printStackTrace();
                    }
                }
                mNodes.clear();
                mFdNodeMap.clear();
                quitPolling();
                Log.i(TAG, "DataPoller quit");
                DataPoller.del();
            }
        });
        return;
    }
}
