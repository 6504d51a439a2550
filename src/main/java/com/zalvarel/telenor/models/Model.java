/*
 * Plain mutable holder for one entry of a legacy pick list, with an id, title and image, an int
 * tag and status, and a selected flag.
 */
package com.zalvarel.telenor.models;

/**
 * A selectable item of the legacy lists: anchor, topic or program.
 */
public class Model {

    private String id;
    private String title;
    private String image;
    /**
     * tag and status are plain ints with no named codes in this class; both default to 0.
     */
    private int tag;
    private boolean selected;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
