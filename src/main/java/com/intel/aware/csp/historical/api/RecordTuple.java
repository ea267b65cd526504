/*
 * Carries three strings (an identifier, an options string and a request date-time) as a mutable
 * value object, filled either through setters or all at once.
 */
package com.intel.aware.csp.historical.api;

public class RecordTuple {
    private String mIdentifier;
    private String mOptions;
    private String mDateTimeRequest;

    public RecordTuple() {
    }

    /**
     * Values are stored as given, with no parsing or checks, so nulls are kept.
     */
    public RecordTuple(String identifier, String options, String time) {
        this.mIdentifier = identifier;
        this.mOptions = options;
        this.mDateTimeRequest = time;
    }

    public String getIdentifier() {
        return this.mIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public String getOptions() {
        return this.mOptions;
    }

    public void setOptions(String options) {
        this.mOptions = options;
    }

    public String getDateTimeRequest() {
        return this.mDateTimeRequest;
    }

    public void setDateTimeRequest(String date) {
        this.mDateTimeRequest = date;
    }
}
