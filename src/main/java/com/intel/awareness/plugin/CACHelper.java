package com.intel.awareness.plugin;

import android.content.Context;
import android.util.Log;

import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ItemObserver;
import com.intel.context.service.Subscription;
import com.intel.context.service.SubscriptionTuplet;

/**
 * Wrapper for some Context Service APIs. Handles force synchronizing the async operations.
 */
public class CACHelper {
	private static final String TAG = "CACHelper";

	/**
	 * These are compared with CFSubscriptionState.action_code and status_code; each action's
	 * success status has the same value as its action code.
	 */
	private static int ADD_ITEM_OBSERVER = 0;
	private static int REMOVE_ITEM_OBSERVER = 1;
	private static int REMOVE_ALL_ITEM_OBSERVER = 2;

	private static int ADD_ITEM_OBSERVER_SUCCEED = 0;
	private static int REMOVE_ITEM_OBSERVER_SUCCEED = 1;
	private static int REMOVE_ALL_ITEM_OBSERVER_SUCCEED = 2;

	private CACHelper() {
	}

	/**
	 * Returns null when the Accessor cannot be created, so callers must check.
	 */
	public static Accessor newAccessor(Context context) {
		Accessor accessor;
		try {
			accessor = new Accessor(context);
		} catch (CFException e) {
			Log.e(TAG, "new Accessor exception " + e.getMessage());
			accessor = null;
		}
		return accessor;
	}

	public static DataSetIdent addItemObserver(Subscription subscription,
			ItemObserver observer, SubscriptionTuplet tuplet, Syncer syncer) {
		DataSetIdent ident = null;

		// prepareAdd runs before the service call because subscriptionStatus may report on another
		// thread before addItemObserver returns. Resetting afterwards would erase that result and
		// leave waitForAdd blocking.
		if ((subscription != null) && (tuplet != null) && (observer != null) &&
			(syncer != null)) {
			// add observer
			syncer.prepareAdd(); 				
			try {
				ident = subscription.addItemObserver(observer, tuplet);
			} catch (CFException e) {
				Log.e(TAG, "addItemObserver exception " + e.getMessage());
				ident = null;
				return ident;
			}
			// With a null ident no wait happens, and the flag reset by prepareAdd still reads
			// false, so null is returned.
			if (ident != null) {
				// wait for subscriptionStatus being called.
				syncer.waitForAdd();
			}
			if (!syncer.isAddSucceed()) {
				ident = null;
			}
		}
		return ident;
	}

	public static boolean removeItemObserver(Subscription subscription,
											 ItemObserver observer,
											 DataSetIdent dataSetIdent, Syncer syncer) {
		// ret is false for a null argument, and a false or failed removal by the service returns
		// false.
		boolean ret = true;
		if ((subscription != null) && (observer != null) && (dataSetIdent != null) && (syncer != null)) {
			syncer.prepareRemove();
			try {
				if (!subscription.removeItemObserver(observer, dataSetIdent)) {
					return false;
				}
			} catch (CFException e) {
				Log.e(TAG, "removeItemObserver exception " + e.getMessage());
				return false;
			}
			syncer.waitForRemove();
			ret = syncer.isRemoveSucceed();
		} else {
			ret = false;
		}

		return ret;
	}

	public static void subscriptionStatus(DataSetIdent dataSetIdent,
										  CFSubscriptionState subscriptionState, Syncer syncer) {
		Log.i(TAG, "dataSetIdent " + dataSetIdent.toString() + " action code is " + subscriptionState.action_code + " status code is " + subscriptionState.status_code);
		if (subscriptionState.action_code == ADD_ITEM_OBSERVER) {
			if (subscriptionState.status_code == ADD_ITEM_OBSERVER_SUCCEED) {
				// The outcome is recorded before the done flag and the notify, because the woken
				// caller reads isAddSucceed right after waking.
				syncer.setAddSucceed();
			} else {
				syncer.setAddFail();
			}
			// addItemObserver return, from now on, success or fail,
			// subscriptionStatus is called.
			syncer.setAddDone();
			syncer.notifyAddDone();
		} else if ((subscriptionState.action_code == REMOVE_ITEM_OBSERVER)
				|| (subscriptionState.action_code == REMOVE_ALL_ITEM_OBSERVER)) {
			if ((subscriptionState.status_code == REMOVE_ITEM_OBSERVER_SUCCEED)
					|| (subscriptionState.status_code == REMOVE_ALL_ITEM_OBSERVER_SUCCEED)) {
				syncer.setRemoveSucceed();
			} else {
				syncer.setRemoveFail();
			}
			// removeItemObserver/removeAllItemObserver return, from now on,
			// subscriptionStatus is called.
			syncer.setRemoveDone();
			syncer.notifyRemoveDone();
		} else {
			Log.e(TAG, "subscription status exceptional case!!!!!!!");
			// For an unknown action code, both kinds of waiter are failed and released so neither
			// caller blocks forever.
			syncer.setAddFail();
			syncer.setRemoveFail();
			syncer.setAddDone();
			syncer.setRemoveDone();
			syncer.notifyAddDone();
			syncer.notifyRemoveDone();
		}
	}

	/**
	 * Forces addItemObserver()/removeItemObserver() and subscriptionStatus
	 * to run synchronously.
	 */
	public static class Syncer {
		/**
		 * These flags are volatile so results written by the callback thread are visible to
		 * readers outside the lock.
		 */
		private volatile boolean mAddDone;
		private volatile boolean mAddSucceed;
		/**
		 * A string literal is interned, so every Syncer instance locks and notifies on this same
		 * object. A notify can wake waiters of other instances, and each goes back to waiting
		 * because its loop rechecks its own flag.
		 */
		private String mAddLock = "addlock";

		/** Prepare for addItemObserver */
		public void prepareAdd() {
			mAddDone = false;
			mAddSucceed = false;
		}

		/** Is addItemObserver done? */

		public boolean isAddDone() {
			return mAddDone;
		}

		/** Set flag to indicate addItemObserver done */
		public void setAddDone() {
			mAddDone = true;
		}

		/** Is addItemObserver succeed? */
		public boolean isAddSucceed() {
			return mAddSucceed;
		}

		/** Set flag to indicate addItemObserver succeed */
		public void setAddSucceed() {
			mAddSucceed = true;
		}

		/** Set flag to indicate addItemObserver fail */
		public void setAddFail() {
			mAddSucceed = false;
		}

		/** Wait for addItemObserver done */
		public void waitForAdd() {
			synchronized (mAddLock) {
				// The loop skips waiting when the done flag was set before this call, and it
				// guards against spurious wakeups.
				while (mAddDone == false) {
					try {
						Log.i(TAG, "Start waitForAdd");
						mAddLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "End of waitForAdd");
				}
			}
		}

		/** Notify addItemObserver done */
		public void notifyAddDone() {
			synchronized (mAddLock) {
				// The flag is set under the lock so it cannot change between a waiter's check and
				// its wait.
				mAddDone = true;
				mAddLock.notifyAll();
			}
		}

		private volatile boolean mRemoveDone;
		private volatile boolean mRemoveSucceed;
		private String mRemoveLock = "removelock";

		/** Prepare for removeItemObserver */
		public void prepareRemove() {
			mRemoveDone = false;
			mRemoveSucceed = false;
		}

		/** Is removeItemObserver done? */

		public boolean isRemoveDone() {
			return mRemoveDone;
		}

		/** Set flag to indicate removeItemObserver done */
		public void setRemoveDone() {
			mRemoveDone = true;
		}

		/** Is removeItemObserver succeed? */
		public boolean isRemoveSucceed() {
			return mRemoveSucceed;
		}

		/** Set flag to indicate removeItemObserver succeed */
		public void setRemoveSucceed() {
			mRemoveSucceed = true;
		}

		/** Set flag to indicate removeItemObserver fail */
		public void setRemoveFail() {
			mRemoveSucceed = false;
		}

		/** Wait for removeItemObserver done */
		public void waitForRemove() {
			synchronized (mRemoveLock) {
				while (mRemoveDone == false) {
					try {
						Log.i(TAG, "Start waitForRemove");
						mRemoveLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "End of waitForRemove");
				}
			}
		}

		/** Notify removeItemObserver done */
		public void notifyRemoveDone() {
			synchronized (mRemoveLock) {
				mRemoveDone = true;
				mRemoveLock.notifyAll();
			}
		}
	}

}
