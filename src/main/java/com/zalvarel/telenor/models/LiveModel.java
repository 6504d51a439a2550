/*
 * Plain mutable holder for a legacy live channel, filled through setters, with a play status that
 * starts as not playing.
 */
package com.zalvarel.telenor.models;

/**
 * A live channel of the legacy screens.
 */
public class LiveModel {

    /**
     * Codes for the status field: 0 is not playing and 1 is playing, the same values as
     * Channel.Status.
     */
    public static class Status {
        public static final int STATUS_NOT_PLAYING = 0;
        public static final int STATUS_PLAYING = 1;
    }

    private String id;
    private String title;
    private String thumbnail;
    /**
     * logo and adTagSource have setters but no getters in this class.
     */
    private String logo;
    private String streamingLink;
    private String slug;
    private String adTagSource;
    /**
     * Stays 0, not playing, until setStatus is called.
     */
    private int status = Status.STATUS_NOT_PLAYING;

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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStreamingLink() {
        return streamingLink;
    }

    public void setStreamingLink(String streamingLink) {
        this.streamingLink = streamingLink;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setAdTagSource(String adTagSource) {
        this.adTagSource = adTagSource;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
