package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.IItemObserver;
import com.intel.context.service.SubscriptionTuplet;

/**
 * Subscriptions of item observers. The outcome of each add and remove is also reported later
 * through IItemObserver.subscriptionStatus.
 */
interface ISubscriptionBinder {
	DataSetIdent addItemObserver(IItemObserver observer, in SubscriptionTuplet options, out CFExceptionContainer error);

	boolean removeItemObserver(IItemObserver observer, in DataSetIdent ident, out CFExceptionContainer error);

	boolean removeAllItemObservers(IItemObserver observer, out CFExceptionContainer error);
}
