package com.zalvarel.telenor.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tile of the legacy feeds: a video, or a carousel of anchors or programs.
 */
public class VodListItem implements Serializable {

    private int tileType = VodModel.TileType.TILE_TYPE_THUMBNAIL;
    private String id;
    private String title;
    private String source;
    private String anchor;
    private String category;
    private String description;
    private String time;
    private String vodFile;
    private int duration;
    private ArrayList<String> topics = new ArrayList<>();
    private ArrayList<String> guests = new ArrayList<>();
    private ArrayList<Model> anchorsDataSource;
    private ArrayList<Model> programsDataSource;

    public int getTileType() {
        return tileType;
    }

    public void setTileType(int tileType) {
        this.tileType = tileType;
    }

    public void setAnchorsDataSource(ArrayList<Model> anchorsDataSource) {
        this.anchorsDataSource = anchorsDataSource;
    }

    public void setProgramsDataSource(ArrayList<Model> programsDataSource) {
        this.programsDataSource = programsDataSource;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    // The publish date
    public String getTime() {
        return time;
    }

    public String getVodFile() {
        return vodFile;
    }

    public int getDuration() {
        return duration;
    }

    public ArrayList<String> getTopics() {
        return topics;
    }

    public ArrayList<String> getGuests() {
        return guests;
    }
}
