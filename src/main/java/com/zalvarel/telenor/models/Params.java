package com.zalvarel.telenor.models;

/**
 * One key/value of a JSON request body (see Utility.getJSONObject).
 */
public class Params {

    private String key;
    private Object value;

    /**
     * value may be any Object and is stored as given.
     */
    public Params(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
