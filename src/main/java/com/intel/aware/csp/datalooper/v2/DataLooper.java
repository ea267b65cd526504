/*
 * Keeps a process-wide registry of named loopers and the base lifecycle each looper follows. init
 * loads native modules, starts an asynchronous bind to the app-side aware service and fills the
 * name-to-creator map; create then builds a new instance by name. Subclasses implement onStarting
 * and onStopping and call createNode, which picks a DataNode source from the per-instance or
 * global setting. The search order is the bound app service, then an IAwareService2 from the
 * factory, then the older AwareService, then native. start and stop are synchronized per instance
 * and guarded by a started flag, so repeated calls do nothing.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceClient2;
import com.intel.aware.csp.datalooper.IDataLooper;

import java.util.HashMap;
import java.util.Map;

public abstract class DataLooper implements IDataLooper {

    /**
     * Data sources
     * @see #init(Context, int, int)
     */
    public static final int DATA_SOURCE_AUTOMATIC = 0;
    /**
     * These values are used for dataSource in init and in the per-instance constructor.
     * createNodeBySource treats AUTOMATIC as trying the service paths and then native, while the
     * other two each limit the search to one path.
     */
    public static final int DATA_SOURCE_AWARESERVICE = 1;
    public static final int DATA_SOURCE_AWARENATIVE = 2;

    /**
     * Built-in normal DataLoopers
     */
    public static final String TERMINAL_CONTEXT = "TerminalContext";
    /**
     * These are names accepted by create, each registered as a key in sCreaterMap by init, so
     * create returns null for them until init has succeeded.
     */
    public static final String STEP_COUNTER = "StepCounter";
    public static final String STEP_DETECTOR = "StepDetector";
    public static final String SIGNIFICANT_MOTION = "SignificantMotion";
    public static final String ACTIVITY = "Activity";
    public static final String INSTANT_ACTIVITY = "InstantActivity";
    public static final String TILT = "Tilt";
    public static final String SNAP = "Snap";
    public static final String PICK_UP = "PickUp";
    public static final String ALTITUDE = "Altitude";

    /**
     * Built-in gesture DataLoopers
     */
    public static final String PAN_ZOOM = "PanZoom";
    public static final String PAN_ZOOM_TILT = "PanZoomTilt";
    public static final String SHAKING = "Shaking";
    public static final String DIRECTIONAL_SHAKING = "DirectionalShaking";
    public static final String LIFT = "Lift";
    public static final String TAPPING = "Tapping";
    public static final String FLICK = "Flick";
    public static final String DEVICE_POSITION = "DevicePosition";
    public static final String EAR_TOUCH_ACCEL = "EarTouchAccel";
    public static final String GLYPH = "Glyph";
    public static final String EAR_TOUCH = "EarTouch";
    public static final String USER_DEFINED_GESTURE = "UserDefinedGesture";

    /**
     * Built-in application DataLoopers
     */
    public static final String PEDESTRIAN_DEAD_RECKONING = "PedestrianDeadReckoning";
    public static final String ENERGY_EXPENDITURE = "EnergyExpenditure";
    public static final String AUDIO_CLASSIFICATION = "AudioClassification";
    public static final String HEAT_INDEX = "HeatIndex";

    /**
     * Library loading options
     */
    public static final int LIB_LOADING_ASSET = 0;
    public static final int LIB_LOADING_PLATFORM = 1;
    /**
     * This is recorded only after native loading succeeds; until then it keeps the asset default.
     */
    private static int sLibLoading = LIB_LOADING_ASSET;

    /**
     * This is the global default that createNode consults when an instance was built without its
     * own source.
     */
    private static int sDataSource = DATA_SOURCE_AUTOMATIC;

    /**
     * Initializes DataLooper system
     * @param context Application context
     * @param libLoading Library loading option
     * @param dataSource Data source choice
     * @return True on success, or false
     */
    public static synchronized boolean init(Context context, int libLoading, int dataSource) {

        // It is recorded before the initialised check, so a repeat call still switches the global
        // data source for nodes created afterwards, while everything below runs only once.
        sDataSource = dataSource;

        if (sInited) {
            Log.i(TAG, "already inited");
            return true;
        }

        boolean ok = NativeLoader.loadNativeModules(context, libLoading);

        // A failed load returns false without setting sInited, so a later init call retries from
        // the start.
        if (!ok) {
            Log.e(TAG, "lib loading failed");
            return false;
        }
        sLibLoading = libLoading;

        sAwareService2 = Factory.get().createAwareService2();

        // try to bind AwareAppService
        Intent intent = new Intent("com.intel.aware.awareappservice.AwareAppService");
        intent.setPackage("com.intel.aware.awareappservice");
        try {
            // Binding is asynchronous, so sAwareAppService2 stays null until onServiceConnected
            // runs and nodes created right after init take the other paths. A failed or throwing
            // bind is only logged, and init still succeeds.
            ok = context.bindService(intent, mAppServiceConn, Context.BIND_AUTO_CREATE);
            if (!ok) {
                Log.w(TAG, "app service binding failed");
            }
        } catch (Exception exp) {
            Log.e(TAG, "app service binding failed: " + exp.getMessage());
        }

        // Each CommonCreater pairs a name string with an integer id that is handed unchanged to
        // CommonDataLooper when create is called.
        sCreaterMap.put(TERMINAL_CONTEXT, new CommonCreater("TERMC", 6));
        sCreaterMap.put(STEP_COUNTER, new CommonCreater("SCOUN", 32));
        sCreaterMap.put(STEP_DETECTOR, new CommonCreater("SDET", 33));
        sCreaterMap.put(ACTIVITY, new CommonCreater("PHYAC", 14));
        sCreaterMap.put(ALTITUDE, new CommonCreater("ALTTD", 0));
        sCreaterMap.put(HEAT_INDEX, new CommonCreater("HEAT", 0));
        sCreaterMap.put(SIGNIFICANT_MOTION, new CommonCreater("SIGMT", 0));
        sCreaterMap.put(INSTANT_ACTIVITY, new CommonCreater("ISACT", 44));
        sCreaterMap.put(TILT, new CommonCreater("TILT", 49));
        sCreaterMap.put(SNAP, new CommonCreater("GSNAP", 47));
        sCreaterMap.put(PICK_UP, new CommonCreater("PKUP", 48));
        sCreaterMap.put(EAR_TOUCH_ACCEL, new CommonCreater("GETHA", 50));
        sCreaterMap.put(SHAKING, new CommonCreater("SHAKI", 26));
        sCreaterMap.put(DIRECTIONAL_SHAKING, new CommonCreater("DSHAK", 45));
        sCreaterMap.put(TAPPING, new CommonCreater("STAP", 28));
        sCreaterMap.put(LIFT, new CommonCreater("LIFT", 39));
        sCreaterMap.put(PAN_ZOOM, new CommonCreater("PZOOM", 29));
        // This entry and the user-defined gesture entry build their own looper classes instead of
        // CommonDataLooper.
        sCreaterMap.put(PAN_ZOOM_TILT, new ICreater() {
            @Override
            public DataLooper create() {
                return new PanZoomTiltDataLooper();
            }
        });
        sCreaterMap.put(FLICK, new CommonCreater("GSFLK", 16));
        sCreaterMap.put(DEVICE_POSITION, new CommonCreater("DVPOS", 31));
        sCreaterMap.put(GLYPH, new CommonCreater("GSPX", 41));
        sCreaterMap.put(EAR_TOUCH, new CommonCreater("GSETH", 42));
        sCreaterMap.put(PEDESTRIAN_DEAD_RECKONING, new CommonCreater("PDR", 43));
        sCreaterMap.put(USER_DEFINED_GESTURE, new ICreater() {
            @Override
            public DataLooper create() {
                return new DTWGestureDataLooper();
            }
        });
        sCreaterMap.put(ENERGY_EXPENDITURE, new CommonCreater("EE", 0));
        sCreaterMap.put(AUDIO_CLASSIFICATION, new CommonCreater("LPE_P", 7));
        // This is set last, so an exception thrown above leaves the system uninitialised and the
        // next init runs the whole sequence again. Re-putting the same keys just replaces the
        // entries.
        sInited = true;

        return true;
    }

    /**
     * Creates DataLooper by name
     * @param dataLooperName Name of the built-in DataLooper
     * @return DataLooper instance or null
     */
    public static DataLooper create(String dataLooperName) {
        // A null name, an unknown name or any call before init returns null; otherwise each call
        // builds a new, unstarted instance.
        if (null != dataLooperName && sCreaterMap.containsKey(dataLooperName)) {
            return sCreaterMap.get(dataLooperName).create();
        }
        return null;
    }

    public DataLooper() {};
    /**
     * A non-null source here overrides the global setting for every node this instance creates.
     */
    public DataLooper(Integer source) { mLocalDataSource = source; };

    /**
     * These accessors are for subclasses; context, option, poller and callback stay null until
     * start has run.
     */
    protected final Gson gson() { return mGson; }
    protected final Binder token() { return mToken; }
    protected final Context context() { return mContext; }
    protected final String option() { return mOption; }
    protected final DataPoller poller() { return mPoller; }
    protected final Callback callback() { return mCallback; }
    protected final DataLooper self() { return this; }

    private static class CommonCreater implements ICreater {
        /**
         * The one-argument form stores -1 as the id.
         */
        public CommonCreater(String name) {
            mName = name;
            mId = -1;
        }
        public CommonCreater(String csp, int id) {
            mName = csp;
            mId = id;
        }
        @Override
        public DataLooper create() {
            return new CommonDataLooper(mName, mId);
        }
        private String mName;
        private int mId;
    }

    /**
     * Service paths are tried only for AUTOMATIC or AWARESERVICE, and any node whose available()
     * is false is dropped. Native is tried only when no node remains and the source permits it.
     * For example, AUTOMATIC with no app service and no aware service yields a native node;
     * AWARESERVICE in the same state returns null.
     */
    private DataNode createNodeBySource(String csp, int sensor, DataNode.Callback cb, int lds) {
        DataNode node = null;
        if (lds == DATA_SOURCE_AUTOMATIC || lds == DATA_SOURCE_AWARESERVICE) {
            // try aware services
            IAwareService2 as2 = Factory.get().createAwareService2();
            if (sAwareAppService2 != null) {
                // try app version first
                Log.i(TAG, String.format("create DataNodeAwareService2(app) for %s", csp));
                node = Factory.get().createDataNodeAwareService2(csp, sensor, cb, sAwareAppService2);
            } else if (as2 != null) {
                Log.i(TAG, String.format("create DataNodeAwareService2 for %s", csp));
                node = Factory.get().createDataNodeAwareService2(csp, sensor, cb, as2);
            } else if (AwareServiceClient2.getService() != null) {
                // fallback to old AwareService
                Log.i(TAG, String.format("create DataNodeAwareService for %s", csp));
                node = new DataNodeAwareService(csp, sensor, cb);
            } else {
                Log.i(TAG, "none of AwareServices are available");
            }
            // check availability of the node
            if (null != node && !node.available()) {
                // This node is NOT available
                Log.i(TAG, String.format("node unavailable %s", csp));
                // Dropping the node here lets AUTOMATIC fall through to the native path below.
                node = null;
            }
        }
        if (node == null && (lds == DATA_SOURCE_AUTOMATIC || lds == DATA_SOURCE_AWARENATIVE)) {
            Log.i(TAG, String.format("create DataNodeAwareNative for %s", csp));
            node = Factory.get().createDataNodeAwareNative(csp, sensor, cb);
            // An unavailable native node also gives null, so callers of createNode must handle a
            // null result.
            if (!node.available()) {
                Log.i(TAG, String.format("AwareNative node unavailable %s", csp));
                node = null;
            }
        }
        return node;
    }

    protected DataNode createNode(String csp, int sensor, DataNode.Callback cb) {
        if (null != mLocalDataSource) {
            // The per-instance source wins whenever one was given to the constructor.
            return createNodeBySource(csp, sensor, cb, mLocalDataSource);
        }
        return createNodeBySource(csp, sensor, cb, sDataSource);
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public synchronized void start(Context appContext, Callback callback, String option) throws Exception {
        // Repeated starts are ignored. The flag is set before onStarting runs, so if onStarting
        // throws, a later start returns at once until stop has been called.
        if (mStarted) return;
        mStarted = true;

        mContext = appContext;
        mCallback = callback;
        mOption = option;

        try {
            // Every instance shares the poller returned by DataPoller.get().
            mPoller = DataPoller.get();

            onStarting(mPoller, mOption);
        } catch (Exception e) {
            // A failure in fetching the poller or in the subclass setup reaches the caller with
            // this message and the original exception as its cause.
            throw new Exception("Sensor not available", e);
        }
    }

    @Override
    public synchronized void stop() {
        if (!mStarted) return;
        mStarted = false;

        try {
            // Errors from the subclass teardown are printed and swallowed, so stop never throws
            // and the instance can be started again.
            onStopping(mPoller, mOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These subclass hooks are called under the instance lock from start and stop, with the same
     * poller and option.
     */
    protected abstract void onStarting(DataPoller poller, String option) throws Exception;
    protected abstract void onStopping(DataPoller poller, String option) throws Exception;

    private final static String TAG = "DataLooper";
    private static boolean sInited = false;
    private static IAwareService2 sAwareService2;
    /**
     * This field is written from the service-connection callbacks and read by createNodeBySource;
     * it is null whenever the app service is not bound.
     */
    private static IAwareService2 sAwareAppService2;
    /**
     * Each looper instance gets its own token, which subclasses reach through token().
     */
    private final Binder mToken = new Binder();

    private final Gson mGson = new Gson();
    private Context mContext;
    private DataPoller mPoller;
    private String mOption;
    private Callback mCallback;
    private Object mTag;

    private boolean mStarted = false;
    private Integer mLocalDataSource = null;

    private interface ICreater {
        DataLooper create();
    }

    /**
     * init fills this map and create reads it; its keys are the public name constants.
     */
    private static final Map<String, ICreater> sCreaterMap = new HashMap<String, ICreater>();

    /**
     * The connection is static, so one binding serves all loopers in the process.
     */
    private static final ServiceConnection mAppServiceConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            sAwareAppService2 = IAwareService2.Stub.asInterface(service);
            Log.i(TAG, "AwareAppService2 connected");
        }
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field sends later nodes down the other service paths, and the shared
            // poller's checkAllNodes is then called.
            sAwareAppService2 = null;
            Log.w(TAG, "AwareAppService2 disconnected");

            DataPoller.get().checkAllNodes();
        }
    };
}
