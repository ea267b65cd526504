package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * An abstract data node with a stream interface.
 */
public abstract class DataNode {
    protected final String mName;
    protected final int mSensor;
    protected final Callback mCallback;

    /**
     * These are the defaults when neither config() nor configFromOption() runs: rate 1, delay 0,
     * no option, cont 0. The shown subclasses read them only in start(), so changes take effect on
     * the next start.
     */
    protected int mRate = 1;
    protected int mDelay = 0;
    protected String mOption = null;
    protected int mCont = 0;
    /**
     * Subclasses set this when streaming begins. DataNodeAwareNative does not set it, so stream()
     * returns null there.
     */
    protected ParcelFileDescriptor.AutoCloseInputStream mStream;

    public DataNode(String name, int sensor, Callback callback) {
        mName = name;
        mSensor = sensor;
        mCallback = callback;
    }

    /*
     * Start the data node
     */
    public abstract void start() throws Exception;

    /*
     * Stop the data node
     */
    public abstract void stop() throws Exception;

    /*
     * File descriptor of the data node
     */
    public abstract Integer fd();

    /*
     * Check if the data node is available
     */
    public abstract boolean available();

    /*
     * Map data read from fd
     */
    public abstract Map mapFromFd(int fd, String path);
    public abstract String mapFdJson(int fd, String path);

    /*
     * Set property to the data node
     */
    public abstract void setProperty(String string) throws Exception;
    
    /**
     * Set streaming config for the node
     * 
     * @param rate
     *            the batch rate for the data node
     * @param delay
     *            the latency for the data node
     * @param option
     *            the context property for the data node
     * @param cont
     *            the flag for the streaming mode
     */
    public void config(int rate, int delay, String option, int cont) {
        // Values are stored as given, with no range checks.
        mRate = rate;
        mDelay = delay;
        mOption = option;
        mCont = cont;
    }

    /**
     * Set streaming config by Json string for the node
     * 
     * @param option
     *            Json string for data node configs
     */
    public void configFromOption(String option) throws Exception {
        // A null option leaves the current config unchanged.
        if (option != null) {
            try {
                // Parsing comes first, so malformed JSON throws before any field changes. For
                // example, {"shRate":5} gives rate 5, cont 0 and delay 0, and the whole string
                // becomes the option.
                JSONObject joption = new JSONObject(option);
                mCont = joption.optInt("shCont", 0);
                mRate = joption.optInt("shRate", 1);
                mOption = option;
                // Delay is always reset, because no key is read for it.
                mDelay = 0;
            } catch (Exception exp) {
                throw new Exception(exp);
            }
        }
    }

    public String option() {
        return mOption;
    }

    public Callback callback() {
        return mCallback;
    }

    public InputStream stream() {
        return mStream;
    }

    public String name() {
        return mName;
    }

    /**
     * Callback when events happen in data node
     */
    public interface Callback {
        /*
         * Called when data node added into data flow
         */
        void onNodeAdded(DataNode node) throws Exception;

        /*
         * Called when data node removed from data flow
         */
        void onNodeRemoved(DataNode node) throws Exception;

        /*
         * Called when data comes in for data node
         */
        void onNodePolled(DataNode node) throws Exception;

        /*
         * Called when error happens in data node
         */
        void onError(DataNode node, String message);
    }
}
