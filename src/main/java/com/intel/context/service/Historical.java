package com.intel.context.service;

import android.os.RemoteException;

/**
 * Client-side wrapper over IHistoricalBinder. Each method rejects bad arguments, passes a fresh
 * CFExceptionContainer, rethrows any error the service put in it, and turns a RemoteException into
 * one generic CFException.
 */
public class Historical {
	private IHistoricalBinder binder;
	
	private CFException genericException;
	
	public Historical(IHistoricalBinder historicalBinder) {
		this.binder = historicalBinder;

		// A single instance is built here and rethrown for every RemoteException from any method.
		// The original RemoteException is not attached.
		this.genericException = new CFException ("There was a problem communicating with CAC", CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);

	}
	
	/**
	 * @param RecordTuple tuple: recordTuplet record_tuple to describe the query
	 * @return String: subscription id
	 * @throws CFException
	 * @see CAI
	 */
	public String recordContext (RecordTuple tuple) throws CFException {
		if (tuple == null) {
			throw new IllegalArgumentException();
		}

		String ret;

		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.recordContext (tuple, temp);

			// The service reports failures by filling the container, not by throwing across the
			// binder. A non-empty container takes precedence over the returned value.
			if (temp.isEmpty() == false) {
				throw temp.getE();
			}

		} catch (RemoteException exception) {
			throw genericException;
		}

		return ret;
	}

	/**
	 * @param String: dataSet the dataSet you wish to cancel.
	 * @return boolean: true if successful
	 * @throws CFException
	 * @see CAI
	 */
	public boolean cancelRecordContext (String dataSet) throws CFException {
		// An empty name is rejected as well as null. The other methods only check for null.
		if (dataSet == null || dataSet.length() == 0) {
			throw new IllegalArgumentException();
		}

		boolean ret;

		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.cancelRecordContext (dataSet, temp);
			if (temp.isEmpty() == false) {
				throw temp.getE();
			}
		} catch (RemoteException exception) {
			throw genericException;
		}

		return ret;
	}

	/**
	 * @param String: query the string search query
	 * @return ItemList: returns a list of matching items
	 * @throws CFException
	 * @see CAI
	 */
	public ItemList getStoredData (String query) throws CFException{
		// An empty query is allowed. Only null is rejected.
		if (query == null) {
			throw new IllegalArgumentException();
		}

		ItemList ret;

		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.getStoredData (query, temp);

			if (temp.isEmpty() == false) {
				throw temp.getE();
			}

		} catch (RemoteException exception) {
			throw genericException;
		}

		return ret;
	}
	
	/**
	 * @param  DataStoreTuple tuple: describes the data store to be created
	 * @return String
	 * @throws CFException
	 * @see CAI
	 */
	public String createDataStore(DataStoreTuple tuple) throws CFException {
		if (tuple == null) {
			throw new IllegalArgumentException();
		}

		String ret;

		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.createDataStore (tuple, temp);

			if (temp.isEmpty() == false) {
				throw temp.getE();
			}

		} catch (RemoteException exception) {
			throw genericException;
		}

		return ret;

	}

	/**
	 * @param dataSet
	 * @param item
	 * @return boolean
	 * @throws CFException
	 * @see CAI
	 */
	public boolean storeData(String dataSet, Item item) throws CFException {
		// An empty data set name passes this check.
		if (dataSet == null || item == null) {
			throw new IllegalArgumentException();
		}

		boolean ret;

		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.storeData (dataSet, item, temp);

			if (temp.isEmpty() == false) {
				throw temp.getE();
			}

		} catch (RemoteException exception) {
			throw genericException;
		}

		return ret;
	}

	/**
	 * @param RecordTuple tuple: recordTuplet record_tuple to describe the query
	 * @param String filter
	 * @return String dataSet
	 * @throws CFException
	 * @see CAI
	 */
	public String getDataSet (RecordTuple tuple, String filter) throws CFException {
		if (tuple == null) {
			throw new IllegalArgumentException();
		}

		String ret;

		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			// filter is not checked and may be sent as null.
			ret = binder.getDataSet (tuple, filter, temp);

			if (temp.isEmpty() == false) {
				throw temp.getE();
			}
		} catch (RemoteException exception) {
			throw genericException;
		}

		return ret;
	}
}
