/*
 * Shared string keys, JSON option and schema literals, and numeric limits for the scene logic,
 * held in a final class that is never instantiated. Some keys share a value: "ssid" for SSID_NAME
 * and RULE_SSID, "poi" for RULE_POI and CS_POI, and "name" for SCENE_NAME and NAME. Either
 * constant of a pair therefore matches the same JSON property. SCENE_RULE_SCHEMA requires six
 * properties: id as an integer, scene, rule, ssid and pois as strings, and active as a boolean, so
 * the POI list travels as serialized text.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.scene;

public final class Constants {
    /**
     * The private constructor blocks instantiation, so members are reached only statically.
     */
    private Constants() { }

    public static final String  SCENE = "scene";
    public static final String  SSID_NAME = "ssid";
    public static final String  POI_IDENTIFIER = "com.intel.aware.poi";
    public static final String  EQUAL = "=";

    public static final String  SCANLIST = "scanlist";

    /**
     * A complete JSON object whose single "return" member is "error".
     */
    public static final String  NOTIFY_SCENE_ERROR = "{\"return\":\"error\"}";

    public static final String  LEAVE = "leave";
    public static final String  NEW_POI = "new";
    /**
     * An empty JSON object literal, for calls that take no options.
     */
    public static final String  EMPTY_OPTION = "{}";

    /**
     * DEFAULT_FREQUENCY of 600 lies inside the range from MIN_FREQUENCY 180 to MAX_FREQUENCY
     * 10800, which is sixty times the minimum.
     */
    public static final int     MIN_FREQUENCY = 180;
    public static final int     MAX_FREQUENCY = 10800;
    public static final int     DEFAULT_FREQUENCY = 600;
    /**
     * MILLISECOND and MINUTE act as multipliers: 500 * MILLISECOND gives RETRY_SHORT_WINDOW a
     * value of 500000, and 2 * MINUTE gives SCAN_WINDOW a value of 120.
     */
    public static final int     MILLISECOND = 1000;
    public static final int     MINUTE = 60;

    public static final String  RULE_SSID = "ssid";
    public static final String  RULE_POI = "poi";
    public static final String  RULE_AND = "and";
    public static final String  RULE_OR = "or";
    public static final String  SCENE_NAME = "name";

    public static final String  OTHER_SCENE = "other";

    public static final String  CS_POIID = "id";
    public static final String  CS_POI = "poi";
    public static final String  CS_POI_STATE = "state";

    /**
     * Holds a "pois" member with one named entry rather than a whole object, so it must be wrapped
     * in braces before it parses as JSON.
     */
    public static final String  POISSIMU = "\"pois\":[{\"name\":\"nice\",\"longitude\":10.000000,\"latitude\":20.000000,\"radius\":100.00}]";


    public static final String  SCENE_RULE_IDENTIFIER = "Historical.Scene.Rule";
    public static final String  SCENE_IDENTIFIER = "com.intel.aware.SceneContext";
    public static final String  POI_ID = "poiid";

    /**
     * Property keys of Json Object
     */
    public static final String  RULE = "rule";
    public static final String  ID = "ID";
    public static final String  TYPE = "type";
    public static final String  LEVEL = "level";
    public static final String  CONNECTED = "connected";
    public static final String  DATASET = "dataSet";
    public static final String  ITEM_IDENTIFIERS = "itemIdentifiers";
    public static final String  WHERE = "where";
    public static final String  FREQUENCY = "frequency";
    public static final String  LATEST_OF = "latestOf";
    public static final String  POIS = "pois";
    public static final String  NAME = "name";
    public static final String  LOGITUDE = "longitude";
    public static final String  LATITUDE = "latitude";
    public static final String  RADIUS = "radius";


    /**
     * Property value keys
     */
    public static final String  VALUE_ACTIVE = "value_active";
    public static final String  VALUE_ID = "value_id";

    /**
     * SceneRule schema for registering scene rule dataload
     */
    public static final String  SCENE_RULE_SCHEMA = "{"
        + "\"type\":\"object\", "
        + "\"properties\":{ "
        + "\"id\":{"
        + "\"description\":\"id of scene\","
        + "\"type\":\"integer\",\"required\":true},"
        + "\"scene\":{"
        + "\"description\":\"name of scene\","
        + "\"type\":\"string\",\"required\":true},"
        + "\"rule\":{"
        + "\"description\":\"rule\","
        + "\"type\":\"string\",\"required\":true},"
        + "\"ssid\":{"
        + "\"description\":\"ssid of wifi\","
        + "\"type\":\"string\",\"required\":true},"
        + "\"pois\":{"
        + "\"description\":\"info of the POIs\","
        + "\"type\":\"string\",\"required\":true},"
        + "\"active\":{"
        + "\"description\":\"activate\","
        + "\"type\":\"boolean\",\"required\":true}"
        + "} "
        + "}";

    /**
     * Props used to register scene rule dataload
     */
    public static final String SCENERULE_ITEM = "scenerule.item";

    /**
     * An option object with a single max_item_count of 10000.
     */
    public static final String SCENE_RULE_OPTION = "{\"max_item_count\": 10000}";

    public static final int     MAX_TRY_NUM = 5;
    public static final int     RETRY_SHORT_WINDOW = 500 * MILLISECOND;
    /**
     * Unlike RETRY_SHORT_WINDOW, this value is a bare 10 that is not scaled by MILLISECOND.
     */
    public static final int     RETRY_LONG_WINDOW = 10;

    public static final String  WIFI_IDENTIFIER = "com.intel.aware.wifissidjavacontext";
    public static final String  WIFISSID_QUERY_ITEM = "wifissid.query.item";
    public static final String  WIFISSID_EVENT_ITEM = "wifissid.event.item";

    /**
     * WIFI_OPTION requests the "event" operator, while WIFI_SCANLIST_OPTION uses the "state"
     * operator with a query operator equal to the SCANLIST value.
     */
    public static final String  WIFI_OPTION = "{\"operator\":\"event\"}";
    public static final String  WIFI_SCANLIST_OPTION = "{\"operator\":\"state\",\"queryoperator\":\"scanlist\"}";

    public static final int     SCAN_WINDOW = 2 * MINUTE;
}
