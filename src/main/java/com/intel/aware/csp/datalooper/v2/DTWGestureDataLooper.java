/*
 * Runs a gesture sensor in one of two modes chosen by the option JSON. In match mode it adds
 * stored templates from external storage to the option, starts one native-sensor looper, and
 * rewrites each result into a gesture number. In enroll mode it starts three child loopers.
 * Accelerometer samples gate readiness until the device has been held still long enough. After
 * that, gesture-sensor samples go through the native DTW routine, whose results become status
 * strings, and after three enrollments the result is saved as a hex template file. In enroll mode,
 * started and stopped events are forwarded only when all three children agree, using flags guarded
 * by a shared lock.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonElement;
import com.intel.aware.csp.datalooper.DTWGSData;
import com.intel.aware.csp.datalooper.DTWGestureJni;
import com.intel.aware.csp.datalooper.IDataLooper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Extends DataLooper so the parent's start and stop lifecycle calls onStarting and onStopping,
 * which in turn drive the child loopers.
 */
public class DTWGestureDataLooper extends DataLooper {

    //General defines
    static final int DTWGS_DEFAULT_INDEX = 0;
    /**
     * Template slot indices into TEMPLATE_PATH: 0 selects dtwgs_template0.txt and 1 selects
     * dtwgs_template1.txt.
     */
    static final int DTWGS_MIN_INDEX = 0;
    static final int DTWGS_MAX_INDEX = 1;
    static final String TAG = "DTWGestureDataLooper";

    /**
     * Guards the three started flags so that updating one flag and checking all three happen as
     * one step, even when child callbacks arrive on different threads.
     */
    private final Object mLock = new Object();
    /**
     * mDTWGS is created in both modes; mGSSPT and mACCEL are assigned only in enroll mode.
     */
    private DataLooper mDTWGS;
    private DataLooper mGSSPT;
    private DataLooper mACCEL;

    /**
     * Parsed from the caller's option JSON; in match mode, template1 and template2 are filled by
     * getMatchModeOption before the option is passed on.
     */
    public static class Option {
        public int level;
        public int mode;
        public int index;
        public int classMask;
        public String template1;
        public String template2;
    }

    /**
     * Envelope of every child data message; only value is replaced before re-sending, so error
     * passes through unchanged.
     */
    static class WrapData {
        public JsonElement value;
        public String error = "none";
    }

    static class MatchData {
        public String dtwgesture;
    }

    static class EnrollData {
        public String dtwgs_enroll;
    }

    //sensor API index defines
    static final int PSH_SENSOR_ACC = 0;
    /**
     * Sensor ids handed to CommonDataLooper to pick the native source.
     */
    static final int PSH_SENSOR_DTWGS = 40;
    static final int PSH_SENSOR_GS = 15;

    //GS SPT DTW defines
    static final int DTWGS_GS_BUF_SIZE = 4096;
    /**
     * Mode values read from Option.mode; only ENROLL and MATCH are accepted by onStarting.
     */
    static final int DTWGS_MODE_ENROLL = 1;
    static final int DTWGS_MODE_DELETE = 2;
    static final int DTWGS_MODE_MATCH = 4;
    /**
     * The enroll count at which the collected gesture is written out as a template.
     */
    static final int DTWGS_ENROLL_TIME = 3;

    //DTWGS native exception defines
    static final int DTWGS_EXCEP_STRENGTH = 1; // Enroll force is too small warning
    static final int DTWGS_EXCEP_UNLIKE = 2; // Enroll gestures are too unlike warning

   //ACC DTW defines
    static final int DTWGS_ACC_STABLE_MIN = 700; //Acc module stable min threshold
    static final int DTWGS_ACC_STABLE_MAX = 1300; //Acc module stable max threshold
    static final int DTWGS_ACC_X_MIN = -300; //x axis min threshold
    static final int DTWGS_ACC_X_MAX = 300; //x axis max threshold
    static final int DTWGS_ACC_Y_MIN = -300;
    static final int DTWGS_ACC_Y_MAX = 300;
    static final int DTWGS_ACC_Z_MIN = 700;
    static final int DTWGS_ACC_Z_MAX = 1300;
    /**
     * The streak must exceed this value, so 21 consecutive still samples are needed.
     */
    static final int DTWGS_ACC_STABLE_CNT = 20; //enroll start need stable count 20

    static final int DTWGS_POLL_DATA_SIZE = 6;

    //DTW result
    static final String DTW_DIR = "/user-defined-gesture";
    /**
     * File names placed under DTW_DIR on external storage; the index must be 0 or 1.
     */
    static final String TEMPLATE_PATH[] = {"dtwgs_template0.txt", "dtwgs_template1.txt"};

    /**
     * Native DTW handle; dtwInit and dtwClean are tied to the gesture-sensor looper's start and
     * stop.
     */
    private DTWGestureJni sNative;
    /**
     * Count of consecutive still accelerometer samples; any out-of-range sample resets it to 0.
     */
    private int mCount;
    private int mMode;
    private int mIndex;
    /**
     * Switches enroll mode from the stillness phase (accelerometer handled) to the gesture phase
     * (gesture samples handled); only onStarting and the stillness check change it.
     */
    private boolean bReady;
    /**
     * Set true when the matching child starts and false when it stops; read together under mLock.
     */
    private boolean mDTWGSFlag = false;
    private boolean mGSSPTFlag = false;
    private boolean mACCELFlag = false;

    public DTWGestureDataLooper() {
        sNative = new DTWGestureJni();
    }


    /**
     * Merges stored templates into the option. A template already present in the JSON is kept when
     * the file is missing, and mask bits are cleared only when no template exists for that slot.
     * Example: classMask 3, only template0 on disk, no templates in the JSON gives template1 set,
     * template2 null, and classMask 1.
     */
    private String getMatchModeOption(String option) throws Exception {

        Option opt = gson().fromJson(option, Option.class);

        // classMask bit 0 selects template1, bit 1 selects template2.

        if ((opt.classMask & 1) != 0){
            String template1 = loadTemplate(DTWGS_MIN_INDEX);
            if (null != template1)
                opt.template1 = template1;
            else
                Log.d(TAG, "null returned by loadTemplate " + DTWGS_MIN_INDEX);
        }

        if ((opt.classMask & 2) != 0){
            String template2 =  loadTemplate(DTWGS_MAX_INDEX);
            if (null != template2)
                opt.template2 = template2;
            else
                Log.d(TAG, "null returned by loadTemplate " + DTWGS_MAX_INDEX);
        }

        // Update the classMask bits here to align with available templates only.
        if (opt.template1 == null)
            opt.classMask &= ~1;
        if (opt.template2 == null)
            opt.classMask &= ~2;

        // Throws when neither slot has a template, which makes onStarting fail before any looper
        // starts.
        if ((opt.template1 == null) && (opt.template2 == null))
        {
            throw new Exception("No template chosen");
        }
        return gson().toJson(opt);
    }

    @Override
    protected void onStarting(DataPoller poller, final String option) throws Exception {
        String optt = null;
        bReady = false;

        Option opt = gson().fromJson(option, Option.class);
        if (null == opt) {
            throw new Exception("option fromJson failed");
        }

        mMode = opt.mode;
        if (mMode == DTWGS_MODE_MATCH) {
            // The child receives the re-serialized option carrying the loaded templates, not the
            // caller's original string.
            optt = getMatchModeOption(option);
            mDTWGS = new CommonDataLooper("DTWGS", PSH_SENSOR_DTWGS);
            mDTWGS.start(context(), new Callback() {
                public void onStarted(IDataLooper dataLooper) throws Exception {
                    callback().onStarted(self());
                }

                public void onStopped(IDataLooper dataLooper) throws Exception {
                    callback().onStopped(self());
                }

                public void onData(IDataLooper dataLooper, String value) throws Exception {
                    WrapData wrapData = gson().fromJson(value, WrapData.class);
                    _DTWGSData dtwgsData = gson().fromJson(wrapData.value, _DTWGSData.class);
                    MatchData match = new MatchData();
                    // Example: {"value":{"gsnum":2},"error":"none"} is forwarded as
                    // {"value":{"dtwgesture":"2"},"error":"none"}.
                    match.dtwgesture = Integer.toString(dtwgsData.gsnum);
                    wrapData.value = gson().toJsonTree(match);
                    callback().onData(self(), gson().toJson(wrapData));
                }

                public void onError(IDataLooper dataLooper, String error) throws Exception {
                    callback().onError(self(), error);
                }
            }, optt);

        } else if (mMode == DTWGS_MODE_ENROLL) {
            mDTWGS = new CommonDataLooper("DTWGS", PSH_SENSOR_DTWGS);
            mGSSPT = new CommonDataLooper("GSSPT", PSH_SENSOR_GS);
            mACCEL = new CommonDataLooper("ACCEL", PSH_SENSOR_ACC, 2);
            mIndex = opt.index;
            bReady = false;
            mCount = 0;

            // In enroll mode this child receives the caller's option unchanged, and its data is
            // dropped; it takes part only in the start and stop agreement.
            mDTWGS.start(context(), new Callback() {
                public void onStarted(IDataLooper dataLooper) throws Exception {
                    synchronized(mLock){
                        mDTWGSFlag = true;
                        // Whichever of the three children starts last triggers the single
                        // onStarted to the caller.
                        if (mDTWGSFlag && mACCELFlag && mGSSPTFlag)
                            callback().onStarted(self());
                    }
                }

                public void onStopped(IDataLooper dataLooper) throws Exception {
                    synchronized(mLock){
                        mDTWGSFlag = false;
                        if (!mDTWGSFlag && !mACCELFlag && !mGSSPTFlag)
                        callback().onStopped(self());
                    }
                }

                public void onData(IDataLooper dataLooper, String value) throws Exception {
                }

                public void onError(IDataLooper dataLooper, String error) throws Exception {
                    callback().onError(self(), error);
                }
            }, option);

            mACCEL.start(context(), new Callback() {
                public void onStarted(IDataLooper dataLooper) throws Exception {
                    synchronized(mLock){
                        mACCELFlag = true;
                        if (mDTWGSFlag && mACCELFlag && mGSSPTFlag)
                            callback().onStarted(self());
                    }
                }

                public void onStopped(IDataLooper dataLooper) throws Exception {
                    synchronized(mLock){
                        mACCELFlag = false;
                        if (!mDTWGSFlag && !mACCELFlag && !mGSSPTFlag)
                            callback().onStopped(self());
                    }
                }

                public void onData(IDataLooper dataLooper, String value) throws Exception {
                    int x, y, z, f;
                    float Scaling_Factor;
                    // Accelerometer data counts only before readiness; afterwards every sample is
                    // ignored.
                    if (!bReady) {
                        WrapData wrapData = gson().fromJson(value, WrapData.class);
                        ACCELData data = gson().fromJson(wrapData.value, ACCELData.class);
                        if (null == data.f) {
                            Scaling_Factor = 1.0f;
                        } else {
                            // Raw axes are scaled by f/0.001. Example: x=100 with f=0.01 gives a
                            // factor of 10 and a scaled x of 1000.
                            Scaling_Factor = data.f / 0.001f;
                        }
                        x = (int) (data.x * Scaling_Factor);
                        y = (int) (data.y * Scaling_Factor);
                        z = (int) (data.z * Scaling_Factor);
                        // Vector magnitude of the scaled axes; x=0, y=0, z=1000 gives f=1000,
                        // which is inside every window and extends the streak.
                        f = (int) Math.sqrt(z * z + x * x + y * y);
                        // Any single axis or magnitude outside its window breaks the streak.
                        if (((f > DTWGS_ACC_STABLE_MAX) || (f < DTWGS_ACC_STABLE_MIN)) ||
                            ((x < DTWGS_ACC_X_MIN) || (x > DTWGS_ACC_X_MAX)) ||
                            ((y < DTWGS_ACC_Y_MIN) || (y > DTWGS_ACC_Y_MAX)) ||
                            ((z < DTWGS_ACC_Z_MIN) || (z > DTWGS_ACC_Z_MAX)))
                            mCount = 0;
                        else
                            mCount++;

                        // On the 21st consecutive still sample, "ready" is sent once, and bReady
                        // then routes later processing to the gesture-sensor child.
                        if (mCount > DTWGS_ACC_STABLE_CNT) {
                            bReady = true;
                            mCount = 0;
                            EnrollData enroll = new EnrollData();
                            enroll.dtwgs_enroll = "ready";
                            wrapData.value = gson().toJsonTree(enroll);
                            callback().onData(self(), gson().toJson(wrapData));
                            Log.d(TAG, "dtwgs acc ready polled");
                        }
                    }
                }

                public void onError(IDataLooper dataLooper, String error) throws Exception {
                    callback().onError(self(), error);
                }
            }, "{\"shRate\":10,\"shCont\":0}");

            mGSSPT.start(context(), new Callback() {
                public void onStarted(IDataLooper dataLooper) throws Exception {
                    // The native state is initialised before this child is marked started, so
                    // dtwProcess runs only after dtwInit.
                    sNative.dtwInit();
                    synchronized(mLock){
                        mGSSPTFlag = true;
                        if (mDTWGSFlag && mACCELFlag && mGSSPTFlag)
                            callback().onStarted(self());
                    }
                }

                public void onStopped(IDataLooper dataLooper) throws Exception {
                    sNative.dtwClean();
                    synchronized(mLock){
                        mGSSPTFlag = false;
                        if (!mDTWGSFlag && !mACCELFlag && !mGSSPTFlag)
                            callback().onStopped(self());
                    }
                }

                public void onData(IDataLooper dataLooper, String value) throws Exception {
                    DTWGSData ret = null;

                    // Gesture samples that arrive before the device has been still long enough are
                    // dropped.
                    if (bReady) {
                        WrapData wrapData = gson().fromJson(value, WrapData.class);
                        GSSPTData gs = gson().fromJson(wrapData.value, GSSPTData.class);
                        ret = sNative.dtwProcess(gs.sample, gs.sample.length);
                        EnrollData enroll = new EnrollData();
                        enroll.dtwgs_enroll = null;

                        // Maps the native result to a status: flag 0 with a count of 1 or 2 gives
                        // that count, a count of 3 writes the template, and any other count gives
                        // "ignore". Flag 1 gives "small_force" and flag 2 gives "unlike"; any
                        // other flag leaves the status null.
                        if (ret.enroll_flag == 0) {
                            if (ret.enroll_cnt < DTWGS_ENROLL_TIME && ret.enroll_cnt > 0) {
                                enroll.dtwgs_enroll = Integer.toString(ret.enroll_cnt);
                                Log.i(TAG, "enroll count polled");
                            } else if (ret.enroll_cnt == DTWGS_ENROLL_TIME) {
                                // Writes to the slot given by Option.index in the enroll option.
                                if (createTemplate(ret.buf, ret.size, mIndex))
                                    enroll.dtwgs_enroll = "success";
                                else {
                                    Log.d(TAG, "create template failed");
                                    enroll.dtwgs_enroll = "fail";
                                }
                            } else {
                                enroll.dtwgs_enroll = "ignore";
                                Log.i(TAG, "enroll ignore polled");
                            }
                        } else if (ret.enroll_flag == DTWGS_EXCEP_STRENGTH) {
                            enroll.dtwgs_enroll = "small_force";
                            Log.i(TAG, "enroll excep small force polled");
                        } else if (ret.enroll_flag == DTWGS_EXCEP_UNLIKE) {
                            enroll.dtwgs_enroll = "unlike";
                            Log.i(TAG, "enroll excep unlike polled");
                        }

                        // A null status sends nothing to the caller.
                        if (enroll.dtwgs_enroll != null) {
                            wrapData.value = gson().toJsonTree(enroll);
                            callback().onData(self(), gson().toJson(wrapData));
                        }
                    }
                }

                public void onError(IDataLooper dataLooper, String error) throws Exception {
                    callback().onError(self(), error);
                }
            }, "{\"shRate\":1,\"shCont\":0}");
        } else {
            // Any other mode, including DTWGS_MODE_DELETE, fails the start.
            Log.e(TAG, "Unsupported operation mode");
            throw new Exception("Unsupported operation mode");
        }

    }

    /**
     * Returns the first line of the slot's template file, or null when storage is not mounted, the
     * directory or file is missing, the file is empty, or reading throws.
     */
    private String loadTemplate(int index) {
        // test if external storage is writable
        String line;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            if (isExternalStorageWritable()) {
                // Template directory is the external storage root plus /user-defined-gesture, the
                // same path createTemplate writes to.
                File filesDir = Environment.getExternalStorageDirectory();
                File templateDir = new File(filesDir.getPath() + DTW_DIR);

                Log.d(TAG, "loadTemplate folder path = " + templateDir.toString());

                if (!templateDir.exists()) {
                    Log.d(TAG, "The specified directory does not exist...");
                    return null;
                }

                File file = new File(templateDir.toString() + '/' + TEMPLATE_PATH[index]);

                /* open specified template path */
                if(file.isFile() && file.exists()) {
                    fr = new FileReader(file);
                } else {
                    Log.w(TAG, "Can not open specified file: "+file.getPath());
                    return null;
                }

                br = new BufferedReader(fr);
                // Only the first line is read; createTemplate writes the whole template as one
                // line.
                if ((line = br.readLine()) != null) {
                    Log.i(TAG, "line read: " + line);
                }
                // The finally block still closes both readers after this return.
                return line;

            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            /* close stream and reader*/
            try {
                if (br != null) {
                    br.close();
                }
                if(fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached when storage is not mounted or an exception was caught.
        return null;
    }

    /* store DTW data to files*/
    private boolean createTemplate(byte[] buf, int gs_size, int file_index) {
        // Writes one line made of the size as at least four hex digits, then two hex digits per
        // byte, then a newline. Example: gs_size=2 and buf={0x1A,(byte)0xFF} gives "00021aff\n",
        // since %02x renders a negative byte as its unsigned value.
        FileWriter fw = null;
        BufferedWriter bw = null;
        boolean success = false;

        try {
            if (isExternalStorageWritable()) {
                File filesDir = Environment.getExternalStorageDirectory();
                File templateDir = new File(filesDir.getPath() + DTW_DIR);
                Log.d(TAG, templateDir.toString());

                if (!templateDir.exists()) {
                    Log.d(TAG, "make dir ...");
                    templateDir.mkdirs();
                }

                File txtFile = new File(templateDir.toString() + '/' + TEMPLATE_PATH[file_index]);

                if (!txtFile.exists()) {
                    txtFile.createNewFile();
                    txtFile = new File(templateDir.toString() + '/' + TEMPLATE_PATH[file_index]);
                }

                //write gs training data to file
                fw = new FileWriter(txtFile);
                bw = new BufferedWriter(fw);
                // Capacity covers 4 size digits, 2 characters per byte and the newline.
                StringBuilder sb = new StringBuilder(4 + gs_size * 2 + 1);
                sb.append(String.format("%04x", gs_size));
                // Only the first gs_size bytes are written, so gs_size must not exceed buf.length.
                for (int i = 0; i < gs_size; i++)
                    sb.append(String.format("%02x", buf[i]));
                sb.append("\n");
                // FileWriter without append truncates the file, so a new enrollment replaces the
                // slot's old template.
                bw.write(sb.toString(), 0, sb.length());

                success = true;

            } else {
                success = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // close the buffered writer and the FileWriter it wraps
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return success;
    }

    /**
     * Only the MEDIA_MOUNTED state counts as readable and writable; every other state returns
     * false.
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
        if (mMode == DTWGS_MODE_MATCH) {
            mDTWGS.stop();
        } else if (mMode == DTWGS_MODE_ENROLL){
            mDTWGS.stop();
            mACCEL.stop();
            mGSSPT.stop();
        }
    }

    /**
     * Shape of the match-mode native result; only gsnum is read.
     */
    static class _DTWGSData {
        public Integer gsnum;
    }

    /**
     * Sample array passed, with its length, to dtwProcess.
     */
    static class GSSPTData {
        public short[] sample;
    }

    /**
     * When f is absent the raw x, y and z are used unscaled; otherwise they are multiplied by
     * f/0.001.
     */
    static class ACCELData {
        public Float f;
        public Integer x;
        public Integer y;
        public Integer z;
    }
}
