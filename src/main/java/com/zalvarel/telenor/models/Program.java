/*
 * Serializable program entry that Gson fills from the "_id" and "name" keys, plus a selected flag
 * that has no @SerializedName.
 */
package com.zalvarel.telenor.models;

import com.zalvarel.telenor.utility.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Program implements Serializable {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Only the name is set here, so id stays null unless deserialization fills it.
     */
    public Program(String name){
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The thumbnail is derived from the name on each call, passing 2 to the shared thumbnail
     * helper.
     */
    public String getThumb(){
        return Constants.ThumbnailManager.getIconThumbs(name,2);
    }

}
