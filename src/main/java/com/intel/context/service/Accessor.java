package com.intel.context.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * @brief CAC Accessor
 *
 * This class exposes remote interfaces to the application.
 * It is used by the application to retrieve interfaces to the service and
 * perform interface queries
 */
public class Accessor {

    /**
     * @brief Accessor 
     * @param context Application context. Must not be null
     * @throws CFException If any of the parameters is invalid.
     */
	final private ContextServiceConnection mConn = new ContextServiceConnection ();
	public static final String PREFS_NAME = "CACPreferences";
	public static final String CAC_SERVICE_DISCONECTED = "com.intel.context.service.SERVICE_DICONNECTED";
	public static final int CAC_NON_ERROR = 0;
	public static final int CACSERVICE_CRASH = 1;
	
	private int serviceError;
	private Context serviceContext;
	private int timeout = 5000;
	
	public Accessor(Context context) throws CFException
	{
		serviceError = 0;
		serviceContext = null;
		if (context == null) {
			throw new CFException("Parameter 'context' was incorrect",
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INVALID_PARAM);
		}
		mContext = context.getApplicationContext();

		mConn.doBindService();
	}
	
	private void getServiceError() 
	{
		try{
		    serviceContext = mContext.createPackageContext("com.intel.context.service", 0);
		    SharedPreferences CACPreferences = serviceContext.getSharedPreferences(PREFS_NAME, 0);
		    serviceError = CACPreferences.getInt("status", 0);
		}catch( PackageManager.NameNotFoundException e ){
		    Log.e("CAC - Accessor", "Data not shared" + e.toString());
		}
	}
	
	public void sendBroadcast(String action)
	{
		Log.i("Accessor - CAC", "sendBroadcast");
        Intent broadcast = new Intent(action);
        mContext.sendBroadcast(broadcast);
	}
	
	private void throwGenExp() throws CFException
	{
	      throw new CFException(
	    		  "There was a problem communicating with CAC",
	    		  CFException.Source.CFERROR_SRC_INTERFACE,
	    		  CFException.ErrorCode.CFERROR_INTERNAL);
		
	}
	/**
	 * 
	 * @brief Retrieves the remote Subscription() interface from the service
	 * @return Implementation of the Subscription() interface
	 * @throws CFException In case of problems with the communication
	 * between the service and the client
	 */
	public Subscription getSubscriptionInterface() throws CFException
	{
		Subscription ret = null;
		if (isUIThread()) {
			throw new RuntimeException(
					"Deadlock detected: do not retrieve interfaces from UI thread.");
		}
		IAccessor acc = mConn.getRemoteAccessor();
		if (acc == null) {
			throwGenExp();
		} else {
			try {
				ret = new Subscription(acc.getSubscriptionInterface());
			} catch (Exception exp) {
				exp.printStackTrace();
				throwGenExp();
			}
		}
		return ret;
	}

    /**
     * 
     * @brief Retrieves the remote IdentifierQuery () interface from the service.
     * 
     * @return Implementation of the IdentifierQuery() interface
     * 
     * @throws CFException Possible error codes are:
     * - CFERROR_INTERNAL
     * 
     */
    public IdentifierQuery getIdentifierQueryInterface() throws CFException {
		IdentifierQuery ret = null;
		if (isUIThread()) {
			throw new RuntimeException(
					"Deadlock detected: do not retrieve interfaces from UI thread.");
		}
		IAccessor acc = mConn.getRemoteAccessor();
		if (acc == null) {
			throwGenExp();
		} else {
			try {
				ret = new IdentifierQuery(acc.getIdentifierQueryInterfaceBinder());
			} catch (Exception exp) {
				exp.printStackTrace();
				throwGenExp();
			}
		}
		return ret;
	}

    /**
     * @brief Retrieves the remote AccessControl() interface from the service.
     * @return Implementation of the AccessControl() interface.
     * @throws CFException.ErrorCode Possible error codes are:
     *  - CFERROR_INTERNAL
     */
    public AccessControl getAccessControlInterface() throws CFException 
   {
		AccessControl ret = null;
		if (isUIThread()) {
			throw new RuntimeException(
					"Deadlock detected: do not retrieve interfaces from UI thread.");
		}
		IAccessor acc = mConn.getRemoteAccessor();
		if (acc == null) {
			throwGenExp();
		} else {
			try {
				ret = new AccessControl(acc.getAccessControlInterface());
			} catch (Exception exp) {
				exp.printStackTrace();
				throwGenExp();
			}
		}
		return ret;
	}
	
    /**
     * @brief Retrieves the remote Publisher() interface from the service.
     * @return Implementation of the Publisher() interface.
     * @throws CFException.ErrorCode Possible error codes are:
     *  - CFERROR_INTERNAL
     */
    public Publisher getPublisherInterface() throws CFException 
	{
		Publisher ret = null;
		if (isUIThread()) {
			throw new RuntimeException(
					"Deadlock detected: do not retrieve interfaces from UI thread.");
		}
		IAccessor acc = mConn.getRemoteAccessor();
		if (acc == null) {
			throwGenExp();
		} else {
			try {
				ret = new Publisher(acc.getPublisherInterface());
			} catch (Exception exp) {
				exp.printStackTrace();
				throwGenExp();
			}
		}
		return ret;

	}

    /**
     * @brief Retrieves the remote Historical() interface from the service.
     * @return Implementation of the Historical() interface.
     * @throws CFException Possible error codes are:
     *  - CFERROR_INTERNAL
     */
    public Historical getHistoricalInterface() throws CFException
	{
		Historical ret = null;
		if (isUIThread()) {
			throw new RuntimeException(
					"Deadlock detected: do not retrieve interfaces from UI thread.");
		}
		IAccessor acc = mConn.getRemoteAccessor();
		if (acc == null) {
			throwGenExp();
		} else {
			try {
				ret = new Historical(acc.getHistoricalInterface());
			} catch (Exception e) {
				e.printStackTrace();
				throwGenExp();
			}
		}
		return ret;

	}

    /**
     * \brief Disconnects the interface from the service.
     */
    public void disconnect() 
	{
		mConn.doUnbindService();
	}

	private Context mContext = null;

	private static final String SERVICE_INTENT = "com.intel.context.service.CACService";

	static class AccessorHandler {
		public Handler handler() {
			return mHandler;
		}

		public int rand() {
			return mRand.nextInt(1024);
		}

		public static synchronized AccessorHandler inst() {
			if (sInst == null) {
				sInst = new AccessorHandler();
			}
			return sInst;
		}

		private static AccessorHandler sInst = null;
		private Handler mHandler;
		private HandlerThread mThread;
		private Random mRand;

		private AccessorHandler() {
			mRand = new Random();
			mThread = new HandlerThread("acc-hdl");
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}

	}

	private boolean isUIThread() {
		String mainThreadId = Looper.getMainLooper().getThread().toString();

		return mainThreadId.equals(Thread.currentThread().toString());
	}
	/**
	 * @brief Conection to the Context Awareness Service
	 * 
	 */
	private class ContextServiceConnection implements ServiceConnection {
		
		private final Dummy mDummy = new Dummy();
		private IContextFramework mContextFramework = null;
		private IAccessor mRemoteAccessor = null;
		private IBinder mService;

		private Handler handler() {
			return AccessorHandler.inst().handler();
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			 mService = service;
			 handler().postAtFrontOfQueue (new Runnable() {
				 public void run() {
			     	 mContextFramework = IContextFramework.Stub.asInterface(mService);
			     	try {
			     		mRemoteAccessor = mContextFramework.getAccessor();
				    	if (mRemoteAccessor != null) {
				    		mRemoteAccessor.setDummy(mDummy);
				    	}
			        } catch (RemoteException e) {
				           e.printStackTrace();
			        }
				  	serviceError = CAC_NON_ERROR;
					synchronized (ContextServiceConnection.this) {
						mState = CONNECTED;
						ContextServiceConnection.this.notifyAll();
					}
					for (Runnable r : mPending) {
						handler().postAtFrontOfQueue(r);
					}
					mPending.clear();
				}
			});
		}

		public void onServiceDisconnected(ComponentName className) {
			handler().post(new Runnable(){
				@Override
				public void run() {
				    Log.i("Accessor - CAC", "CACService Disconnected");
				    synchronized (ContextServiceConnection.this) {
						mState = DISCONNECTED;
					}
					mContext.unbindService(ContextServiceConnection.this);
			        mRemoteAccessor = null;
			        mContextFramework = null;
					mService = null;
					sendBroadcast(CAC_SERVICE_DISCONECTED); // always after cleaning all, broadcast that the Accessor was disconnected
				}	
			});
		}
		public void doBindService() {
			handler().post(new Runnable(){
					@Override
					public void run() {
						if (mState == INITIAL) {
							Log.i("Accessor - CAC", "CACService Bounded");
							synchronized (ContextServiceConnection.this) {
								mState = CONNECTING;
							}
							Intent intent = new Intent(SERVICE_INTENT);
							// a service is bound with an explicit intent since API 21: name the service's package
							intent.setPackage("com.intel.context.service");
						  
							mContext.bindService(intent, ContextServiceConnection.this,
									Context.BIND_AUTO_CREATE);
						}
					}
				}
             );
		}

		public void doUnbindService() {
			handler().post(new Runnable(){ 
				@Override
				public void run()
				{
					if (mState == DISCONNECTED) {
						return;
					}
					else if (mState != CONNECTED){ // wait the service be bounded to proceed with unbind
						mPending.add(this);
						return;
					}
					else if (mState == CONNECTED)
					{
						Log.i("Accessor - CAC", "CACService UnBounded");
						synchronized (ContextServiceConnection.this) {
							mState = DISCONNECTED;
						}
						try {
							mContextFramework.cleanAccessor(mRemoteAccessor);
						} catch (Exception exp) {
							exp.printStackTrace();
						}
						mRemoteAccessor = null;
						mService = null;
						mContext.unbindService(ContextServiceConnection.this);	
						mContextFramework = null;
					}	
				}
			});
		}

		public IAccessor getRemoteAccessor() {			
			synchronized (this) {
				if (mState == INITIAL || mState == CONNECTING) {
					try {
						this.wait(timeout);
					} catch(Exception exp) {
						exp.printStackTrace();
					}
				}
				return mState == CONNECTED ? mRemoteAccessor : null;
			}
		}

		private static final int INITIAL = 0;
		private static final int CONNECTING = 1;
		private static final int CONNECTED = 2;
		private static final int DISCONNECTED = 3;

		private int mState = INITIAL;
	    private final ArrayList<Runnable> mPending = new ArrayList<Runnable> ();
	}	

}
