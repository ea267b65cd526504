package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.ISourceAccess;

/**
 * Registration of context sources with the framework. Errors come back in the out container.
 */
interface IPublisherBinder {
	void RegisterContextSource(String sourceId, ISourceAccess source, out CFExceptionContainer error);

	boolean RegisterNewContextSource(String serviceId, String xmlContent, String xmlPath, out CFExceptionContainer error);

	boolean UnregisterNewContextSource(String serviceId, out CFExceptionContainer error);
}
