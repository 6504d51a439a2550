/*
 * Holds a topic entry on top of Model, adding a weightage and a slug as plain strings with getters
 * and setters.
 */
package com.zalvarel.telenor.models;

public class TopicModel extends Model {
    String weightage;
    String slug;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getWeightage() {
        return weightage;
    }

    public void setWeightage(String weightage) {
        this.weightage = weightage;
    }
}
