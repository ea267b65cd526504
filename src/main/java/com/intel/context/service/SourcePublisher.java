package com.intel.context.service;

import android.os.RemoteException;

/**
 * Publishes context updates to the Context Aware Core.
 */
public class SourcePublisher {
	private ISourcePublisherBinder binder;

	/**
	 * Package-private constructor. Instances come only from code in this package.
	 */
	SourcePublisher(ISourcePublisherBinder binder) {
		this.binder = binder;
	}

	/**
	 * Add a context update to the context framework
	 * 
	 * @param dataSet
	 *            DataSetIdent associated with update
	 * @param item
	 *            Item object holding the context information
	 */
	public void publishContextUpdate(DataSetIdent dataSet, Item item) {
		// Null arguments throw before anything reaches the binder.
		if(dataSet == null || item == null)
			throw new IllegalArgumentException();
		
		try {
			binder.PublishContextUpdate(dataSet, item);
		} catch (RemoteException e) {
			// remote failures are ignored
		}
	}

	// not supported; always returns null
	Accessor getAccessorInterface() throws CFException{
		return null;
	}
}
