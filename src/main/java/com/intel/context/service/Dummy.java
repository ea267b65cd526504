/*
 * Receives IDummy calls; itemReceived only sets wasCalled to true, and dummyCall does nothing.
 */
package com.intel.context.service;

import android.os.RemoteException;

class Dummy extends IDummy.Stub {

	boolean wasCalled = false;
	
	public void itemReceived(Item item) throws RemoteException {
		wasCalled = true;
	}

	@Override
	public void dummyCall() throws RemoteException {
	}

}
