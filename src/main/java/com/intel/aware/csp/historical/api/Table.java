package com.intel.aware.csp.historical.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A data-set table by name with the Column list parsed from its schema. The list starts empty and
 * is filled by the caller.
 */
public class Table {

    private String mName;
    private List<Column> mColumnList = new ArrayList<Column>();

    public Table(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public List<Column> getColumnList() {
        return mColumnList;
    }
}
