/*
 * Runs a gesture feature in one of two modes picked by a JSON option: match mode, where a single
 * node reports a recognised gesture number, and enroll mode, where recorded gestures become a
 * stored template. In enroll mode an accelerometer node waits until the device is held still, then
 * a gesture-spotting node passes samples to the native DTW library until a template is complete.
 * onStarting parses the option, creates and configures the nodes and adds them to the poller, and
 * each node callback pushes JSON status strings through callback(). The accelerometer and spotting
 * callbacks share the bReady flag and the mCount counter. Templates are stored as one hex text
 * line per file on external storage: createTemplate writes them and loadTemplate reads them back
 * for match mode.
 */
package com.intel.aware.csp.datalooper;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

public class DTWGestureDataLooper extends DataLooper {

    static final String TAG = "DTWGestureDataLooper";
    /**
     * Record names passed to mapFromFd, one for each node type, so each callback decodes its own
     * data layout.
     */
    static final String PSH_DTWGS_DATA_NAME = "dtwgs_data"; 
    static final String PSH_ACCEL_DATA_NAME = "accel_data"; 
    static final String PSH_GS_DATA_NAME = "gs_data"; 
    /**
     * Sensor ids handed to createNode for the DTW node, the gesture-spotting node and the
     * accelerometer node.
     */
    static final int PSH_SENSOR_DTWGS = 40; 
    static final int PSH_SENSOR_GS = 15; 
    static final int PSH_SENSOR_ACC = 0; 

    /**
     * onStarting handles only the enroll and match values; any other mode throws "Unsupported
     * operation mode".
     */
    static final int DTWGS_MODE_ENROLL = 1;
    static final int DTWGS_MODE_DELETE = 2;
    static final int DTWGS_MODE_MATCH = 4;
 
    static final int DTWGS_MAX_INDEX = 1;
    static final int DTWGS_MIN_INDEX = 0;

    static final int DTWGS_DEFAULT_INDEX = 0;

    /**
     * Non-zero enroll_flag values from dtwProcess; they are reported as "small_force" and
     * "unlike".
     */
    static final int DTWGS_EXCEP_STRENGTH = 1;
    static final int DTWGS_EXCEP_UNLIKE = 2;

    static final int DTWGS_POLL_DATA_SIZE = 6;
    static final int DTWGS_GS_BUF_SIZE = 1024 * 4;
    /**
     * Indexed by template number: class-mask bit 0 and index 0 select the first file, bit 1 and
     * index 1 the second. Any other index throws inside createTemplate's try block, so enrollment
     * reports "fail".
     */
    static final String[] TEMPLATE_PATH = {"dtwgs_template0.txt", "dtwgs_template1.txt"};
    static final String DTW_DIR = "/user-defined-gesture";

    /**
     * An enroll_cnt equal to this value triggers the template write. Counts of 1 and 2 are
     * reported as progress.
     */
    static final int DTWGS_ENROLL_TIME = 3;


    /**
     * Set only by the accelerometer callback and read by the spotting callback; no gesture samples
     * are processed until it is true. Once set, only the next onStarting clears it.
     */
    private boolean bReady;
    private OptionT mOptT;
    private int mIndex;
    /**
     * Number of consecutive accelerometer readings that fell inside the stillness window; any
     * reading outside the window resets it to 0.
     */
    private int mCount;
    private DataNode mNodeDTWGS;
    private DataNode mNodeACC;
    private DataNode mNodeGS;

    /**
     * Saved so that onStopping removes exactly the nodes that this mode created.
     */
    private int mMode;

    /**
     * One native instance per looper. The spotting node calls dtwInit when it is added and
     * dtwClean when it is removed, so enroll mode brackets all dtwProcess calls.
     */
    private DTWGestureJni sNative = new DTWGestureJni();

    /**
     * Stillness window: the vector magnitude must be 700 to 1300, x and y within ±150 and z within
     * 700 to 1300, all inclusive. The count must go above 20, so the 21st consecutive still
     * reading sets bReady.
     */
    static final int DTWGS_ACC_STABLE_MAX 	= 1300;
    static final int DTWGS_ACC_STABLE_MIN 	= 700;
    static final int DTWGS_ACC_X_MAX 		= 150;
    static final int DTWGS_ACC_X_MIN 		= -150;
    static final int DTWGS_ACC_Y_MAX 		= 150;
    static final int DTWGS_ACC_Y_MIN 		= -150;
    static final int DTWGS_ACC_Z_MAX 		= 1300;
    static final int DTWGS_ACC_Z_MIN 		= 700;
    static final int DTWGS_ACC_STABLE_CNT 	= 20;

    /**
     * Shape of the JSON option given to onStarting. In match mode its fields are copied into an
     * OptionT.
     */
    public static class Option {
        public int mode;
        public int index;
        public int classMask;
        public int level;
    }
    /**
     * Serialized and passed to configFromOption in match mode. It carries the option fields plus
     * the loaded template strings, with classMask trimmed to the templates that were actually
     * found.
     */
    public static class OptionT {
        public int mode;
        public int index;
        public int classMask;
        public int level;
        public String template1;
        public String template2;
    }

    /**
     * JSON reply for match mode: error stays "none" on data, and value.dtwgesture carries the
     * gesture number reported by the node as a decimal string.
     */
    public static class MatchData {
        public MatchData() {

        }
        public String error = "none";
        public MatchDataValue value;
        public static class MatchDataValue {
            public MatchDataValue(String value) {
                this.dtwgesture = value;
            }
            public String dtwgesture;
        }
    }
    /**
     * JSON reply for enroll mode: value.dtwgs_enroll is "ready", a progress count, "success",
     * "fail", "ignore", "small_force" or "unlike", while errors go in the error field.
     */
    public static class EnrollData {
        public EnrollData() {

        }
        public String error = "none";
        public EnrollDataValue value;
        public static class EnrollDataValue {
            public EnrollDataValue(String value) {
                this.dtwgs_enroll = value;
            }
            public String dtwgs_enroll;
        }
    }

    /**
     * Builds the node set for the requested mode and adds it to the poller. Any failure throws
     * before a partial set is added, except where nodes were already added.
     */
    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        bReady = false;

        // Gson yields null for an empty or "null" string, and that case is rejected here instead
        // of failing later on opt.mode.
        Option opt = gson().fromJson(option, Option.class);
        if (opt == null) {
            throw new Exception("option fromJson failed");
        }
        mMode = opt.mode;

        // Create DataNode
        if (opt.mode == DTWGS_MODE_MATCH) {
            // create DTWGS node
            mNodeDTWGS = createNode("dtwgs", PSH_SENSOR_DTWGS, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                    callback().onStarted(self());
                };
                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                    callback().onStopped(self());
                };
                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }
                        // Each poll decodes one record and forwards its gsnum, for example 2
                        // becomes {"dtwgesture":"2"} inside the value.
                        Map<String, Object> map = node.mapFromFd(fd, PSH_DTWGS_DATA_NAME);
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }

                        Integer gsnum = (Integer) map.get("gsnum");
                        if (gsnum == null) {
                            throw new Exception("gsnum is null from map");
                        }

                        // create json msg
                        MatchData data = new MatchData();
                        data.value = new MatchData.MatchDataValue(gsnum.toString());
                        String stateValue = gson().toJson(data);
                        // push status back through callback
                        callback().onData(self(), stateValue);

                    } catch (Exception exp) {
                        // Any decode failure is rethrown wrapped, so the poller sees a failed poll
                        // instead of a silent skip.
                        throw new Exception(exp);
                    }
                };
                @Override
                public void onError(DataNode node, String err) {
                    // onError cannot throw, so a failure while building the error reply is only
                    // printed.
                    try {
                        MatchData data = new MatchData();
                        data.error = "Error in Reading Thread of DTWGS Match: " + err;
                        String stateValue = gson().toJson(data);
                        // push status back through callback
                        callback().onError(self(), stateValue);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                };
            });
            if (mNodeDTWGS == null) {
                throw new Exception("Failed to create DataNode DTWGS");
            }
            // load template level|mask|template1|template2
            mOptT = new OptionT();
            mOptT.mode = opt.mode;
            mOptT.index = opt.index;
            mOptT.classMask = opt.classMask;
            mOptT.level = opt.level;
            mOptT.template1 = null;
            mOptT.template2 = null;
            if ((opt.classMask & (1 << 0)) != 0) {
                String s = loadTemplate(0);
                if (s != null) {
                    mOptT.template1 = s;
                } else {
                    Log.d(TAG, "null returned by loadTemplate 0");
                }
            }
            if ((opt.classMask & (1 << 1)) != 0) {
                String s = loadTemplate(1);
                if (s != null) {
                    mOptT.template2 = s;
                } else {
                    Log.d(TAG, "null returned by loadTemplate 1");
                }
            }
            // Bits are cleared whether the template was not requested or failed to load, so the
            // node is never asked to match a class that has no template.
            if(mOptT.template1 == null)
            {
                // clear template0 mask when template0 is empty
                mOptT.classMask &= (~(1 << 0));
            }
            if(mOptT.template2 == null)
            {
                // clear template1 mask when template1 is empty
                mOptT.classMask &= (~(1 << 1));
            }
            // A match run needs at least one template; with none, the node is created but never
            // added to the poller.
            if(mOptT.template1 == null && mOptT.template2 == null)
            {
                throw new Exception("No template chosen");
            }
            // The node is configured before it is added to the poller, so it already holds the
            // templates when onNodeAdded starts it.
            String optt = gson().toJson(mOptT);
            mNodeDTWGS.configFromOption(optt);
            poller.addNode(mNodeDTWGS);

        } else if (opt.mode == DTWGS_MODE_ENROLL) {
            // create DTWGS node
            mIndex = opt.index;
            // In enroll mode this node only starts and stops with the poller. Status and lifecycle
            // reports come from the spotting node.
            mNodeDTWGS = createNode("dtwgs", PSH_SENSOR_DTWGS, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                };
                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                };
                @Override
                public void onNodePolled(DataNode node) throws Exception {
                };
                @Override
                public void onError(DataNode node, String err) {
                };
            });
            if (mNodeDTWGS == null) {
                throw new Exception("Failed to create DataNode DTWGS");
            }

            // Reset before the nodes are added, so every enroll run waits for a fresh stillness
            // period.
            bReady = false;
            mCount = 0;

            // create accel node
            mNodeACC = createNode("accel", PSH_SENSOR_ACC, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                };
                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                };
                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }
                        Map<String, Object> map = node.mapFromFd(fd, PSH_ACCEL_DATA_NAME);
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }

                        Integer x = (Integer) map.get("x");
                        if (x == null) {
                            throw new Exception("x is null from map");
                        }

                        Integer y = (Integer) map.get("y");
                        if (y == null) {
                            throw new Exception("y is null from map");
                        }

                        Integer z = (Integer) map.get("z");
                        if (z == null) {
                            throw new Exception("z is null from map");
                        }

                        if(bReady == false)
                        {
                            // Example: x=0, y=0, z=1000 gives magnitude 1000, which is inside
                            // every bound and counts. Changing x to 200 fails the x bound and
                            // resets the count to 0.
                            int acc = (int)Math.sqrt(x*x + y*y + z*z);
                            if(acc > DTWGS_ACC_STABLE_MAX
                               || acc < DTWGS_ACC_STABLE_MIN
                               || x < DTWGS_ACC_X_MIN 
                               || x > DTWGS_ACC_X_MAX
                               || y < DTWGS_ACC_Y_MIN 
                               || y > DTWGS_ACC_Y_MAX
                               || z < DTWGS_ACC_Z_MIN 
                               || z > DTWGS_ACC_Z_MAX)
                            {
                                mCount = 0;
                            }
                            else
                            {
                                mCount++;
                            }

                            // After the ready message is sent, bReady stays true, so later
                            // accelerometer readings are decoded but no longer checked.
                            if(mCount > DTWGS_ACC_STABLE_CNT)
                            {
                                bReady = true;
                                mCount = 0;
			        // push ready status 
			        // create json msg
			        EnrollData data = new EnrollData();
			        data.value = new EnrollData.EnrollDataValue("ready");
			        String stateValue = gson().toJson(data);

			        // push status back through callback
			        callback().onData(self(), stateValue);
                                Log.i(TAG, "dtwgs acc ready polled");
                            }
                        }
                    } catch (Exception exp) {
                        throw new Exception(exp);
                    }
                };
                @Override
                public void onError(DataNode node, String err) {
                    try {
                        EnrollData data = new EnrollData();
                        data.error = "Error in Reading Thread of DTWGS acc enroll: " + err;
                        String stateValue = gson().toJson(data);

                        // push status back through callback
                        callback().onError(self(), stateValue);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                };
            });
            if (mNodeACC == null) {
                throw new Exception("Failed to create DataNode Accel");
            }


            // create gesture spotting node
            mNodeGS = createNode("gs", PSH_SENSOR_GS, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    // Native state is set up before the node starts, so it exists before the first
                    // dtwProcess call. It is torn down only after the node has stopped.
                    sNative.dtwInit();
                    node.start();
                    callback().onStarted(self());
                };
                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                    sNative.dtwClean();
                    callback().onStopped(self());
                };
                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }
                        Map<String, Object> map = node.mapFromFd(fd, PSH_GS_DATA_NAME);
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }

                        // Records polled before the device is still are decoded and then dropped.
                        if(bReady == false)
                        {
                            return;
                        }

                        // check state when it becomes ready
                        int[] i = (int[]) map.get("sample");
                        if (i == null) {
                            throw new Exception("sample is null from map");
                        }

                        // Narrowing keeps the low 16 bits, so a value such as 40000 would arrive
                        // as -25536.
                        short[] sample = new short[i.length];
                        for(int j = 0; j < i.length; j++) {
                            sample[j] = (short)i[j];
                        }

                        // Call dtw library function here
                        DTWGSData data = sNative.dtwProcess(sample, sample.length);

                        // When the flag is 0, counts 1 and 2 report progress, a count of 3 writes
                        // the template, and any other count, such as 0, reports "ignore".
                        if(data.enroll_flag == 0) {
                            if(data.enroll_cnt < DTWGS_ENROLL_TIME && data.enroll_cnt > 0) {
                                EnrollData data2 = new EnrollData();
                                data2.value = new EnrollData.EnrollDataValue(Integer.toString(data.enroll_cnt));
                                String stateValue = gson().toJson(data2);
                                // push status back through callback
                                callback().onData(self(), stateValue);
                               
                                Log.i(TAG, "enroll count polled");
                            } 
                            else if(data.enroll_cnt == DTWGS_ENROLL_TIME) {
                                // create template file
                                if(createTemplate(data.buf, data.size, mIndex)) {
                                    EnrollData data2 = new EnrollData();
                                    data2.value = new EnrollData.EnrollDataValue("success");
                                    String stateValue = gson().toJson(data2);
                                    // push status back through callback
                                    callback().onData(self(), stateValue);
                                } else {
                                    Log.d(TAG, "create template failed");
                                    EnrollData data2 = new EnrollData();
                                    data2.value = new EnrollData.EnrollDataValue("fail");
                                    String stateValue = gson().toJson(data2);
                                    // push status back through callback
                                    callback().onData(self(), stateValue);
                                }
                            } 
                            else {
                                EnrollData data2 = new EnrollData();
                                data2.value = new EnrollData.EnrollDataValue("ignore");
                                String stateValue = gson().toJson(data2);
                                // push status back through callback
                                callback().onData(self(), stateValue);
                                Log.i(TAG, "enroll ignore polled");
                            }
                        } 
                        else if(data.enroll_flag == DTWGS_EXCEP_STRENGTH) {
                            EnrollData data2 = new EnrollData();
                            data2.value = new EnrollData.EnrollDataValue("small_force");
                            String stateValue = gson().toJson(data2);
                                callback().onData(self(), stateValue);
                            Log.i(TAG, "enroll excep small force polled");
                        } 
                        else if(data.enroll_flag == DTWGS_EXCEP_UNLIKE) {
                            EnrollData data2 = new EnrollData();
                            data2.value = new EnrollData.EnrollDataValue("unlike");
                            String stateValue = gson().toJson(data2);
                                callback().onData(self(), stateValue);
                            Log.i(TAG, "enroll excep unlike polled");
                        }
                    } catch (Exception exp) {
                        throw new Exception(exp);
                    }
                };
                @Override
                public void onError(DataNode node, String err) {
                    try {
                        EnrollData data = new EnrollData();
                        data.error = "Error in Reading Thread of DTWGS GS in enroll: " + err;
                        String stateValue = gson().toJson(data);

                        // push status back through callback
                        callback().onError(self(), stateValue);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                };
            });
            if (mNodeGS == null) {
                throw new Exception("Failed to create DataNode Spotting");
            }

            // The DTW node gets the raw option string and the enroll mode. The three nodes are
            // then added in this order: DTW, accelerometer, spotting.
            mNodeDTWGS.config(DTWGS_MODE_ENROLL, 0, option, 0);
            poller.addNode(mNodeDTWGS);

            mNodeACC.config(10, 0, null, 0);
            poller.addNode(mNodeACC);


            mNodeGS.config(DTWGS_MODE_ENROLL, 0, null, 0);
            poller.addNode(mNodeGS);
        }
        else {
            Log.e(TAG, "Unsupported operation mode");
            throw new Exception("Unsupported operation mode");
        }
    }

    /**
     * Returns the first line of the chosen template file, or null if storage is not mounted, the
     * folder or file is missing, the file is empty or reading fails. Both readers are closed in
     * the finally block on every path.
     */
    private String loadTemplate(int modelIndex) {
            FileReader r = null;
            BufferedReader br = null;
            String ret = null;

        try {
            // Check external storage availability
            if (!isExternalStorageWritable()) {
                return null;
            }

            // locate the directory storing dtw templates
            File dir = Environment.getExternalStorageDirectory();
            // The folder is the same one that createTemplate writes to, so a template enrolled
            // into slot n is found here with the same index n.
            File folder = new File(dir.getPath() + DTW_DIR);

            Log.d(TAG, folder.toString());
            if (!folder.exists()) {
                Log.d(TAG, "The specified directory does not exist...");
                return null;
            }
            // open template file.
            File file = new File(folder.toString() + "/" + TEMPLATE_PATH[modelIndex]);
            if (!file.isFile() || !file.exists()) {
                Log.e(TAG, "Can not open specified file");
                return null;
            }

            r = new FileReader(file);
            br = new BufferedReader(r);

            // Only the first line is read, which matches createTemplate writing the whole template
            // as a single line.
            if ((ret = br.readLine()) != null) {
                Log.i(TAG, "line read: " + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            try {
                if (br != null) br.close();
                if (r != null) r.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Writes size as at least four hex digits, then two hex digits per byte, then a newline.
     * Example: size 3 and bytes {1, 127, -1} give "0003017fff", because a negative byte is
     * formatted as its unsigned value. It returns false on any exception, including a size larger
     * than buf.
     */
    private boolean createTemplate(byte[] buf, int size, int modelIndex) {
        FileWriter w = null;
        BufferedWriter bw = null;
        boolean ret = true;

        try {

            // Check external storage availability
            if (!isExternalStorageWritable()) {
                return false;
            }

            // make specified directory to store dtw templates
            File dir = Environment.getExternalStorageDirectory();
            File folder = new File(dir.getPath() + DTW_DIR);

            Log.d(TAG, folder.toString());
            // The folder is created on the first enrollment. The later file open still fails into
            // the catch block if creation did not work.
            if (!folder.exists()) {
                Log.d(TAG, "make dir ...");
                folder.mkdirs();
            }

            // create template file.
            File file = new File(folder.toString() + "/" + TEMPLATE_PATH[modelIndex]);

            if (!file.exists()) {
                file.createNewFile();
                file = new File(folder.toString() + "/" + TEMPLATE_PATH[modelIndex]);
            }

            // FileWriter truncates an existing file, so re-enrolling a slot replaces its old
            // template completely.
            w = new FileWriter(file);
            bw = new BufferedWriter(w);

            // The capacity covers the four size digits and two characters per byte; the newline
            // may grow the buffer once.
            StringBuilder sb = new StringBuilder(size*2 + 4);
            sb.append(String.format("%04x", size));
            for(int tt = 0; tt < size; tt++) {
                sb.append(String.format("%02x", buf[tt]));
            }
            sb.append("\n");
            bw.write(sb.toString(), 0, sb.length());

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (w != null) {
                    w.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Used as the gate for both reading and writing templates. Only the MEDIA_MOUNTED state
     * passes, and every other storage state makes the caller give up.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        Log.d(TAG, "Can not read/write the storage media");
        return false;
    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        if(mMode == DTWGS_MODE_MATCH)
        {
            poller.removeNode(mNodeDTWGS);
        }
        else if(mMode == DTWGS_MODE_ENROLL)
        {
            poller.removeNode(mNodeDTWGS);
            poller.removeNode(mNodeACC);
            poller.removeNode(mNodeGS);
        }
    }
}
