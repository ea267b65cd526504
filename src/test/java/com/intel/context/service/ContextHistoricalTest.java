/*
 * Records a spatial.location context through the historical interface and stores one item under
 * the data-set name it returns. It then reads the item back with a JSON query naming that data
 * set.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.intel.context.example.ContextFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextHistoricalTest {
    @Test
    public void storedItemOfARecordingIsReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextFramework.install(app);
        final Accessor accessor = new Accessor(app);
        Historical historical = ContextFramework.offMainThread(accessor::getHistoricalInterface);
        String dataSet = historical.recordContext(new RecordTuple("spatial.location", "", ""));
        assertTrue(historical.storeData(dataSet, new Item("{\"latitude\":45.5}")));
        // The query selects by the data-set string that recordContext returned, and exactly one
        // stored item matches.
        ItemList items = historical.getStoredData("{\"dataSet\":\"" + dataSet + "\"}");
        assertEquals(1, items.count());
        assertEquals("{\"latitude\":45.5}", items.at(0).getValue());
    }
}
