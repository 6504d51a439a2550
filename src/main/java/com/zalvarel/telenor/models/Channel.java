/*
 * Holds a live channel as Gson fills it from JSON, plus a play status kept on the device. The
 * thumbnail and HLS getters turn the stored relative values into full URLs on every call, so the
 * fields themselves keep the server's raw values.
 */
package com.zalvarel.telenor.models;

import com.zalvarel.telenor.utility.Constants;
import com.google.gson.annotations.SerializedName;

/**
 * A live channel as /live lists it. The thumbnail is a file name and hls_link a path on the live
 * server, both made full URLs here.
 */
public class Channel {

    public static class Status {
        public static final int STATUS_NOT_PLAYING = 0;
        public static final int STATUS_PLAYING = 1;
    }

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("hls_link")
    private String hlsLink;

    @SerializedName("slug")
    private String slug;

    @SerializedName("ad_tag")
    private String adTagSource;

    @SerializedName("views")
    private int viewsCount;

    /**
     * Starts as not playing and changes only through setStatus, using the Status codes.
     */
    private int status = Status.STATUS_NOT_PLAYING;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return Constants.ThumbnailManager.getLiveThumbnail(thumbnail);
    }

    public String getHlsLink() {
        // Plain concatenation with no separator added, so the base and the stored path must join
        // as they stand. The base is read at call time, so a value set later by the config takes
        // effect.
        return Constants.LIVE_BASE_URL_TO_USE + hlsLink;
    }

    public String getSlug() {
        return slug;
    }

    public String getAdTagSource() {
        return adTagSource;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
