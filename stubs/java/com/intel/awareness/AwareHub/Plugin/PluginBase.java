/*
 * Stand-in for the AwareHub host SDK, which loads these plug-ins and is served by no registry.
 * It holds only the members the plug-ins use.
 */
package com.intel.awareness.AwareHub.Plugin;

import android.content.Context;
import android.os.RemoteException;

/**
 * The fields the host sets on a plug-in before it activates it, and the calls a plug-in makes back.
 */
public abstract class PluginBase implements IPlugin {
    /** The host's context; the host sets it before setParam and active. */
    public Context mContext;

    /** Where a condition reports its state, triggers and data; the host sets it. */
    public IConditionHandler mConditionHandler;

    /** The plug-in's instance in the host; -1 until the host assigns one. */
    public int mInstanceID = -1;

    /** The situation the plug-in belongs to. */
    public int mSituationID = -1;

    /** True while the plug-in asked the host to re-activate it after the host restarts. */
    protected boolean mRestartRegistered = false;

    public void registerRestart() {
        mRestartRegistered = true;
    }

    public void unregisterRestart() {
        mRestartRegistered = false;
    }

    /** Tells the host that the plug-in can no longer fire; nothing expires unless a plug-in says so. */
    public boolean expired() {
        return false;
    }

    /** Data items the host hands to the plug-in; ignored unless a plug-in takes them. */
    public void itemReceived(String item) throws RemoteException {
    }

    public void setSituationId(int situationID) {
        mSituationID = situationID;
    }
}
