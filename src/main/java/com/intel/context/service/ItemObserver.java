package com.intel.context.service;

/**
 * Receives the items of the subscriptions it was added to with Subscription.addItemObserver, and
 * the status of each add and remove.
 */
public abstract class ItemObserver {

	/**
	 * The one binder the service knows this observer by. Every ItemObserverWrapper of this
	 * observer hands out this binder, so a remove names the subscriber that the add registered.
	 */
	final IItemObserver.Stub binder = new IItemObserver.Stub() {
		@Override
		public void subscriptionStatus(DataSetIdent ident, CFSubscriptionState state) {
			ItemObserver.this.subscriptionStatus(ident, state);
		}

		@Override
		public void itemReceived(Item item) {
			ItemObserver.this.itemReceived(item);
		}
	};

	/**
	 * Called with the outcome of an add or remove of this observer.
	 * 
	 * @param dataSetIdent
	 *            the subscription the status is about
	 * @param subscriptionState
	 *            action_code and status_code of the outcome
	 */
	public abstract void subscriptionStatus(DataSetIdent dataSetIdent, CFSubscriptionState subscriptionState);

	/**
	 * Called with each item published for a subscription of this observer.
	 * 
	 * @param item
	 *            the context information
	 */
	public abstract void itemReceived(Item item);
}
