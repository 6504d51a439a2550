/*
 * Describes one bottom-menu entry: a title, an icon array, the Fragment it shows and an active
 * flag that setActive can flip later.
 */
package com.zalvarel.telenor.models;

import androidx.fragment.app.Fragment;

public class BottomMenu {
    private Fragment fragment;
    private String title;
    private boolean isActive;
    /**
     * getIcons returns this same array, so any change a caller makes to it is also seen here.
     */
    private int[] icons;

    public BottomMenu(String title, int[] icons, Fragment fragment, boolean isActive) {
        this.title = title;
        this.icons = icons;
        this.fragment = fragment;
        this.isActive = isActive;
    }

    public String getTitle() {
        return title;
    }

    public int[] getIcons() {
        return icons;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
