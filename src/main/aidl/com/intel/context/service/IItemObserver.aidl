package com.intel.context.service;

import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.Item;

/**
 * Callback of a subscriber: the status of its subscriptions and the items published for them.
 */
oneway interface IItemObserver {
	void subscriptionStatus(in DataSetIdent ident, in CFSubscriptionState state);

	void itemReceived(in Item item);
}
