/*
 * Plain mutable holder the player reads for one item: where to play it (url, filename), how to
 * label it, which ad tag to use, and flags for live playback and for keeping state. Every field
 * starts at the Java default, so an unset string is null, live and maintainState are false and
 * durationInSeconds is 0.
 */
package com.zalvarel.telenor.models;

/**
 * One playable item handed to the player: a VOD or a live channel.
 */
public class MediaModel {

    private String id;
    private String url;
    private String title;
    private String filename;
    private boolean live;
    private String network;
    private String category;
    /**
     * adTag and adTagSource are separate fields, each with its own getter and setter.
     */
    private String adTag;
    private String adTagSource;
    /**
     * feedType has a setter but no getter in this class.
     */
    private String feedType;
    private boolean maintainState;
    /**
     * Whole seconds as an int; it is 0 both when never set and for a zero-length item.
     */
    private int durationInSeconds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getAdTagSource() {
        return adTagSource;
    }

    public void setAdTagSource(String adTagSource) {
        this.adTagSource = adTagSource;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public boolean isMaintainState() {
        return maintainState;
    }

    public void setMaintainState(boolean maintainState) {
        this.maintainState = maintainState;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
}
