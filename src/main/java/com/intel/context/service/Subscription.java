/*
 * Client-side facade for adding and removing item observers through an ISubscriptionBinder. Each
 * method validates its arguments and wraps the caller's ItemObserver in a new ItemObserverWrapper
 * so it can be passed as an IItemObserver. It then hands the binder a fresh CFExceptionContainer.
 * A filled container is thrown after the call even when a result came back. Any RemoteException is
 * replaced by the single CFException created in the constructor.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class Subscription {
	ISubscriptionBinder binder;
	CFException genericException;
	
	/**
	 * This constructor is to be used internally by the Context Framework.
	 * 
	 * @param subscriptionInterfaceBinder The interface
	 */
	public Subscription(ISubscriptionBinder subscriptionInterfaceBinder) {
		binder = subscriptionInterfaceBinder;
		genericException = new CFException("There was a problem communicating with CAC", CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}
	
	public DataSetIdent addItemObserver(ItemObserver itemObserver, SubscriptionTuplet options) throws CFException{
		
		if(itemObserver == null || options == null)
			throw new IllegalArgumentException();
		
		// The subscription identifier is also required. includeAllData and the options string are
		// not checked and may be left unset.
		if(options.identifier == null)
			throw new IllegalArgumentException();
		
		IItemObserver observer = new ItemObserverWrapper(itemObserver);
		try{
		CFExceptionContainer temp=new CFExceptionContainer();
		DataSetIdent ret=binder.addItemObserver(observer, options, temp);
		if(!temp.isEmpty())
			throw temp.getE();
		return ret;
		}catch(RemoteException e){
			throw genericException;
		}
	}
	
	public boolean removeItemObserver(ItemObserver itemObserver, DataSetIdent ident) throws CFException{
		if(itemObserver == null || ident == null)
			throw new IllegalArgumentException();
		
		IItemObserver observer = new ItemObserverWrapper(itemObserver);
		try{
		CFExceptionContainer temp=new CFExceptionContainer();
		boolean ret=binder.removeItemObserver(observer, ident, temp);
		// Unlike Publisher's unregister path, a reported error is thrown here even when ret is
		// true.
		if(!temp.isEmpty())
			throw temp.getE();
		return ret;
		}catch(RemoteException e){
			throw genericException;
		}
	}

	public boolean removeAllItemObservers(ItemObserver itemObserver) throws CFException{
		if(itemObserver == null)
			throw new IllegalArgumentException();
		
		IItemObserver observer = new ItemObserverWrapper(itemObserver);
		try{
		CFExceptionContainer temp=new CFExceptionContainer();
		boolean ret= binder.removeAllItemObservers(observer, temp);
		if(!temp.isEmpty())
			throw temp.getE();
		return ret;
		}catch(RemoteException e){
			throw genericException;
		}
	}
	

}
