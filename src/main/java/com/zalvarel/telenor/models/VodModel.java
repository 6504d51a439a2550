/*
 * Only holds legacy tile-type codes; TILE_TYPE_TOPICS is 5, the value Video.TileType uses for ads.
 */
package com.zalvarel.telenor.models;

/**
 * Tile types of the legacy feeds.
 */
public class VodModel {

    public static class TileType {
        public static final int TILE_TYPE_THUMBNAIL = 0;
        public static final int TILE_TYPE_ANCHORS = 1;
        public static final int TILE_TYPE_TOPICS = 5;
        public static final int TILE_TYPE_PROGRAMS = 3;
    }
}
