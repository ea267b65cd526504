package com.intel.context.service;

/**
 * Binder of the client's own process, handed to the service through IAccessor.setDummy.
 */
interface IDummy {
	void dummyCall();
}
