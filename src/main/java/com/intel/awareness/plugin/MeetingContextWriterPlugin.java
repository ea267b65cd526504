/*
 * Implements an ActionBase plugin that marks the user as in a meeting through the AwareHub
 * service. active() binds to that service and blocks the calling thread on the mSignal monitor
 * until onServiceConnected stores the proxy and signals. takeAction writes "meeting" under
 * key_meeting_context and broadcasts MEETING_CONTEXT_CHANGED. revokeAction writes "no_meeting" and
 * broadcasts again, but only after a takeAction has succeeded. deActive unbinds the service and
 * clears the proxy, so both actions do nothing until the next active().
 */
package com.intel.awareness.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;
import com.intel.awareness.AwareHub.Service.IAwareHubService;

public class MeetingContextWriterPlugin extends ActionBase
{
    private static final String TAG                  = "MeetingContextWriterPlugin";
    public static final int     PLUGIN_VERSION       = 1;
    public static final String  PARAM_KEY_VERSION    = "key-version";
    private boolean             mIsRunning;
    private String              mParameter;
    /**
     * A new String instance gives a monitor object owned by this plugin alone, unlike a literal,
     * which is shared across the whole runtime.
     */
    private String              mSignal              = new String("signal");
    /**
     * Set under mSignal by the connection callback and reset by active(); the waiting loop tests
     * it, so a notify that comes before the wait is not lost.
     */
    private boolean             mThreadFinishExecuted = false;
    private boolean             mBindAwareService    = false;
    /**
     * Becomes true only after a takeAction completes, and it is the gate for revokeAction.
     */
    private boolean             mTakeAction          = false;
    private IAwareHubService    mIService            = null;

    private ServiceConnection   mConnection          = new ServiceConnection()
                                                     {
                                                         @Override
                                                         public void onServiceConnected(ComponentName name, IBinder service)
                                                         {
                                                             Log.i(TAG, "Aware Hub Service Connected");
                                                             // Turns the binder into the AIDL proxy before
                                                             // signalling, so active() returns with mIService
                                                             // already usable.
                                                             mIService = IAwareHubService.Stub.asInterface(service);
                                                             notifyThreadResult();
                                                         }

                                                         @Override
                                                         public void onServiceDisconnected(ComponentName name)
                                                         {
                                                             Log.i(TAG, "Aware Hub Service Disconnected");
                                                             // With the proxy cleared, takeAction and
                                                             // revokeAction skip their work until a new
                                                             // connection sets it again.
                                                             mIService = null;
                                                         }
                                                     };

    @Override
    public boolean active()
    {
        // Reset first so that a signal from an earlier connection cannot release the wait below.
        mThreadFinishExecuted = false;
        mBindAwareService = bindAwareService();
        // the connection callback only arrives after a successful bind
        if (mBindAwareService)
        {
            waitThreadResult();
        }
        // A failed bind returns false and leaves mIsRunning as it was.
        if (mBindAwareService == false)
        {
            Log.e(TAG, "service bind error");
            return false;
        }
        else
        {
            mIsRunning = true;
        }
        return mIsRunning;
    }

    private void waitThreadResult()
    {
        synchronized (mSignal)
        {
            // The loop checks the flag again on each wakeup, so a spurious wakeup or an interrupt,
            // which is only logged, goes back to waiting.
            while (mThreadFinishExecuted == false)
            {
                try
                {
                    mSignal.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "InterruptedException :" + e.getMessage());
                }
            }
        }
    }

    private void notifyThreadResult()
    {
        synchronized (mSignal)
        {
            // The flag is set under the same lock before notify, so a waiter that has not yet
            // reached wait() sees it and does not block.
            mThreadFinishExecuted = true;
            mSignal.notify();
        }
    }
    
    @Override
    public boolean deActive()
    {
        unBindAwareService();
        mIsRunning = false;
        return true;
    }

    @Override
    public String getParam()
    {
        return mParameter;
    }

    @Override
    public boolean isActive()
    {
        return mIsRunning;
    }

    @Override
    public boolean setParam(String parameter)
    {
        mParameter = parameter;
        return true;
    }

    @Override
    public void revokeAction()
    {
        Log.i(TAG, "revoke");
        // Undoes a takeAction only if one succeeded, and only while the context, handler and
        // service proxy are all present.
        if (mConditionHandler != null && mContext != null && mIService != null && mTakeAction == true)
        {
            try
            {
                mIService.setValue("key_meeting_context", "no_meeting");
                broadCastMeetingState(false);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                Log.e(TAG, "Exception is " + e.getMessage());
            }
        }
    }

    @Override
    public void takeAction()
    {
        Log.i(TAG, "take action");
        if (mConditionHandler != null && mContext != null && mIService != null)
        {
            try
            {
                mIService.setValue("key_meeting_context", "meeting");
                broadCastMeetingState(true);
                // Set last, so a RemoteException from setValue leaves revokeAction disabled.
                mTakeAction = true;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                Log.e(TAG, "Exception is " + e.getMessage());
            }
        }
    }

    @Override
    public String getDescription()
    {
        return "Write the meeting context";
    }

    private boolean bindAwareService()
    {
        Log.i(TAG, "bind aware hub service");
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(
                "com.intel.awareness.AwareHub",
                "com.intel.awareness.AwareHub.Service.AwareHubService");
        intent.setComponent(comp);
        // Reports only whether the bind was accepted; the proxy arrives later through mConnection,
        // and active() waits for that.
        return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindAwareService()
    {
        Log.i(TAG, "un bind aware hub service");
        // The guard means unbindService runs only after a successful bind, so a second deActive or
        // a failed bind performs no unbind.
        if (mBindAwareService)
        {
            mContext.unbindService(mConnection);
            mIService = null;
            mBindAwareService = false;
        }
    }
    
    private void broadCastMeetingState(boolean state)
    {
        Intent broadcast = new Intent("com.intel.aware.awareness.MEETING_CONTEXT_CHANGED");
        if(state) {
            broadcast.putExtra("key_meeting", "meeting");
        } else {
            // Receivers get "nomeeting", while the value that revokeAction writes to the service
            // is "no_meeting".
            broadcast.putExtra("key_meeting", "nomeeting");
        }
        mContext.sendBroadcast(broadcast);
    }
}
