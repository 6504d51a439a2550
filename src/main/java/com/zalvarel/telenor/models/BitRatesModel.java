/*
 * Serializable bitrate option with an id, a bitrate string and a selected flag. Only the flag can
 * change after construction, so a list of these can mark which option is currently chosen.
 */
package com.zalvarel.telenor.models;

import java.io.Serializable;

public class BitRatesModel implements Serializable {
    private boolean selected;
    private String bitrate;
    private Integer id;

    public Integer getId() {
        return id;
    }

    public BitRatesModel(Integer id, String bitrate, boolean selected) {
        this.bitrate = bitrate;
        this.selected = selected;
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
