/*
 * Holds a stream's id, HLS link and live flag, which can be set but not read, as the class has
 * setters and no getters.
 */
package com.zalvarel.telenor.models;

/**
 * Details of one live stream.
 */
public class HomeModel {

    private String id;
    private String hlsLink;
    private boolean live;

    public void setId(String id) {
        this.id = id;
    }

    public void setHlsLink(String hlsLink) {
        this.hlsLink = hlsLink;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
