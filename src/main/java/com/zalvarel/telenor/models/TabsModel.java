/*
 * Immutable, serializable tab description made of a tab name, a carousel string and a category
 * string. The constructor takes them in the order tab name, carousel, category, which differs from
 * the field order, so callers must match that order.
 */
package com.zalvarel.telenor.models;

import java.io.Serializable;

public class TabsModel implements Serializable {

    private final String category;
    private final String tabName;
    private final String carousel;

    public TabsModel(String tabName, String carousel, String category) {
        this.tabName = tabName;
        this.carousel = carousel;
        this.category = category;
    }

    public String getTabName() {
        return tabName;
    }

    public String getCategory() {
        return category;
    }

    public String getCarousel() {
        return carousel;
    }

}
