/*
 * Plain holder for three strings, a type, an options string and a value schema, each read and
 * written through its own getter and setter and null until set.
 */
package com.intel.aware.csp.historical.api;

public class DataStoreTuple {

    private String mType;
    private String mOptions;
    private String mValueSchema;

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getOptions() {
        return mOptions;
    }

    public void setOptions(String mOptions) {
        this.mOptions = mOptions;
    }

    public String getValueSchema() {
        return mValueSchema;
    }

    public void setValueSchema(String mValueSchema) {
        this.mValueSchema = mValueSchema;
    }
}
