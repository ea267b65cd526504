/*
 * Tests Historical together with its content provider under Robolectric. One test creates a data
 * set from a JSON schema, then stores, filters and replaces rows through Historical. The other
 * drives the provider directly through a ContentResolver and checks that failures come back as
 * null or zero. Each test first clears Historical's singleton so that it binds to that test's
 * application.
 */
package com.intel.aware.csp.historical.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HistoricalTest {
    private static final String SCHEMA = "{\"type\":\"object\",\"properties\":{"
            + "\"name\":{\"type\":\"string\",\"required\":true},"
            + "\"place\":{\"type\":\"string\",\"required\":false},"
            + "\"active\":{\"type\":\"boolean\",\"required\":true}}}";

    private Historical mHistorical;

    /** Historical keeps its first caller's context, and every test has its own application. */
    public static void resetHistorical() throws Exception {
        // Clears the private static sInstance by reflection, so renaming that field breaks every
        // test that calls this helper.
        Field instance = Historical.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetHistorical();
        mHistorical = Historical.getInstance(RuntimeEnvironment.getApplication());
    }

    private void store(String value) throws Exception {
        Item item = new Item();
        item.setValue(value);
        assertTrue(value, mHistorical.storeData("Test_Visit", item));
    }

    private String name(ItemList list, int i) throws Exception {
        return new JSONObject(list.at(i).getValue()).getString("name");
    }

    @Test
    public void dataRoundTripsThroughTheProvider() throws Exception {
        DataStoreTuple tuple = new DataStoreTuple();
        tuple.setType("Test.Visit");
        tuple.setValueSchema(SCHEMA);
        // The type "Test.Visit" becomes the table name "Test_Visit", and creating the same store
        // again returns an empty string.
        assertEquals("Test_Visit", mHistorical.createDataStore(tuple));
        assertEquals("", mHistorical.createDataStore(tuple));
        assertEquals("{\"dataSet\":[\"Test_Visit\"]}",
                mHistorical.getDataSet(new RecordTuple("Test.Visit", null, null), null));

        store("{\"name\":\"a\",\"place\":\"home\",\"active\":true}");
        store("{\"name\":\"b\",\"place\":\"home\",\"active\":true}");
        store("{\"name\":\"c\",\"place\":\"office\",\"active\":true}");
        ItemList home = mHistorical.getStoredData(
                "{\"dataSet\":\"Test_Visit\",\"where\":{\"place\":{\"=\":\"home\"}}}");
        assertEquals(2, home.count());
        // Results come back newest first: b was stored after a, so b is at index 0.
        assertEquals("b", name(home, 0));
        assertEquals("a", name(home, 1));
        ItemList latest = mHistorical.getStoredData(
                "{\"dataSet\":\"Test_Visit\",\"latestOf\":{\"itemIdentifiers\":[\"value_place\"]}}");
        // latestOf on value_place keeps the newest row for each place, c for office and b for
        // home, and drops a.
        assertEquals(2, latest.count());
        assertEquals("c", name(latest, 0));
        assertEquals("b", name(latest, 1));

        // A value with a name and active set to false is expected to remove the rows with that
        // name. This takes b out of the home rows and leaves a and c in the set.
        store("{\"name\":\"b\",\"active\":false}");
        home = mHistorical.getStoredData(
                "{\"dataSet\":\"Test_Visit\",\"where\":{\"place\":{\"=\":\"home\"}}}");
        assertEquals(1, home.count());
        assertEquals("a", name(home, 0));

        // A delete that names no field to match is refused and removes nothing.
        Item none = new Item();
        none.setValue("{\"active\":false}");
        assertFalse(mHistorical.storeData("Test_Visit", none));
        assertEquals(2, mHistorical.getStoredData("{\"dataSet\":\"Test_Visit\"}").count());
    }

    @Test
    public void providerFailuresReachHistoricalAsNullOrZero() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Provider.URI_PREFIX followed by a name addresses that table in the historical provider.
        Uri missing = Uri.parse(Provider.URI_PREFIX + "Missing");
        ContentValues row = new ContentValues();
        row.put("value_name", "a");
        // Table Missing does not exist, so query, insert and delete each fail inside the provider
        // and come back as null, null and 0.
        assertNull(resolver.query(missing, null, null, null, null));
        assertNull(resolver.insert(missing, row));
        assertEquals(0, resolver.delete(missing, "value_name=?", new String[] {"a"}));

        // A schema row whose table was never created: Historical lists it but finds no rows.
        Uri schema = Uri.parse(Provider.URI_PREFIX + "Schema");
        ContentValues table = new ContentValues();
        table.put("identifier", "Missing");
        table.put("json", "{\"properties\":{}}");
        assertNotNull(resolver.insert(schema, table));
        // The test expects a second insert of the same identifier into Schema to be refused, which
        // reaches the caller as a null uri.
        assertNull(resolver.insert(schema, table));
        assertEquals(0, mHistorical.getStoredData("{\"dataSet\":\"Missing\"}").count());
    }
}
