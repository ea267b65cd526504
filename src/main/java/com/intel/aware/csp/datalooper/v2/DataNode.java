/*
 * Represents one data stream identified by a name and a sensor id, which subclasses connect to a
 * service or native source. Callers set rate, delay, option and cont with config or
 * configFromOption before start, which reads those fields; fd and stream then expose the data.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.ParcelFileDescriptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.Map;

public abstract class DataNode {

    /**
     * The first three methods may throw to the caller that drives the node; onError declares no
     * exception.
     */
    public interface Callback {
        void onNodeAdded(DataNode node) throws Exception;

        void onNodeRemoved(DataNode node) throws Exception;

        void onNodePolled(DataNode node) throws Exception;

        void onError(DataNode node, String error);
    }

    public DataNode(String name, int sensor, Callback cb) {
        mName = name;
        mSensor = sensor;
        mCallback = cb;
    }

    public abstract void start() throws Exception;

    public abstract void stop() throws Exception;

    public abstract Integer fd();

    public abstract Map mapFromFd(int fd, String mapName);

    public abstract String mapFdJson(int fd, String contextName);

    public abstract boolean available();

    public abstract void setProperty(String option) throws Exception;

    /**
     * All four stream parameters are set directly, and no value is checked.
     */
    public void config(int rate, int delay, String option, int cont) {
        mRate = rate;
        mDelay = delay;
        mOption = option;
        mCont = cont;
    }

    // Reads the shCont and shRate keys from the JSON option (falling back to
    // defaults) and removes them from the option passed on to the streaming
    public void configFromOption(String option) throws Exception {
        try {
            // For example, {"shCont":1,"shRate":5,"mode":"x"} gives cont 1, rate 5 and option
            // {"mode":"x"}, while {"shRate":5} alone gives cont 0 and a null option. A null option
            // leaves every field unchanged.
            if (option != null) {
                JsonParser jparser = new JsonParser();
                // Input that is not a JSON object throws here, and that exception is rethrown
                // wrapped.
                JsonObject joption = jparser.parse(option).getAsJsonObject();

                // shCont
                mCont = joption.has("shCont") ? joption.get("shCont").getAsInt() : 0;

                // shRate
                mRate = joption.has("shRate") ? joption.get("shRate").getAsInt() : 1;

                // remove system keys before starting the streaming
                joption.remove("shCont");
                joption.remove("shRate");

                if (joption.entrySet().size() > 0) {
                    mOption = joption.toString();
                } else {
                    mOption = null;
                }
                // Delay is reset to 0 whenever a non-null option is given.
                mDelay = 0;
            }
        } catch (Exception exp) {
            throw new Exception(exp);
        }
    }

    public String option() { return mOption; }

    public Callback callback() { return mCallback; }

    public InputStream stream() { return mStream; }

    public String name() { return mName; }

    protected final String mName;
    protected final int mSensor;

    protected final Callback mCallback;

    /**
     * This is set only by subclasses that read through a ParcelFileDescriptor and stays null
     * otherwise.
     */
    protected ParcelFileDescriptor.AutoCloseInputStream mStream;

    /**
     * These defaults apply when neither config method has run.
     */
    protected int mRate = 1;
    protected int mDelay = 0;
    protected String mOption = null;
    protected int mCont = 0;
}
