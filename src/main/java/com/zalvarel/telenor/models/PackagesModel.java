/*
 * Holds one package with an int id, package text, a title, a price kept as a string and a selected
 * flag. id has a getter but no setter, and title has a setter but no getter.
 */
package com.zalvarel.telenor.models;

/**
 * A paywall package as the packages list gives it.
 */
public class PackagesModel {

    private int id;
    private String packages;
    private String title;
    private String price;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
