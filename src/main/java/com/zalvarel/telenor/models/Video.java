/*
 * Serves both as the Gson target for a server video and as a generic feed row. tileType says which
 * kind of row it is. Parsed videos keep the default thumbnail type, while rows made with the int
 * constructor carry no server data and may use tag or the anchor and program lists instead.
 */
package com.zalvarel.telenor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A feed tile: a video (as the server sends it), or a carousel, footer, search header or ad.
 */
public class Video implements Serializable {

    /**
     * These are plain ints with no range check, so setTileType takes any number. 5 means an ad
     * here but topics in VodModel.TileType, so the two sets must not be mixed.
     */
    public static class TileType {
        public static final int TILE_TYPE_THUMBNAIL = 0;
        public static final int TILE_TYPE_ANCHORS = 1;
        public static final int TILE_TYPE_FOOTER = 2;
        public static final int TILE_TYPE_PROGRAMS = 3;
        public static final int TILE_TYPE_SEARCH_RESULT_LAYOUT = 4;
        public static final int TILE_TYPE_AD = 5;
    }

    private int tileType = TileType.TILE_TYPE_THUMBNAIL;

    @SerializedName("_id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("category")
    private String category;

    @SerializedName("program")
    private String program;

    @SerializedName("anchor")
    private String anchor;

    /**
     * Kept as the raw string from publish_dtm; nothing here parses it.
     */
    @SerializedName("publish_dtm")
    private String publishDtm;

    @SerializedName("duration")
    private int duration;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("source")
    private String source;

    @SerializedName("description")
    private String description;

    /**
     * Null when the JSON has no topics key, so callers must check before iterating.
     */
    @SerializedName("topics")
    private String[] topics;

    @SerializedName("views")
    private int viewsCount;

    // 1: anchor header, 2: program header
    private int tag;

    private List<Anchor> anchorsList;
    private List<Program> programsList;

    /**
     * Gson uses this constructor, so the tileType initializer runs for parsed videos.
     */
    public Video() {
    }

    /**
     * For rows that are not videos, such as a footer or an ad; every other field keeps its
     * default.
     */
    public Video(int tileType) {
        this.tileType = tileType;
    }

    public int getTileType() {
        return tileType;
    }

    public void setTileType(int tileType) {
        this.tileType = tileType;
    }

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getPublishDtm() {
        return publishDtm;
    }

    public void setPublishDtm(String publishDtm) {
        this.publishDtm = publishDtm;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getTopics() {
        return topics;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public List<Anchor> getAnchorsList() {
        return anchorsList;
    }

    public void setAnchorsList(List<Anchor> anchorsList) {
        this.anchorsList = anchorsList;
    }

    public List<Program> getProgramsList() {
        return programsList;
    }

    public void setProgramsList(List<Program> programsList) {
        this.programsList = programsList;
    }
}
