package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataStoreTuple;
import com.intel.context.service.Item;
import com.intel.context.service.ItemList;
import com.intel.context.service.RecordTuple;

/**
 * Recording and stored data of the framework. Errors come back in the out container.
 */
interface IHistoricalBinder {
	String recordContext(in RecordTuple tuple, out CFExceptionContainer error);

	boolean cancelRecordContext(String dataSet, out CFExceptionContainer error);

	ItemList getStoredData(String query, out CFExceptionContainer error);

	String createDataStore(in DataStoreTuple tuple, out CFExceptionContainer error);

	boolean storeData(String dataSet, in Item item, out CFExceptionContainer error);

	String getDataSet(in RecordTuple tuple, String filter, out CFExceptionContainer error);
}
