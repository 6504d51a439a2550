/*
 * Shows the premium tab. It inflates a layout with a swipe-to-refresh feed list and an anchors
 * carousel that starts hidden, and attaches scroll and refresh listeners to them. On every resume
 * it asks Utility for the subscription status. View, visibility and scroll events go to
 * ReportEvent with the category name capitalised. offset, moreVideos and isBusyInApiCall hold the
 * paging state that the feed scroll listener reads, and vodListItems is the list that refresh and
 * the footer helpers work on.
 */
package com.zalvarel.telenor.refactor.screens.fragments.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.refactor.utils.Logger;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;
import com.zalvarel.telenor.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class GoonjPlusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{


    private SwipeRefreshLayout swipeRefresh;
    private TextView noItems;
    private ProgressBar progressBar;
    private RecyclerView feed, anchorsCarousel;
    private LinearLayoutManager customLayoutManager;
    private RecyclerViewDataManager recyclerViewDataManager;
    private GenericFeedAdapter feedAdapter;
    private List<Video> vodListItems;
    private CarouselScrollListener carouselScrollListener;
    private FeedScrollListener feedScrollListener;
    private GoonjPrefs prefs;
    /**
     * While true, reaching the end of the feed does not advance offset.
     */
    private boolean isBusyInApiCall = false;
    /**
     * Paging offset, raised by 15 each time the feed's last item is visible and reset to 0 by a
     * refresh.
     */
    private int offset = 0;
    /**
     * Public and static, so every instance shares one value that outside code can change; the feed
     * scroll listener calls substring(0, 1) on it without checking for empty.
     */
    public static String category=Constants.GOONJ_PLUS_CATEGORY;
    /**
     * While false, scrolling to the end of the feed no longer advances offset.
     */
    private boolean moreVideos=true;


    public static GoonjPlusFragment newInstance(Bundle bundle)
    {
        GoonjPlusFragment fragment = new GoonjPlusFragment();
        if (bundle != null)
        {
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.zalvarel.telenor.R.layout.fragment_goonj_plus, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // Sent each time the view is created, not only the first time the tab is shown.
        ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Premium_Tab_View");
    }

    @Override
    public void onResume() {
        super.onResume();
        checkStatus();

    }

    public void openPaymentScreen() {
        // With no attached activity this does nothing; the cast throws ClassCastException if the
        // host is not a WelcomeActivity.
        if (getActivity() != null)
            ((WelcomeActivity) getActivity()).openPaymentScreen(null, category, null);
    }

    private void init(View view) {
        // A new list is made on each view creation, so items and any footer from an earlier view
        // are dropped.
        vodListItems=new ArrayList<>();
        if (view != null) {
            prefs = new GoonjPrefs(getActivity());
            feed = view.findViewById(com.zalvarel.telenor.R.id.feed);
            noItems = view.findViewById(com.zalvarel.telenor.R.id.noItems);
            progressBar = view.findViewById(com.zalvarel.telenor.R.id.progressBar);
            swipeRefresh = view.findViewById(com.zalvarel.telenor.R.id.swipeRefresh);
            anchorsCarousel = view.findViewById(com.zalvarel.telenor.R.id.anchorsCarousel);
            swipeRefresh.setOnRefreshListener(this);
            feedScrollListener = new FeedScrollListener();
            carouselScrollListener = new CarouselScrollListener();
            recyclerViewDataManager = new RecyclerViewDataManager();

            setRecyclerView(feed);

            feed.addOnScrollListener(feedScrollListener);
            anchorsCarousel.addOnScrollListener(carouselScrollListener);
            // The carousel starts hidden, and its scroll listener adds nothing beyond the base
            // behaviour.
            anchorsCarousel.setVisibility(View.GONE);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The empty check keeps substring from throwing; for example, "sports" would be reported
        // as "Sports".
        if (isVisibleToUser && getActivity() != null && !category.equals("")) {
            ReportEvent.getInstance(getActivity()).categoryView(category.substring(0, 1).toUpperCase() + category.substring(1));
        }

    }

    @Override
    public void onRefresh() {

        // Until feedAdapter exists there is nothing to reload, so the swipe's spinner is cleared.
        if (swipeRefresh != null && feed != null && feedAdapter != null)
        {
            // Shows the spinner, empties the list and rewinds offset to 0 so paging restarts from
            // the beginning, and hides the feed list.
            swipeRefresh.setRefreshing(true);
            vodListItems.clear();
            offset = 0;
            feed.setVisibility(View.GONE);
        }
        else if (swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void addFooter() {
        // Adding at index size() appends the footer as the last item.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter() {
        // Removal works by equality, so it depends on getFooter returning an item equal to the one
        // added, and only the first match is removed.
        vodListItems.remove(recyclerViewDataManager.getFooter());
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        // A vertical, non-reversed layout; the feed scroll listener asks this manager for the last
        // visible position.
        customLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(customLayoutManager);
    }

    private class FeedScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int lastVisibleItemPosition = customLayoutManager.findLastVisibleItemPosition();
            // The last visible position is compared with the last index of vodListItems: with 15
            // items, position 14 visible, not busy and moreVideos true, offset goes from 0 to 15
            // and the scroll is reported.
            if (customLayoutManager.getItemCount() != 0 && lastVisibleItemPosition == vodListItems.size() - 1 && !isBusyInApiCall && moreVideos) {
                offset = offset + 15;
                ReportEvent.getInstance(getActivity()).scrollDown(offset, category.substring(0, 1).toUpperCase() + category.substring(1));
            }
        }
    }

    private class CarouselScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }


    private void checkStatus() {
        new Logger().printConsoleLog("Checking status...");
        Utility.getSubscriptionStatus(getActivity());
    }

}
