package com.intel.context.service;

/**
 * Client side of the service's identifier query interface.
 */
public class IdentifierQuery {
	IIdentifierQueryBinder binder;

	/**
	 * This constructor is to be used internally by the Context Framework.
	 * 
	 * @param identifierQueryBinder The interface
	 */
	public IdentifierQuery(IIdentifierQueryBinder identifierQueryBinder) {
		binder = identifierQueryBinder;
	}
}
