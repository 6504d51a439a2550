/*
 * Search screen view contract: it shows result videos and reports back presses, item clicks and
 * entered terms to its registered listeners.
 */
package com.zalvarel.telenor.refactor.screens.fragments.search;

import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface Search extends ObservableView<Search.Listener> {

    void onBindSearchResults(List<Video> list);

    interface Listener {
        void onBackPressed();

        void onItemClicked(Video video);

        void onSearch(String term);
    }
}
