/*
 * Client-side wrapper that forwards context-source registration calls to an IPublisherBinder. Each
 * call rejects null arguments with IllegalArgumentException. It passes a fresh
 * CFExceptionContainer for the remote side to fill and rethrows whatever error the container
 * holds. Any RemoteException becomes the one CFException built in the constructor.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class Publisher {
	IPublisherBinder binder;
	CFException genericException;
	
	/**
	 * This constructor is to be used internally by the Context Framework.
	 * 
	 * @param subscriptionInterfaceBinder The interface
	 */
	public Publisher(IPublisherBinder subscriptionInterfaceBinder) {
		binder = subscriptionInterfaceBinder;
		genericException = new CFException("There was a problem communicating with CAC", CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}
	
	public void RegisterContextSource(String sourceID, ISourceAccess isa) throws CFException{
		if (sourceID == null || isa == null)
			throw new IllegalArgumentException();
		try {
			CFExceptionContainer error = new CFExceptionContainer();
			binder.RegisterContextSource(sourceID, isa, error);
			// Any reported error is thrown here. The two methods below throw only when their
			// result is false.
			if (!error.isEmpty())
				throw error.getE();
			return;
		} catch (RemoteException e) {
			throw genericException;
		}
	}
	
	public boolean RegisterNewContextSource(String serviceId,String xmlContent,String xmlPath) throws CFException{
		if(serviceId==null || xmlContent== null || xmlPath == null)
			throw new IllegalArgumentException();
		try{
			CFExceptionContainer error = new CFExceptionContainer();
			boolean result=binder.RegisterNewContextSource(serviceId, xmlContent, xmlPath, error);
			// A true result wins over a reported error: true with a filled container returns true,
			// and false with an empty container returns false without throwing.
			if (result==false && !error.isEmpty())
				throw error.getE();
			return result;
		}catch(RemoteException e){
			throw genericException;
		}
	}
	
	public boolean UnregisterNewContextSource(String serviceId) throws CFException{
		
		if(serviceId==null)
			throw new IllegalArgumentException();
		try{
			CFExceptionContainer error = new CFExceptionContainer();
			boolean result=binder.UnregisterNewContextSource(serviceId, error);
			if (result==false && !error.isEmpty())
				throw error.getE();
			return result;
		}catch(RemoteException e){
			throw genericException;
		}
	}
}
