/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use, and the getters the host reads.
 */
package com.intel.awareness.AwareHub.Plugin;

/**
 * One plug-in as the host sees it: which class to build, which screen configures it, its type.
 */
public class PluginDescriptor {
    public static class TYPE {
        public static class ACTION {
            public static final int VALUE = 0;
        }

        public static class CONDITION {
            public static class STATE {
                public static final int VALUE = 1;
            }

            public static class TRIGGER {
                public static final int VALUE = 2;
            }
        }
    }

    private final String mName;
    private final String mPackageName;
    private final String mClassName;
    private final String mConfigureActivity;
    private final int mType;
    private final int mVersion;

    /**
     * The id is assigned by the host, and the two long-tail arguments and the returns-data flag are
     * not read by this stand-in.
     */
    public PluginDescriptor(long id, String name, String packageName, Object longTail1,
            String className, String configureActivity, int type, Object longTail2,
            int version, int returnsData) {
        mName = name;
        mPackageName = packageName;
        mClassName = className;
        mConfigureActivity = configureActivity;
        mType = type;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getConfigureActivity() {
        return mConfigureActivity;
    }

    public int getType() {
        return mType;
    }

    public int getVersion() {
        return mVersion;
    }
}
