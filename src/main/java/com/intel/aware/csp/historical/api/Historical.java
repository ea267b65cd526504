/*
 * Stores and queries rows in tables reached through a content provider, with each table described
 * by a JSON schema kept in a separate Schema listing. createDataStore turns a schema's properties
 * into a CREATE TABLE statement and records the schema. storeData and getStoredData later reload
 * that schema into a Table of Columns, then insert, delete or select rows whose keys must all
 * match those columns. Each property becomes a column named with VALUE_PREFIX, which query results
 * strip again. Writes to one rule table notify the optional Observer.
 */
package com.intel.aware.csp.historical.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Historical {

    /**
     * Used for every provider call and kept for the life of the singleton.
     */
    private Context mContext;
    /**
     * Optional listener; while null, inserts and deletes notify no one.
     */
    private Observer mObserver;

    private static final String TAG = "Historical";

    private static final String KEY_DATASET = "dataSet";
    private static final String KEY_LATESTOF = "latestOf";
    private static final String KEY_ITEMIDENTIFIERS = "itemIdentifiers";
    /**
     * Compared with exact case, both for the active flag of a store and for a property's required
     * setting.
     */
    private static final String KEY_TRUE = "true";
    private static final String KEY_FALSE = "false";
    private static final String KEY_WHERE = "where";
    private static final String KEY_TYEP = "type";
    private static final String KEY_REQUIRED = "required";
    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_ACTIVE = "active";

    /**
     * Prepended to each schema property to form its column name, and stripped from column names in
     * query results and from where keys.
     */
    public static final String VALUE_PREFIX = "value_";
    private static final String KEY_STRING = "string";
    private static final String KEY_BOOLEAN = "boolean";
    private static final String KEY_INTEGER = "integer";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Historical sInstance = null;

    /**
     * Only the context from the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static Historical getInstance(Context context) {
        if (sInstance == null) {
            synchronized (Historical.class) {
                if (sInstance == null) {
                    sInstance = new Historical(context);
                }
            }
        }
        return sInstance;
    }

    private Historical(Context context) {
        mContext = context;
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    public String recordContext(RecordTuple tuple) throws CFException {
        return null;
    }

    public boolean cancelRecordContext(String dataSet) throws CFException {
        return false;
    }

    /**
     * Takes a JSON query such as
     * {"dataSet":"a_b","where":{"value_x":{"op":"5"}},"latestOf":{"itemIdentifiers":["value_y"]}}
     * and returns matching rows newest first. A null query, malformed JSON or an unknown table
     * yields an empty list rather than an exception.
     */
    public ItemList getStoredData(String query) throws CFException {
        ItemList resItenList = new ItemList();

        Log.d(TAG, "getStoredData()");

        /* validate the query */
        if (query == null) {
            Log.d(TAG, "getStoredData() query == null");
        } else {
            HashMap<String, String> parseInfoHashMap = new HashMap<String, String>();
            HashMap<String, LinkedList<String>> uniqueMap = new HashMap<String, LinkedList<String>>();

            if (parseQuery(query, parseInfoHashMap, uniqueMap)) {
                // Only the dataSet name is needed to build the table; its columns are filled by
                // getTableSchemaIfExist next.
                Table table = new Table(parseInfoHashMap.get(KEY_DATASET));
                // Only column filters may remain in the map, because queryDB fails the whole query
                // on any key it cannot match to a column.
                parseInfoHashMap.remove(KEY_ACTIVE);
                parseInfoHashMap.remove(KEY_DATASET);
                parseInfoHashMap.remove(KEY_LATESTOF);

                // A table name in the Schema listing whose stored JSON does not parse counts as
                // absent.
                if (!getTableSchemaIfExist(table)) {
                    Log.d(TAG,
                            "getStoredData() The table you want to get is not exist return empty list");
                } else if (!queryDB(table, parseInfoHashMap, uniqueMap, resItenList)) {
                    Log.d(TAG, "getStoredData() queryDB failed");
                }
            }
        }
        return resItenList;
    }

    /**
     * synchronized so concurrent stores do not interleave. The item value is a flat JSON object
     * whose active field chooses insert ("true") or delete ("false"); any other value, or no
     * active field, returns false.
     */
    public synchronized boolean storeData(String dataSet, Item item) throws CFException {
        boolean res = false;

        Log.d(TAG, "storData()");

        /* validate the dataSet and item */
        if (dataSet == null || item == null) {
            Log.d(TAG,
                    "storeData() dataSet == null || item == null return false");
        } else {
            Log.d(TAG, "storeData() before parseStore() dataSet:" + dataSet);

            if (dataSet.isEmpty()) {
                Log.d(TAG, "storeData() dataSet.isEmpty() return flase");
            } else {
                Table table = new Table(dataSet);

                if (!getTableSchemaIfExist(table)) {
                    Log.d(TAG,
                            "storeData() The table you want to store is not exist return flase");
                } else {

                    HashMap<String, String> parseInfoHashMap = new HashMap<String, String>();

                    // Every value is read as a string, so numbers and booleans in the item reach
                    // the table as their text.
                    if (parseStore(item.getValue(), parseInfoHashMap)) {
                        if (parseInfoHashMap.containsKey(KEY_ACTIVE)) {
                            String isActive = parseInfoHashMap.get(KEY_ACTIVE);

                            if (isActive != null && isActive.equals(KEY_TRUE)) {
                                // The active key stays in the map, so the insert succeeds only if
                                // the schema also declares an active property; every other key
                                // must name a column too.
                                res = insertDB(table, parseInfoHashMap);
                            } else if (isActive != null && isActive.equals(KEY_FALSE)) {
                                // Removed so the remaining keys form the delete match; e.g.
                                // {"active":"false","x":"5"} deletes the rows where value_x is 5.
                                parseInfoHashMap.remove(KEY_ACTIVE);
                                res = deleteDB(table, parseInfoHashMap);
                            } else {
                                Log.d(
                                        TAG,
                                        "storeData() parseInfoHashMap.get(KEY_ACTIVE).equals(true||false)==false return false");
                            }
                        } else {
                            Log
                                    .d(TAG,
                                            "storeData() mParseInfoHashMap.containsKey(KEY_ACTIVE)==false return false");
                        }
                    } else {
                        Log.d(TAG,
                                "storeData() parseStore() fail return false");
                    }
                }

            }
        }
        return res;
    }

    /**
     * Dots in the tuple type become underscores, so type a.b creates and returns table a_b. An
     * empty string means nothing was created: the name was empty, already listed, or the schema
     * failed validation.
     */
    public String createDataStore(DataStoreTuple tuple) throws CFException {

        String res = "";
        LinkedList<String> tableList;

        /* validate the tuple */
        if (tuple == null) {
            Log.d(TAG, "createDataStore() tuple == null");
        } else {
            String tableName = tuple.getType();
            if (tableName.isEmpty()) {
                Log.d(TAG,
                        "createDataStore() tableName.isEmpty()");
            } else {
                tableName = tableName.replace(".", "_");
                tableList = getAllTables();

                // Checked against the Schema listing rather than the database itself, so the
                // listing is the record of which tables exist.
                if (tableList.contains(tableName)) {
                    Log.d(TAG, "createDataStore() The table:" + tableName
                            + " has already exist");

                } else {
                    // The name is quoted because it comes from caller input; e.g. a_b gives CREATE
                    // TABLE IF NOT EXISTS "a_b".
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS "
                            + quoteIdentifier(tableName));

                    /* generate the SQL */
                    if (parseCreateTable(tuple.getValueSchema(), null, sql)) {
                        Log.d(TAG, "createDataStore SQL:" + sql);

                        /* create the table */
                        Cursor c = mContext.getContentResolver().query(
                                Uri.parse("content://com.intel.aware.store.historical/CREATE_TABLE_FLAG"),
                                null,
                                sql.toString(),
                                null,
                                null);

                        if (c != null)
                            c.close();

                        res = tableName;

                        // Registering the raw schema JSON under the table name is what lets
                        // getTableSchemaIfExist and getAllTables find the table later; without it
                        // no other method would see the new table.
                        ContentValues values = new ContentValues();
                        values.put("identifier", tableName);
                        values.put("json",
                                tuple.getValueSchema());
                        Uri uri = mContext.getContentResolver().insert(
                                Uri.parse("content://com.intel.aware.store.historical/Schema"),
                                values);
                        Log.d(TAG,
                                "createDataStore() insert SchemaColumns.TABLE_NAME uri=" + uri);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Maps the tuple identifier to a table name with dots replaced and, if that table is listed,
     * returns it wrapped as {"dataSet":["a_b"]}; otherwise returns an empty string.
     */
    public String getDataSet(RecordTuple tuple, String filter) throws CFException {
        LinkedList<String> tableList;

        Log.d(TAG, "getDataSet()");

        String res = "";
        if (tuple == null) {
            Log.d(TAG, "getDataSet() tuple == null return res");
        } else {
            Log.d(TAG, "getDataSet:" + tuple.getIdentifier());

            tableList = getAllTables();
            String tableName = tuple.getIdentifier().replace(".", "_");

            for (String item : tableList) {
                if (item.equals(tableName)) {
                    Log.d(TAG, "getDataSet tableList.contains:" + item);
                    res = item;
                    break;
                }
            }

            if (!res.isEmpty()) {
                JSONObject jobj = new JSONObject();
                JSONArray jarray = new JSONArray();
                jarray.put(res);
                try {
                    jobj.put(KEY_DATASET, jarray);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "getDataSet catch JSONException");
                    // On a JSON failure the bare table name is returned instead of the wrapped
                    // form.
                    return res;
                }
                res = jobj.toString();
            }

            Log.d(TAG, "getDataSet res:" + res);
        }
        return res;
    }

    /**
     * Scans every Schema row for the table's name and parses its JSON into the table's column
     * list. Returns true at the first matching row that parses, false if none matches or parses,
     * including when the provider gives no cursor.
     */
    private boolean getTableSchemaIfExist(Table table) {

        Log.d(TAG, "getTableSchemaIfExist()");

        if (table == null) {
            Log.d(TAG,
                    "getTableSchemaIfExist() table == null return false");
            return false;
        }

        String schema, tableName = null;

        Cursor c = mContext.getContentResolver().query(
                Uri.parse("content://com.intel.aware.store.historical/Schema"), null, null,
                null, null);
        while (c != null && c.moveToNext()) {

            tableName = c.getString(c.getColumnIndex("identifier"));
            Log.d(TAG, "All table name:" + tableName);

            if (tableName.equals(table.getName())) {
                schema = c.getString(c
                        .getColumnIndex("json"));
                Log.d(TAG, "getTableSchemaIfExist() schema(:" + schema);

                if (parseCreateTable(schema, table, null)) {
                    c.close();
                    return true;
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return false;
    }

    /**
     * Collects the names of all tables in the Schema listing, skipping empty identifiers; the list
     * is empty if the provider returns no cursor.
     */
    private LinkedList<String> getAllTables() {

        Log.d(TAG, "getAllTables");

        String tableName = null;
        LinkedList<String> tableList = new LinkedList<String>();

        Cursor c = mContext.getContentResolver().query(
                Uri.parse("content://com.intel.aware.store.historical/Schema"), null, null,
                null, null);
        while (c != null && c.moveToNext()) {
            tableName = c.getString(c.getColumnIndex("identifier"));
            Log.d(TAG, "All table name:" + tableName);
            if (!tableName.isEmpty()) {
                tableList.add(tableName);
            }
        }

        if (c != null) {
            c.close();
        }

        return tableList;
    }

    /**
     * Validates a schema for two kinds of caller: with sql set it appends column definitions for
     * CREATE TABLE, with table set it adds one Column per property; either may be null. Each
     * property needs both type and required, type must be string, boolean or integer, and required
     * must be exactly true or false, else false is returned.
     */
    private boolean parseCreateTable(String schema, Table table, StringBuilder sql) {

        Log.d(TAG, "parseCreateTable()");
        if (schema == null) {
            Log.d(TAG, "parseCreateTable() schema == null ");
            return false;
        }

        String key, value;

        if (sql != null) {
            // _id leads the column list; the closing parenthesis is appended only after every
            // property has passed.
            sql.append(" (_id INTEGER PRIMARY KEY");
        }

        try {
            JSONObject jobj = new JSONObject(schema);
            JSONObject jprop = jobj.getJSONObject(KEY_PROPERTIES);
            Log.d(TAG, "jprop.length:" + jprop.length());

            Iterator<?> it = jprop.keys();
            while (it.hasNext()) {
                key = it.next().toString();
                if (sql != null) {
                    sql.append("," + quoteIdentifier(VALUE_PREFIX + key));
                }

                Column column = new Column();
                column.setName(key);
                column.setValueName(VALUE_PREFIX + key);

                value = "";

                JSONObject jSubObj = jprop.getJSONObject(key);
                Iterator<?> itSub = jSubObj.keys();
                while (itSub.hasNext()) {
                    String subKey = itSub.next().toString();
                    String subValue = jSubObj.getString(subKey);
                    value += subKey + ":" + subValue + ",";
                }

                Log.d(TAG, "parseCreateTable() " + key + " -- " + value);

                if (!jSubObj.has(KEY_TYEP) || !jSubObj.has(KEY_REQUIRED)) {
                    Log.d(TAG,
                            "parseCreateTable() !jSubObj.has(KEY_TYEP) || !jSubObj.has(KEY_REQUIRED)");
                    return false;
                }

                // All three types are stored as TEXT; the declared type is kept only on the
                // Column.
                if (jSubObj.getString(KEY_TYEP).equals(KEY_STRING)) {
                    if (sql != null) {
                        sql.append(" TEXT");
                    }
                    column.setType(KEY_STRING);

                } else if (jSubObj.getString(KEY_TYEP).equals(KEY_BOOLEAN)) {
                    if (sql != null) {
                        sql.append(" TEXT");
                    }
                    column.setType(KEY_BOOLEAN);

                } else if (jSubObj.getString(KEY_TYEP).equals(KEY_INTEGER)) {
                    if (sql != null) {
                        sql.append(" TEXT");
                    }
                    column.setType(KEY_INTEGER);

                } else {
                    Log.d(TAG,
                            "parseCreateTable() type can only be string or boolean"
                                    + " or integer, even case sensitive");
                    return false;
                }

                // Only required properties get NOT NULL; insertDB also refuses a store that lacks
                // a required column.
                if (jSubObj.getString(KEY_REQUIRED).equals(KEY_TRUE)) {
                    if (sql != null) {
                        sql.append(" NOT NULL");
                    }
                    column.setRequired(true);

                } else if (jSubObj.getString(KEY_REQUIRED).equals(KEY_FALSE)) {
                    column.setRequired(false);

                } else {
                    Log.d(TAG,
                            "parseCreateTable() require can only be true or false,"
                                    + " even case sensitive");
                    return false;
                }

                // Columns are added in JSON key order, which queryDB and deleteDB later walk to
                // build their selections.
                if (table != null) {
                    table.getColumnList().add(column);
                    Log.d(TAG, "parseCreateTable() table.getmColumnList().size():"
                            + table.getColumnList().size());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "parseCreateTable() catch JSONException");
            return false;

        }

        if (sql != null) {
            sql.append(");");
        }
        return true;
    }

    /**
     * Doubles any embedded quote and wraps the name in double quotes, so my"t becomes "my""t" as
     * an SQL identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Fills parseInfoHashMap with the dataSet and with where filters keyed by property name, and
     * fills uniqueMap with an empty seen-list per latestOf identifier. Returns false on a missing,
     * empty or unlisted dataSet or on malformed JSON.
     */
    private boolean parseQuery(String query,
            HashMap<String, String> parseInfoHashMap,
            HashMap<String, LinkedList<String>> uniqueMap) {
        String key, value;
        Log.d(TAG, "parseQuery()");

        if (query == null || parseInfoHashMap == null || uniqueMap == null) {
            Log.d(TAG,
                    "parseQuery() query == null || parseInfoHashMap == null || uniqueMap == null return false");
            return false;
        }

        try {
            JSONObject jobj = new JSONObject(query);

            /* Parse DataSet */
            if (!jobj.has(KEY_DATASET)) {
                Log.d(TAG,
                        "parseQuery no KEY_DATASET retrun false");
                return false;

            } else if (jobj.getString(KEY_DATASET).isEmpty()) {
                Log.d(TAG,
                        "parseQuery KEY_DATASET isEmpty return false");
                return false;

            } else {
                LinkedList<String> tableList;
                tableList = getAllTables();
                // Compared with the name as given, so the caller must pass the underscored table
                // name.
                if (!tableList.contains(jobj.getString(KEY_DATASET))) {
                    Log.d(TAG, "parseQuery() The table:"
                            + jobj.getString(KEY_DATASET) + " not exist return false");
                    return false;
                }
                parseInfoHashMap.put(KEY_DATASET, jobj.getString(KEY_DATASET));
            }

            /* Parse "where" */
            if (jobj.has(KEY_WHERE)) {
                JSONObject jwhere = jobj.getJSONObject(KEY_WHERE);
                Iterator<?> it = jwhere.keys();
                value = "";
                while (it.hasNext()) {
                    key = it.next().toString();
                    // Each where value is an object of operator to value; only its first entry's
                    // value is used and the operator itself is ignored, so every filter becomes
                    // equality. E.g. {"value_x":{"op":"5"}} yields x mapped to 5.
                    JSONObject jOperator = new JSONObject(jwhere.getString(key));
                    Iterator<?> itOperator = jOperator.keys();
                    if (itOperator.hasNext()) {
                        value = jOperator.getString(itOperator.next().toString());
                        // Every occurrence of the prefix is removed, so a filter may name a
                        // property with or without value_.
                        if (key.contains(VALUE_PREFIX)) {
                            key = key.replace(VALUE_PREFIX, "");
                        }
                        parseInfoHashMap.put(key, value);
                    }
                    Log.d(TAG, "parseQuery where--- mParseInfoHashMap.(" + key
                            + "," + value + "):");
                }
            }

            /* Parse the item identifiers of "latestOf" */
            if (jobj.has(KEY_LATESTOF)) {
                Log.d(TAG, "parseQuery() jobj.has(KEY_LATESTOF)");

                JSONObject jitem;
                JSONArray jitema;
                try {
                    jitem = jobj.getJSONObject(KEY_LATESTOF);
                    jitema = jitem.getJSONArray(KEY_ITEMIDENTIFIERS);
                    for (int i = 0; i < jitema.length(); i++) {
                        // Identifiers are kept as given and queryDB compares them with raw cursor
                        // column names, so one matches only in its prefixed form, e.g. value_y;
                        // repeated identifiers collapse into one entry.
                        uniqueMap.put(jitema.getString(i), new LinkedList<String>());
                        Log.d(TAG, "parseQuery() mUniqueMap.put( "
                                + jitema.getString(i) + " )");
                    }

                    Log.d(TAG, "parseQuery() mUniqueMap.size: " + uniqueMap.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG,
                            "parseQuery() catch JSONException KEY_LATESTOF");
                    return false;
                }
            }
            Log.d(TAG, "parseQuery DataSet:" + jobj.getString(KEY_DATASET));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "parseQuery() catch JSONException");
            return false;
        }
        return true;
    }

    /**
     * Copies each top-level key of the store JSON into the map as a string; fails on null, empty
     * or malformed input and on an empty object.
     */
    private boolean parseStore(String store, HashMap<String, String> parseInfoHashMap) {

        Log.d(TAG, "parseStore()");
        if (store == null || store.isEmpty() || parseInfoHashMap == null) {
            Log.d(TAG,
                    "parseStore() store == null || store.isEmpty() || parseInfoHashMap == null return false");
            return false;
        }

        String key, value;

        try {
            JSONObject jstore = new JSONObject(store);

            Iterator<?> it = jstore.keys();
            while (it.hasNext()) {
                key = it.next().toString();
                value = jstore.getString(key);
                parseInfoHashMap.put(key, value);
                Log.d(TAG, "parseStore() mParseInfoHashMap.(" + key + ","
                        + value + "):");
            }

            if (parseInfoHashMap.isEmpty()) {
                Log.d(TAG, "parseStore() mParseInfoHashMap.isEmpty()");
                return false;
            } else {

                Log.d(TAG, "parseStore() mParseInfoHashMap.size():"
                        + parseInfoHashMap.size());
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "parseStore() catch exception");
            return false;
        }
    }

    /**
     * Builds ContentValues from the schema columns: a required column must be in the map, and an
     * optional one that is absent is stored as an empty string. Matched keys are removed, so any
     * key left over fits no column and the insert is refused.
     */
    private boolean insertDB(Table table, HashMap<String, String> hashMap) {

        ContentValues values = new ContentValues();

        if (table == null || hashMap == null) {
            Log.d(TAG,
                    "insertDB() table == null || hashMap == null return false");
            return false;
        } else {
            Log.d(TAG, "insertDB() table:" + table.getName());
        }

        for (int i = 0; i < table.getColumnList().size(); i++) {
            Column column = table.getColumnList().get(i);
            if (column.isRequired()) {
                if (hashMap.containsKey(column.getName())) {
                    values.put(column.getValueName(), hashMap.get(column.getName()));
                    hashMap.remove(column.getName());

                    Log.d(TAG,
                            "insertDB() column:" + column.getName() + " is required,hashMap.get("
                                    + column.getName() + ")" + hashMap.get(column.getName()));
                } else if (!hashMap.containsKey(column.getName())) {
                    Log.d(
                            TAG,
                            "insertDB() column:" + column.getName()
                                    + " is required, but insert hashMap doesn't contain return false");
                    return false;
                }

            } else if (!column.isRequired()) {
                if (hashMap.containsKey(column.getName())) {
                    values.put(column.getValueName(), hashMap.get(column.getName()));
                    hashMap.remove(column.getName());
                    Log.d(TAG,
                            "insertDB() column:" + column.getName()
                                    + " is not required,"
                                    + "hashMap.get(" + column.getName() + ")"
                                    + hashMap.get(column.getName()));
                } else if (!hashMap.containsKey(column.getName())) {
                    values.put(column.getValueName(), "");
                    Log.d(TAG,
                            "insertDB() column:" + column.getName()
                                    + " is not required, "
                                    + "and insert hashMap doesn't contain, set empty");
                }

            }
        }
        if (hashMap.size() > 0) {
            Log.d(TAG,
                    "insertDB() not every insert value suit with table columns return false");
            for (String key : hashMap.keySet()) {
                Log.d(TAG, "insertDB() left value's key in hashmap(" + key + ","
                        + hashMap.get(key) + "):");
            }
            return false;
        }
        // The table name forms the last path segment of the provider URI.
        Uri uri = mContext.getContentResolver().insert(
                Uri.parse("content://com.intel.aware.store.historical/" + table.getName()),
                values);
        Log.d(TAG, "insertDB() insert uri=" + uri);

        if (null != mObserver) {
            // Only changes to this table notify the observer.
            if (table.getName().equals("Historical_Scene_Rule")) {
                mObserver.onChange();
            }
        }
        return true;
    }

    /**
     * Builds an equality selection from the column filters, then reads rows from last to first,
     * turning each into a JSON object keyed by column name with the prefix removed; _id keeps its
     * name. A row whose latestOf column value already appeared in a later row is skipped.
     */
    private boolean queryDB(Table table, HashMap<String, String> hashMap,
            HashMap<String, LinkedList<String>> uniqueMap, ItemList resItenList) {

        Log.d(TAG, "queryDB()");

        if (table == null || hashMap == null || uniqueMap == null || resItenList == null) {
            Log.d(
                    TAG,
                    "queryDB() table==null|| hashMap==null||uniqueMap==null||resItenList==null return false");
            return false;
        }

        String selection = "";
        String selectionArgs = "";
        Column tableColume;

        for (int i = 0; i < table.getColumnList().size(); i++) {
            tableColume = table.getColumnList().get(i);
            Log.d(TAG, "queryDB() tableColume:" + i + ", (" + tableColume.getName()
                    + "," + hashMap.get(tableColume.getName()) + ")");

            if (hashMap.containsKey(tableColume.getName())) {
                // Filters follow column order, not query order, and each value is followed by a
                // comma.
                selection += tableColume.getValueName() + "=? AND ";
                selectionArgs += hashMap.get(tableColume.getName()) + ",";
                hashMap.remove(tableColume.getName());
                Log.d(TAG, "queryDB() hashMap.containsKey(" + tableColume.getName()
                        + "," + hashMap.get(tableColume.getName()) + ")");
            }
        }
        // A filter on an unknown property fails the whole query rather than being ignored.
        if (hashMap.size() > 0) {
            Log.d(TAG,
                    "queryDB() not every query value suit with table columns return false");
            for (String key : hashMap.keySet()) {
                Log.d(TAG, "QueryDB() left value's key in hashmap(" + key + ","
                        + hashMap.get(key) + "):");
            }
            return false;
        }
        String[] selectionArgsArray;
        Cursor c;
        if (selection.length() > 0) {
            final String lastToDrop = "AND ";
            // E.g. "value_x=? AND value_y=? AND " loses its last four characters, and args "5,7,"
            // become the array [5, 7].
            selection = selection.substring(0, selection.length() - lastToDrop.length());
            selectionArgs = selectionArgs.substring(0, selectionArgs.length() - 1);
            selectionArgsArray = selectionArgs.split(",");
            c = mContext.getContentResolver().query(
                    Uri.parse("content://com.intel.aware.store.historical/" + table.getName()),
                    null,
                    selection,
                    selectionArgsArray,
                    null);
        } else {
            // With no filter every row of the table is read.
            c = mContext.getContentResolver().query(
                    Uri.parse("content://com.intel.aware.store.historical/" + table.getName()),
                    null,
                    null,
                    null,
                    null);
        }
        Log.d(TAG,
                "queryDB()  selection:" + selection + ",selectionArgs:" + selectionArgs);

        int dumpCount = 0;

        // On an empty cursor moveToLast fails and isBeforeFirst reports true, so the loop body
        // never runs.
        if (c != null)
            c.moveToLast();

        // walk from newest to oldest so "latestOf" keeps the most recent row per identifier
        while (c != null && !c.isBeforeFirst()) {
            // need to clear the value of item after each loop.
            Item item = new Item();
            JSONObject jsonItem = new JSONObject();
            boolean storeItem = true;

            for (int i = 0; i < c.getColumnCount(); i++) {
                try {
                    String key = c.getColumnName(i).replace(VALUE_PREFIX, "");
                    jsonItem.put(key, c.getString(i));

                    // Matched on the raw column name, prefix included.
                    if (uniqueMap.containsKey(c.getColumnName(i))) {

                        LinkedList<String> list = uniqueMap.get(c.getColumnName(i));
                        // The value already appeared in a newer row, so this older row is dropped;
                        // otherwise the value is recorded for the rows still to come.
                        if (list != null && list.contains(c.getString(i))) {
                            Log.d(TAG, "queryDB uniqueMap.get(" + c.getColumnName(i)
                                    + ").contains:" + c.getString(i));
                            storeItem = false;
                        } else if (list != null && !list.contains(c.getString(i))) {
                            Log.d(TAG, "queryDB uniqueMap.get(" + c.getColumnName(i)
                                    + ") not contains:" + c.getString(i));
                            list.add(c.getString(i));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "queryDB() catch JSONException");
                    if (c != null) {
                        c.close();
                    }
                    return false;
                }
            }

            item.setValue(jsonItem.toString());
            // The JSON is built for dropped rows as well; only storeItem decides whether the item
            // is added.
            if (storeItem) {
                dumpCount++;
                Log.d(
                        TAG,
                        Historical.class.getSimpleName() + " queryDB return (" + dumpCount + ") jsonItem="
                                + item.getValue());

                // Items are appended newest first.
                resItenList.append(item);
            }
            // Stepping back from the first row leaves the cursor before first, which ends the
            // loop.
            c.moveToPrevious();
        }
        if (c != null) {
            c.close();
        }
        return true;
    }

    /**
     * Deletes the rows matching every given key by equality, and returns true even when none
     * matched. Keys that name no column fail the call, and an empty map fails too, so a store
     * holding only active=false does not delete the whole table.
     */
    private boolean deleteDB(Table table, HashMap<String, String> hashMap) {
        Log.d(TAG, "deleteDB()");
        if (table == null || hashMap == null) {
            Log.d(TAG,
                    "deleteDB() table == null || hashMap == null return false");
            return false;
        }

        Column column;
        StringBuilder whereSB = new StringBuilder();
        StringBuilder selectionArgSB = new StringBuilder();
        String where, selectionArgString;
        String[] selectionArgs;

        // Columns are walked in reverse, and the arguments are built in the same pass, so each ?
        // stays paired with its value.
        for (int i = table.getColumnList().size() - 1; i >= 0; i--) {
            column = table.getColumnList().get(i);
            if (hashMap.containsKey(column.getName())) {
                whereSB.append(column.getValueName() + "=? AND ");
                selectionArgSB.append(hashMap.get(column.getName()) + ",");

                Log.d(TAG,
                        "deleteDB() column:" + column.getName() + " is required,hashMap.get("
                                + column.getName() + ")" + hashMap.get(column.getName()));
                hashMap.remove(column.getName());
            }
        }
        if (hashMap.size() > 0) {
            Log.d(TAG,
                    "deleteDB() not every delete value suit with table columns return false");
            for (String key : hashMap.keySet()) {
                Log.d(TAG, "deleteDB() left value's key in hashmap(" + key + ","
                        + hashMap.get(key) + "):");
            }
            return false;
        }
        if (whereSB.length() == 0) {
            Log.d(TAG, "deleteDB() no delete value given return false");
            return false;
        }
        selectionArgString = selectionArgSB.toString();
        selectionArgString = selectionArgString.substring(0,
                selectionArgString.length() - 1);

        where = whereSB.toString();
        // Trims the trailing separator; e.g. "value_y=? AND value_x=? AND " becomes "value_y=? AND
        // value_x=?".
        final String lastToDrop = " AND ";
        where = where.substring(0,
                where.length() - lastToDrop.length());
        selectionArgs = selectionArgString.split(",");
        Log.d(TAG, "deleteDB() where:" + where + ",args:" + selectionArgString);
        int deleteNum = mContext.getContentResolver().delete(
                Uri.parse("content://com.intel.aware.store.historical/" + table.getName()),
                where,
                selectionArgs);
        Log.d(TAG, "deleteDB() deleteNum:" + deleteNum);

        // The observer fires only when at least one row was removed from the rule table.
        if (null != mObserver && deleteNum != 0) {
            if (table.getName().equals("Historical_Scene_Rule")) {
                mObserver.onChange();
            }
        }

        return true;
    }

    /**
     * Notified of changes to the rule table, on the thread that called storeData.
     */
    public interface Observer {

        public void onChange();

    }
}
