/*
 * Wraps a Historical store handle to keep app-usage snapshots in a data set of type
 * "Historical.Usage". creatUsageTable finds the one existing data set or creates it with a JSON
 * schema and a seven-day max_age option, then saves its identifier in mDataSet. store and query
 * both address that identifier, so creatUsageTable has to succeed first. store wraps a usage
 * string with scene, period and active=true into a JSON object, and query asks for the latest
 * active records matching a scene and period. Store and JSON errors are logged and turned into
 * false or null rather than thrown.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.usage;

import android.annotation.SuppressLint;
import android.util.Log;

import com.intel.aware.csp.historical.api.CFException;
import com.intel.aware.csp.historical.api.DataStoreTuple;
import com.intel.aware.csp.historical.api.Historical;
import com.intel.aware.csp.historical.api.Item;
import com.intel.aware.csp.historical.api.ItemList;
import com.intel.aware.csp.historical.api.RecordTuple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricDataQuery {

    private static final String USAGE_TABLE = "Historical.Usage";
    private static final String USAGE_TABLE_AGE = "{\"max_age\":" + 7 + "}"; //how many day want to keep the usage information

    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_VALUE_SCENE = "value_scene";
    private static final String KEY_VALUE_PERIOD = "value_period";
    private static final String KEY_VALU_ACTIVE = "value_active";
    private static final String KEY_TYEP = "type";
    private static final String KEY_REQUIRED = "required";
    public static final String TAG = "UsageJavaSource_historicDataQuery";
    /**
     * Schema JSON built by setSchema; it is static, so it is shared by every instance and
     * rewritten each time one of them creates the table.
     */
    private static String sUsageTableSchema = "";
    private Historical mHistoricAccess = null;
    /**
     * Identifier of the usage data set; empty until creatUsageTable finds or creates it, and sent
     * unchanged by query and store.
     */
    private String mDataSet = "";
    private static final String KEY_ITEMIDENTIFIERS = "itemIdentifiers";
    private static final String KEY_LATESTOF = "latestOf";
    private static final String KEY_DATASET = "dataSet";
    private static final String KEY_EQUAL = "=";
    private static final String KEY_WHERE = "where";
    private static final String KEY_PERIOD = "period";
    private static final String KEY_SCENE = "scene";
    private static final String KEY_USAGE = "usage";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_OBJECT = "object";
    private static final String KEY_STRING = "string";
    private static final String KEY_BOOLEAN = "boolean";
    private static final String KEY_PROPERTIES = "properties";

    HistoricDataQuery(Historical access) {
        mHistoricAccess = access;
    }

    @SuppressLint("NewApi")
    public boolean creatUsageTable() {
        boolean ret = true;
        // A non-empty mDataSet means an earlier call already succeeded, so a repeated call returns
        // true without touching the store.
        if (mDataSet.isEmpty()) {
            // check the data set exist or not
            RecordTuple tupl = new RecordTuple();
            tupl.setIdentifier(USAGE_TABLE);
            String option = "";

            try {
                // The reply is parsed as a JSON object holding a "dataSet" array. A null or empty
                // reply, or an empty array, falls through to creating the table, while a reply
                // without that key throws JSONException and returns false.
                String res = mHistoricAccess.getDataSet(tupl, option);
                if (res != null && !res.isEmpty()) {
                    try {
                        JSONObject jobj = new JSONObject(res);
                        JSONArray jarray = jobj.getJSONArray(KEY_DATASET);
                        if (jarray.length() == 1) {
                            mDataSet = jarray.get(0).toString();
                            return ret;
                        }
                        else if (jarray.length() > 1) {
                            Log.e(TAG, "More than one Historical.Usage table in the database");
                            ret = false;
                            return ret;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Can't get parse Historical.Usage table's dataSet");
                        ret = false;
                        return ret;
                    }
                }
            }
            catch (CFException e) {
                ret = false;
                e.printStackTrace();
                return ret;
            }

            //create usage table
            DataStoreTuple dstup = new DataStoreTuple();
            dstup.setType(USAGE_TABLE);
            dstup.setOptions(USAGE_TABLE_AGE);
            // If setSchema fails it returns null, and that null is what setValueSchema receives.
            sUsageTableSchema = setSchema();
            dstup.setValueSchema(sUsageTableSchema);
            try {
                // On failure mDataSet stays empty and the method returns false.
                mDataSet = mHistoricAccess.createDataStore(dstup);
            } catch (CFException e) {
                Log.e(TAG, "Create Historical.Usagefailed");
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public ItemList query(String scene, String period) {
        ItemList ret = null;
        Log.d(TAG, "scene" + scene);
        Log.d(TAG, "period" + period);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(KEY_DATASET, mDataSet);
            JSONObject jwhereValue = new JSONObject();
            JSONObject jactOperator = new JSONObject();
            // Each condition maps the "=" operator to the wanted value, and only active records
            // are asked for.
            jactOperator.put(KEY_EQUAL, true);
            jwhereValue.put(KEY_VALU_ACTIVE, jactOperator);
            JSONObject jlast = new JSONObject();
            JSONArray jitema = new JSONArray();
            if (!scene.isEmpty()) {
                Log.d(TAG, "in query:" + scene);
                JSONObject jsceneOperator = new JSONObject();
                jsceneOperator.put(KEY_EQUAL, scene);
                jwhereValue.put(KEY_VALUE_SCENE, jsceneOperator);
                jitema.put(KEY_VALUE_SCENE);
            }
            if (!period.isEmpty()) {
                Log.d(TAG, "in query:" + period);
                JSONObject jperiodOperator = new JSONObject();
                jperiodOperator.put(KEY_EQUAL, period);
                jwhereValue.put(KEY_VALUE_PERIOD, jperiodOperator);
                jitema.put(KEY_VALUE_PERIOD);
            }
            jobj.put(KEY_WHERE, jwhereValue);
            jlast.put(KEY_ITEMIDENTIFIERS, jitema);
            jobj.put(KEY_LATESTOF, jlast);
            Log.d(TAG, "start to getStoredData:" + jobj.toString());
            ret = mHistoricAccess.getStoredData(jobj.toString());
            Log.d(TAG, "ret = " + ret);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        } catch (CFException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Returns the store's result, or false if it throws; if wrapperValue fails, setValue is passed
     * null.
     */
    public boolean store(String value, String scean, String period) {
        Log.d(TAG, "Stoe data" + value);
        Item item = new Item();
        String itemvalue = wrapperValue(value, scean, period);
        item.setValue(itemvalue);
        boolean res = false;
        try {
            res = mHistoricAccess.storeData(mDataSet, item);
        } catch (CFException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Produces e.g. {"scene":"all","period":"null","active":true,"usage":"[...]"}. The usage array
     * is kept as a string, which is why UsageQuery reads it back with getString before parsing it
     * as an array.
     */
    private String wrapperValue(String value, String scene, String period) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(KEY_SCENE, scene);
            jobj.put(KEY_PERIOD, period);
            jobj.put(KEY_ACTIVE, true);
            jobj.put(KEY_USAGE, value);
        } catch (JSONException e) {
            e.printStackTrace();
            jobj = null;
        }
        return (jobj == null) ? null : jobj.toString();
    }

    /**
     * Describes a JSON object with required string properties scene, period and usage and a
     * required boolean active, matching the keys wrapperValue writes; returns null if any put
     * fails.
     */
    private String setSchema() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(KEY_TYEP, KEY_OBJECT);
            JSONObject jproperties = new JSONObject();
            //scene
            JSONObject jscene = new JSONObject();
            jscene.put(KEY_DESCRIPTION, KEY_SCENE);
            jscene.put(KEY_TYEP, KEY_STRING);
            jscene.put(KEY_REQUIRED, true);
            jproperties.put(KEY_SCENE, jscene);
            //period
            JSONObject jperiod = new JSONObject();
            jperiod.put(KEY_DESCRIPTION, KEY_PERIOD);
            jperiod.put(KEY_TYEP, KEY_STRING);
            jperiod.put(KEY_REQUIRED, true);
            jproperties.put(KEY_PERIOD, jperiod);
            //active
            JSONObject jactive = new JSONObject();
            jactive.put(KEY_DESCRIPTION, KEY_ACTIVE);
            jactive.put(KEY_TYEP, KEY_BOOLEAN);
            jactive.put(KEY_REQUIRED, true);
            jproperties.put(KEY_ACTIVE, jactive);
            //usage
            JSONObject jusage = new JSONObject();
            jusage.put(KEY_DESCRIPTION, KEY_USAGE);
            jusage.put(KEY_TYEP, KEY_STRING);
            jusage.put(KEY_REQUIRED, true);
            jproperties.put(KEY_USAGE, jusage);

            jobj.put(KEY_PROPERTIES, jproperties);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String ret = jobj.toString();
        Log.d(TAG, ret);
        return ret;
    }

}
