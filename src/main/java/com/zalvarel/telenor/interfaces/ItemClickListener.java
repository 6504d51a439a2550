/*
 * Callback contract for an item being selected and deselected.
 */
package com.zalvarel.telenor.interfaces;

public interface ItemClickListener {
    void onItemSelected();
    void onItemDeSelected();
}
