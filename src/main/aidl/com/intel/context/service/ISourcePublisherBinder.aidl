package com.intel.context.service;

import com.intel.context.service.DataSetIdent;
import com.intel.context.service.Item;

/**
 * Handed to a context source with ActivateContext; the source publishes its updates through it.
 */
interface ISourcePublisherBinder {
	void PublishContextUpdate(in DataSetIdent dataSet, in Item item);
}
