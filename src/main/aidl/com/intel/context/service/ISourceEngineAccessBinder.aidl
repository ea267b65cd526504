package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.IdentifierInfo;

/**
 * Handed to a context source with init; the source registers its identifiers through it.
 */
interface ISourceEngineAccessBinder {
	boolean RegisterIdentifier(in IdentifierInfo info, out CFExceptionContainer error);

	boolean DeregisterIdentifier(String ident, out CFExceptionContainer error);

	void NotifyIdentifierOnline(String contextIdent);

	void NotifyIdentifierOffline(String contextIdent);
}
