/*
 * Holds constants for the historical store's content provider: its authority, the content URI
 * prefix built from it, its directory and single-row MIME types, and a flag key.
 */
package com.intel.aware.csp.historical.api;

/**
 * Historical database content provider
 */
public final class Provider {

    private Provider() {
    }

    public static final String AUTHORITY = "com.intel.aware.store.historical";

    public static final String URI_PREFIX = "content://" + AUTHORITY + "/";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.intel.aware.store.historical";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.intel.aware.store.historical";

    public static final String CREATE_TABLE_FLAG = "CREATE_TABLE_FLAG";
}
