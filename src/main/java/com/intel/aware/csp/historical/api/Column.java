/*
 * Plain holder describing one column: its name, a value name, a type string and whether it is
 * required, each with its own getter and setter, starting as null or false until set.
 */
package com.intel.aware.csp.historical.api;

public class Column {

    private String mName;
    private String mValueName;
    private String mType;
    private boolean mRequired;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getValueName() {
        return mValueName;
    }

    public void setValueName(String mValueName) {
        this.mValueName = mValueName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean mRequired) {
        this.mRequired = mRequired;
    }
}
