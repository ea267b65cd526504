package com.intel.context.service;

import android.os.RemoteException;

/**
 * Interface to the Context Aware Core manager.
 */
public class SourceEngineAccess {
	private ISourceEngineAccessBinder binder;

	/**
	 * Package-private constructor. Instances come only from code in this package.
	 */
	SourceEngineAccess(ISourceEngineAccessBinder binder) {
		this.binder = binder;
	}

	/**
	 * Registration of a single ContextIdentifier with the CAC.
	 * 
	 * @param info
	 *            the identifier details to be registered.
	 * @return the result reported by the CAC
	 */
	public boolean registerIdentifier(IdentifierInfo info) throws CFException {
		CFExceptionContainer exception = new CFExceptionContainer();

		boolean retVal;
		try {
			// A remote failure becomes a new fatal CFException, and the RemoteException itself is
			// not attached to it.
			retVal = binder.RegisterIdentifier(info, exception);
		} catch (RemoteException e) {
			throw new CFException("Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK, CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}

		// Checked whatever retVal is, so an error reported by the CAC is thrown even when retVal
		// is true.
		if (!exception.isEmpty()) {
			throw exception.getE();
		}

		return retVal;
	}

	/**
	 * Deregistration of a single ContextIdentifier
	 * 
	 * @param ident
	 *            The ContextIdentifier to deregister
	 * @return the result reported by the CAC
	 */
	public boolean deregisterIdentifier(String ident) throws CFException {
		CFExceptionContainer exception = new CFExceptionContainer();

		boolean retVal;
		try {
			// ident is not checked for null here and goes to the binder as given.
			retVal = binder.DeregisterIdentifier(ident, exception);
		} catch (RemoteException e) {
			throw new CFException("Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK, CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}

		if (!exception.isEmpty()) {
			throw exception.getE();
		}

		return retVal;
	}

	/**
	 * Notifies the Context Aware Core that the ContextIdentifier is available.
	 * 
	 * @param contextIdent
	 *            identifier of the context information that's now available
	 */
	public void notifyIdentifierOnline(String contextIdent) {
		try {
			// The caller is never told of a remote failure here. The trace is only printed,
			// nothing is thrown.
			binder.NotifyIdentifierOnline(contextIdent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies the Context Aware Core that the ContextIdentifier is no longer
	 * available.
	 * 
	 * @param contextIdent
	 *            identifier of the context information that is no longer
	 *            available
	 */
	public void notifyIdentifierOffline(String contextIdent) {
		try {
			binder.NotifyIdentifierOffline(contextIdent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
