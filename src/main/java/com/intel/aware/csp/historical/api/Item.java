/*
 * Carries one record as a JSON object string, for stores and query results.
 */
package com.intel.aware.csp.historical.api;

public class Item {

    private String mValue;

    public void setValue(String val) {
        mValue = val;
    }

    public String getValue() {
        return mValue;
    }
}
