package com.intel.context.service;

import com.intel.context.service.IAccessor;

/**
 * The binder the framework service returns from onBind. Each client gets its own accessor and
 * hands it back when it disconnects.
 */
interface IContextFramework {
	IAccessor getAccessor();

	void cleanAccessor(IAccessor accessor);
}
