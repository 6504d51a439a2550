/*
 * Holds an anchor entry on top of Model, adding a weightage and a host-or-guest marker as plain
 * strings.
 */
package com.zalvarel.telenor.models;

public class AnchorsModel extends Model {

    String weightage;
    String hostOrGuest;

    public static class HOST_OR_GUEST {
        /**
         * Values meant for setHostOrGuest, though the setter accepts any string.
         */
        public static  String GUEST = "guest", HOST = "host";
    }

    // The anchor's name as the videos give it, which the filter sends
    public String getFirstName() {
        return getTitle();
    }

    public String getWeightage() {
        return weightage;
    }

    public void setWeightage(String weightage) {
        this.weightage = weightage;
    }

    public String getHostOrGuest() {
        return hostOrGuest;
    }

    public void setHostOrGuest(String hostOrGuest) {
        this.hostOrGuest = hostOrGuest;
    }
}
