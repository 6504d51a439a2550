/*
 * Holds an anchor read by Gson from server JSON, plus a selected flag kept only on the device and
 * a thumbnail URL worked out from the name.
 */
package com.zalvarel.telenor.models;

import com.zalvarel.telenor.utility.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An anchor as the server lists it: {_id, name}.
 */
public class Anchor implements Serializable {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    private boolean isSelected;

    public Anchor(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Built on each call by Constants.ThumbnailManager from the name and the fixed argument 1; no
     * URL is stored.
     */
    public String getThumb() {
        return Constants.ThumbnailManager.getIconThumbs(name, 1);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
