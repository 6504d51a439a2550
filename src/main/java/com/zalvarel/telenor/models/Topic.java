/*
 * Holds a topic parsed by Gson from {_id, name}, plus a selected flag kept on the device. Only the
 * name and the flag can be read back, since the id has no getter.
 */
package com.zalvarel.telenor.models;

import com.google.gson.annotations.SerializedName;

/**
 * A topic as the server lists it: {_id, name}.
 */
public class Topic {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    private boolean isSelected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
