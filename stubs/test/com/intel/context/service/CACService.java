/*
 * Stand-in for the context framework service (action com.intel.context.service.CACService, app
 * com.intel.context.service), another app that is not here. It keeps in memory what the client's
 * binder calls give it: policies, context sources, subscriptions, recordings and stored data.
 */
package com.intel.context.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * onBind returns the IContextFramework binder. Each client gets its own IAccessor; the other
 * binders behind it share the service's state. Every call that takes a CFExceptionContainer
 * leaves it empty on success, as the client may be in this process and pass its own container.
 */
public class CACService extends Service {
	private static final String TAG = "CACService";

	/** Passed as policy set prefix or policy identifier to select everything. */
	private static final String NO_FILTER = "All";

	/** Policy set identifier -> (PolicyId -> policy); the "User" set of access requests is there from the start. */
	private final Map<String, Map<String, String>> mPolicies = new LinkedHashMap<String, Map<String, String>>();
	{
		mPolicies.put("User", new LinkedHashMap<String, String>());
	}
	private final List<byte[]> mCredentials = new ArrayList<byte[]>();
	/** Context identifier -> the source that provides it. */
	private final Map<String, ISourceAccess> mSources = new HashMap<String, ISourceAccess>();
	/** Package -> the ContextSourceManifest.xml text it registered with. */
	private final Map<String, String> mNewSources = new HashMap<String, String>();
	private final List<Subscribed> mSubscriptions = new ArrayList<Subscribed>();
	/** Data set -> its stored items. */
	private final Map<String, List<Item>> mDataSets = new HashMap<String, List<Item>>();
	/** Context identifier -> the data set recording its published items. */
	private final Map<String, String> mRecordings = new HashMap<String, String>();
	private long mLastIdent;

	/** One subscription: who added which observer for which identifier, and its data set ident. */
	private static class Subscribed {
		final AccessorBinder owner;
		final IItemObserver observer;
		final String identifier;
		final DataSetIdent ident;

		Subscribed(AccessorBinder owner, IItemObserver observer, String identifier, DataSetIdent ident) {
			this.owner = owner;
			this.observer = observer;
			this.identifier = identifier;
			this.ident = ident;
		}
	}

	private final IContextFramework.Stub mFramework = new IContextFramework.Stub() {
		@Override
		public IAccessor getAccessor() {
			return new AccessorBinder();
		}

		@Override
		public void cleanAccessor(IAccessor accessor) {
			removeSubscriptions(accessor, null, null, null);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mFramework;
	}

	private static void fail(CFExceptionContainer error, String message, CFException.ErrorCode code) {
		error.setE(new CFException(message, CFException.Source.CFERROR_SRC_FRAMEWORK, code));
	}

	private static void status(Subscribed s, CFSubscriptionState.CFActionCode action,
			CFSubscriptionState.CFActionStatus status) {
		try {
			s.observer.subscriptionStatus(s.ident, new CFSubscriptionState(action, status, s.identifier));
		} catch (RemoteException e) {
			Log.w(TAG, "observer gone: " + e);
		}
	}

	/**
	 * Removes the subscriptions that match every non-null argument, deactivates their sources and
	 * tells each observer with the given action and status.
	 */
	private boolean removeSubscriptions(IAccessor owner, IBinder observer, DataSetIdent ident,
			CFSubscriptionState.CFActionCode action) {
		List<Subscribed> removed = new ArrayList<Subscribed>();
		synchronized (this) {
			for (Iterator<Subscribed> it = mSubscriptions.iterator(); it.hasNext();) {
				Subscribed s = it.next();
				if ((owner == null || s.owner == owner)
						&& (observer == null || s.observer.asBinder() == observer)
						&& (ident == null || Arrays.equals(s.ident.getValue(), ident.getValue()))) {
					it.remove();
					removed.add(s);
				}
			}
		}
		for (Subscribed s : removed) {
			ISourceAccess source;
			synchronized (this) {
				source = mSources.get(s.identifier);
			}
			try {
				source.DeactivateContext(s.ident, new CFExceptionContainer());
			} catch (RemoteException e) {
				Log.w(TAG, "source gone: " + e);
			}
			if (action == CFSubscriptionState.CFActionCode.ACODE_REMOVE_ITEM_OBSERVER) {
				status(s, action, CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK);
			} else if (action == CFSubscriptionState.CFActionCode.ACODE_REMOVE_ALL_ITEM_OBSERVER) {
				status(s, action, CFSubscriptionState.CFActionStatus.ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK);
			}
		}
		return !removed.isEmpty();
	}

	/** Hands a published item to the subscription's observer and to the recording of its identifier. */
	private final ISourcePublisherBinder.Stub mSourcePublisher = new ISourcePublisherBinder.Stub() {
		@Override
		public void PublishContextUpdate(DataSetIdent dataSet, Item item) {
			List<IItemObserver> observers = new ArrayList<IItemObserver>();
			synchronized (CACService.this) {
				for (Subscribed s : mSubscriptions) {
					if (Arrays.equals(s.ident.getValue(), dataSet.getValue())) {
						observers.add(s.observer);
						String recording = mRecordings.get(s.identifier);
						if (recording != null) {
							mDataSets.get(recording).add(item);
						}
					}
				}
			}
			for (IItemObserver observer : observers) {
				try {
					observer.itemReceived(item);
				} catch (RemoteException e) {
					Log.w(TAG, "observer gone: " + e);
				}
			}
		}
	};

	private final IIdentifierQueryBinder.Stub mIdentifierQuery = new IIdentifierQueryBinder.Stub() {
	};

	private final IAccessControlBinder.Stub mAccessControl = new IAccessControlBinder.Stub() {
		@Override
		public boolean addPolicy(String policySetIdentifier, String policy, CFExceptionContainer error) {
			error.clearE();
			if (policySetIdentifier.length() == 0) {
				fail(error, "No policy set identifier", CFException.ErrorCode.CFERROR_POLICY_NOSETID);
				return false;
			}
			String policyId;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(policy));
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "Policy");
				policyId = parser.getAttributeValue(null, "PolicyId");
			} catch (Exception e) {
				fail(error, "Invalid policy: " + e.getMessage(), CFException.ErrorCode.CFERROR_POLICY_FORMAT);
				return false;
			}
			if (policyId == null || policyId.length() == 0) {
				fail(error, "Policy without PolicyId", CFException.ErrorCode.CFERROR_POLICY_NOID);
				return false;
			}
			synchronized (CACService.this) {
				Map<String, String> set = mPolicies.get(policySetIdentifier);
				if (set == null) {
					set = new LinkedHashMap<String, String>();
					mPolicies.put(policySetIdentifier, set);
				}
				set.put(policyId, policy);
			}
			return true;
		}

		@Override
		public boolean removePolicy(String policySetIdentifier, String policyIdentifier, CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				Map<String, String> set = mPolicies.get(policySetIdentifier);
				return set != null && set.remove(policyIdentifier) != null;
			}
		}

		/**
		 * The sets whose identifier starts with the prefix (all for "All"), each with its policies
		 * whose PolicyId matches (all for "All"; '*' matches any run of characters).
		 */
		@Override
		public PolicyMap getPolicies(String policySetPrefix, String policyIdentifier, CFExceptionContainer error) {
			error.clearE();
			Pattern id = Pattern.compile(Pattern.quote(policyIdentifier).replace("*", "\\E.*\\Q"));
			Bundle sets = new Bundle();
			synchronized (CACService.this) {
				for (Map.Entry<String, Map<String, String>> set : mPolicies.entrySet()) {
					if (!NO_FILTER.equals(policySetPrefix) && !set.getKey().startsWith(policySetPrefix)) {
						continue;
					}
					ArrayList<String> policies = new ArrayList<String>();
					for (Map.Entry<String, String> policy : set.getValue().entrySet()) {
						if (NO_FILTER.equals(policyIdentifier) || id.matcher(policy.getKey()).matches()) {
							policies.add(policy.getValue());
						}
					}
					sets.putStringArrayList(set.getKey(), policies);
				}
			}
			// PolicyMap is filled only from a parcel, as the client receives it
			Parcel parcel = Parcel.obtain();
			try {
				parcel.writeBundle(sets);
				parcel.setDataPosition(0);
				return PolicyMap.CREATOR.createFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
		}

		@Override
		public boolean assertCredentials(int credentialType, byte[] credential, CFExceptionContainer error) {
			error.clearE();
			if (credentialType != AccessControl.CredentialType.XACML_REQUEST_ATTRIBUTES_APP_ASSERTED.getCode()) {
				fail(error, "Unknown credential type " + credentialType, CFException.ErrorCode.CFERROR_INVALID_CREDENTIALS);
				return false;
			}
			synchronized (CACService.this) {
				mCredentials.add(credential);
			}
			return true;
		}
	};

	private final IPublisherBinder.Stub mPublisher = new IPublisherBinder.Stub() {
		@Override
		public void RegisterContextSource(String sourceId, ISourceAccess source, CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				mSources.put(sourceId, source);
			}
		}

		@Override
		public boolean RegisterNewContextSource(String serviceId, String xmlContent, String xmlPath,
				CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				mNewSources.put(serviceId, xmlContent);
			}
			return true;
		}

		@Override
		public boolean UnregisterNewContextSource(String serviceId, CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				return mNewSources.remove(serviceId) != null;
			}
		}
	};

	private final IHistoricalBinder.Stub mHistorical = new IHistoricalBinder.Stub() {
		/** Records the items published for the tuple's identifier into a data set named after it. */
		@Override
		public String recordContext(RecordTuple tuple, CFExceptionContainer error) {
			error.clearE();
			if (tuple.getIdentifier() == null) {
				fail(error, "No identifier to record", CFException.ErrorCode.CFERROR_INVALID_PARAM);
				return null;
			}
			synchronized (CACService.this) {
				String dataSet = tuple.getIdentifier().replace('.', '_');
				if (!mDataSets.containsKey(dataSet)) {
					mDataSets.put(dataSet, new ArrayList<Item>());
				}
				mRecordings.put(tuple.getIdentifier(), dataSet);
				return dataSet;
			}
		}

		@Override
		public boolean cancelRecordContext(String dataSet, CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				return mRecordings.values().remove(dataSet);
			}
		}

		/** The query is {"dataSet":"name"}; every item stored in that data set is returned. */
		@Override
		public ItemList getStoredData(String query, CFExceptionContainer error) {
			error.clearE();
			String dataSet;
			try {
				dataSet = new JSONObject(query).getString("dataSet");
			} catch (JSONException e) {
				fail(error, "Invalid query: " + e.getMessage(), CFException.ErrorCode.CFERROR_INVALID_PARAM);
				return null;
			}
			ItemList ret = new ItemList();
			synchronized (CACService.this) {
				List<Item> items = mDataSets.get(dataSet);
				if (items == null) {
					fail(error, "No data set " + dataSet, CFException.ErrorCode.CFERROR_NOT_FOUND);
					return null;
				}
				for (Item item : items) {
					ret.append(item);
				}
			}
			return ret;
		}

		@Override
		public String createDataStore(DataStoreTuple tuple, CFExceptionContainer error) {
			error.clearE();
			if (tuple.getType() == null || tuple.getType().length() == 0) {
				fail(error, "No data store type", CFException.ErrorCode.CFERROR_INVALID_PARAM);
				return null;
			}
			synchronized (CACService.this) {
				String dataSet = tuple.getType().replace('.', '_');
				if (!mDataSets.containsKey(dataSet)) {
					mDataSets.put(dataSet, new ArrayList<Item>());
				}
				return dataSet;
			}
		}

		@Override
		public boolean storeData(String dataSet, Item item, CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				List<Item> items = mDataSets.get(dataSet);
				if (items == null) {
					fail(error, "No data set " + dataSet, CFException.ErrorCode.CFERROR_NOT_FOUND);
					return false;
				}
				items.add(item);
				return true;
			}
		}

		/** The data set recording the tuple's identifier, or null. */
		@Override
		public String getDataSet(RecordTuple tuple, String filter, CFExceptionContainer error) {
			error.clearE();
			synchronized (CACService.this) {
				return mRecordings.get(tuple.getIdentifier());
			}
		}
	};

	/** One client's accessor; its subscriptions are dropped when the client cleans it. */
	private class AccessorBinder extends IAccessor.Stub {
		private final ISubscriptionBinder.Stub mSubscription = new ISubscriptionBinder.Stub() {
			/**
			 * Activates the identifier's source for a new data set ident and reports the outcome to
			 * the observer; an identifier no source provides is reported not available.
			 */
			@Override
			public DataSetIdent addItemObserver(IItemObserver observer, SubscriptionTuplet options,
					CFExceptionContainer error) throws RemoteException {
				error.clearE();
				ISourceAccess source;
				Subscribed s;
				synchronized (CACService.this) {
					source = mSources.get(options.identifier);
					s = new Subscribed(AccessorBinder.this, observer, options.identifier,
							new DataSetIdent(ByteBuffer.allocate(16).putLong(++mLastIdent).array()));
				}
				if (source == null) {
					status(s, CFSubscriptionState.CFActionCode.ACODE_IDENTIFIER_NOT_AVAILABLE,
							CFSubscriptionState.CFActionStatus.ASTATUS_IDENTIFIER_NOT_AVAILABLE);
				} else if (!source.ActivateContext(options, s.ident, mSourcePublisher, new CFExceptionContainer())) {
					status(s, CFSubscriptionState.CFActionCode.ACODE_ADD_ITEM_OBSERVER,
							CFSubscriptionState.CFActionStatus.ASTATUS_SOURCE_NOT_ACTIVATED);
				} else {
					synchronized (CACService.this) {
						mSubscriptions.add(s);
					}
					status(s, CFSubscriptionState.CFActionCode.ACODE_ADD_ITEM_OBSERVER,
							CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_OK);
				}
				return s.ident;
			}

			@Override
			public boolean removeItemObserver(IItemObserver observer, DataSetIdent ident, CFExceptionContainer error) {
				error.clearE();
				return removeSubscriptions(null, observer.asBinder(), ident,
						CFSubscriptionState.CFActionCode.ACODE_REMOVE_ITEM_OBSERVER);
			}

			@Override
			public boolean removeAllItemObservers(IItemObserver observer, CFExceptionContainer error) {
				error.clearE();
				return removeSubscriptions(null, observer.asBinder(), null,
						CFSubscriptionState.CFActionCode.ACODE_REMOVE_ALL_ITEM_OBSERVER);
			}
		};

		@Override
		public IIdentifierQueryBinder getIdentifierQueryInterfaceBinder() {
			return mIdentifierQuery;
		}

		@Override
		public ISubscriptionBinder getSubscriptionInterface() {
			return mSubscription;
		}

		@Override
		public IAccessControlBinder getAccessControlInterface() {
			return mAccessControl;
		}

		@Override
		public IPublisherBinder getPublisherInterface() {
			return mPublisher;
		}

		@Override
		public IHistoricalBinder getHistoricalInterface() {
			return mHistorical;
		}

		/** The client's own binder: if its process dies, its accessor is cleaned. */
		@Override
		public void setDummy(IDummy dummy) {
			try {
				dummy.asBinder().linkToDeath(new IBinder.DeathRecipient() {
					@Override
					public void binderDied() {
						removeSubscriptions(AccessorBinder.this, null, null, null);
					}
				}, 0);
			} catch (RemoteException e) {
				Log.w(TAG, "client gone: " + e);
			}
		}
	}
}
