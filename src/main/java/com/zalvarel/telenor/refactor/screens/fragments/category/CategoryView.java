/*
 * Contract between the category fragment and its view: the fragment drives loaders, empty-state
 * text, list binding and the paging scroll listener, and registers as a Listener to get item taps,
 * pull-to-refresh and end-of-list events.
 */
package com.zalvarel.telenor.refactor.screens.fragments.category;

import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface CategoryView extends ObservableView<CategoryView.Listener> {
    
    void showProgressIndication();

    void hideProgressIndication();

    void bindRecyclerView(List<Video> videos, String category);

    /**
     * Null until bindRecyclerView has run; the fragment checks this to bind only once.
     */
    GenericFeedAdapter getAdapter();

    void addOnScrollListener();

    void removeOnScrollListener();

    void hideNoContentTxt();

    void showNoContentTxt();

    void showLoadMoreLoader();

    void hideLoadMoreLoader();

    void notifyDataSetChanged();

    void stopRefreshIfRefreshing();

    interface Listener {
        void onItemSelected(Video videoSelected);

        void onRefresh();

        void onPageEnd();
    }
}
