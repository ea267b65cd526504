package com.intel.context.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * IItemObserver view of an ItemObserver. A new wrapper is made for each call, but all wrappers of
 * one observer hand the service the observer's own binder.
 */
class ItemObserverWrapper implements IItemObserver {
	private final ItemObserver observer;

	ItemObserverWrapper(ItemObserver observer) {
		this.observer = observer;
	}

	@Override
	public IBinder asBinder() {
		return observer.binder;
	}

	@Override
	public void subscriptionStatus(DataSetIdent ident, CFSubscriptionState state) throws RemoteException {
		observer.binder.subscriptionStatus(ident, state);
	}

	@Override
	public void itemReceived(Item item) throws RemoteException {
		observer.binder.itemReceived(item);
	}
}
