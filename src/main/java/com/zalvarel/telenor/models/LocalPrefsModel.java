/*
 * Plain mutable holder for one saved filter selection, set field by field through setters.
 * localId, thumb and desc can be written but not read back here, while category, title, prefsId
 * and status have getters.
 */
package com.zalvarel.telenor.models;

/**
 * One row of the legacy filter selections (LocalDatabase, table tblPrefs).
 */
public class LocalPrefsModel {

    private int localId;
    private String category;
    private String title;
    private String thumb;
    private String desc;
    private String prefsId;
    /**
     * Has no named codes in this class and stays 0 until setStatus is called.
     */
    private int status;

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrefsId() {
        return prefsId;
    }

    public void setPrefsId(String prefsId) {
        this.prefsId = prefsId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
