/*
 * Shows a paged, endlessly scrolling cricket video feed inside a WelcomeActivity, with inline
 * playback driven through ExoPlayerManagerForPlayerActivity. init wires the views, the custom
 * layout manager and the scroll listener, resets the static Constants.OFFSET and requests the
 * first page. Each successful response is parsed and appended ahead of a footer item; the
 * GenericFeedAdapter is created only when the list was empty. The scroll listener stops and
 * resumes the player as the playing row leaves and re-enters view, and advances OFFSET to fetch
 * the next page at the end of the list. Orientation callbacks from the activity lock or unlock
 * scrolling and toggle fullscreen for the playing row.
 */
package com.zalvarel.telenor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.PlayerActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.firebase_and_ga.ReportAppAnalytics;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;
import com.zalvarel.telenor.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class SportsFeedFragment extends Fragment implements WelcomeActivity.OnConfigurationChanged,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list handed to the adapter: parsed videos followed by one footer item. It is cleared
     * on refresh, so the next success rebuilds the adapter.
     */
    private List<Video> vodListItems;
    private RecyclerView feed;
    private GenericFeedAdapter feedAdapter;
    /**
     * Set when any request starts and cleared on success or failure; the scroll listener checks it
     * so it does not start another page while one is pending.
     */
    private boolean isBusyInApiCall = false;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerViewDataManager recyclerViewDataManager;
    private CustomLayoutManager customLayoutManager;
    private FeedScrollListener feedScrollListener;
    /**
     * Set only when the scroll listener stops playback because the playing row scrolled out of
     * view; only while it is set does the listener resume the player when that row is back at the
     * first or last visible position.
     */
    private boolean stopped = false;
    /**
     * Used as the analytics label, the adapter's feed type and the "feed" extra sent to
     * PlayerActivity.
     */
    private final String FEED_TYPE = "Cricket";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires a view event each time the visibility hint turns true, not on every resume.
        if (isVisibleToUser)
            ReportAppAnalytics.fireEvent("In line Video Streaming", FEED_TYPE, "View", null, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_feed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Every view lookup and the first request depend on a non-null view; the configuration
     * registration runs either way.
     */
    private void init(View view) {
        vodListItems = new ArrayList<>();
        if (view != null) {
            feed = view.findViewById(R.id.feed);
            progressBar = view.findViewById(R.id.progressBar);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);
            feedScrollListener = new FeedScrollListener();
            recyclerViewDataManager = new RecyclerViewDataManager();
            setRecyclerView(feed);
            feed.addOnScrollListener(feedScrollListener);
            // OFFSET is static, so it is reset here; a new view then always starts from the first
            // page, whatever value it held before.
            Constants.OFFSET = 0;
            performNetworkOperation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                feed.setNestedScrollingEnabled(true);
        }
        // The cast requires the host activity to be a WelcomeActivity; any other host throws
        // ClassCastException here.
        if (getActivity() != null)
            ((WelcomeActivity) (getActivity())).setOnConfigurationChanged(this);
    }

    /**
     * The page position comes only from the static OFFSET, so callers must set OFFSET before
     * calling; the URL joins the base feed path, the limit and OFFSET through the query constants.
     */
    private void performNetworkOperation() {
        isBusyInApiCall = true;
        String url = Constants.API_BASE_URL + "/video?feed=cricket&active=true";
        RestClient restClient = new RestClient(getActivity(), url + Constants.LIMIT_QUERY
                + Constants.LIMIT + Constants.SKIP + Constants.OFFSET, "GET",
                null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment has detached; returning early avoids
                // touching views and preferences without an activity.
                if (getActivity() == null) return;
                feed.setVisibility(View.VISIBLE);
                // Only the latest page's raw JSON is kept; each page overwrites the one before.
                new GoonjPrefs(getActivity()).setCachedCricketJson(response);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // An empty list means the first page after init or refresh, so the adapter and
                // click handler are built; otherwise the page is appended to the existing adapter.
                if (vodListItems.size() == 0) {
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    addFooter();
                    feedAdapter = new GenericFeedAdapter(getContext(), vodListItems, FEED_TYPE,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Video vodListItem) {
                                    Intent intent = new Intent(getContext(), PlayerActivity.class);
                                    intent.putExtra("vodItem", vodListItem);
                                    intent.putExtra("feed", FEED_TYPE);
                                    if (getActivity() != null)
                                        getActivity().startActivity(intent);
                                }
                            });
                    feed.setAdapter(feedAdapter);
                } else {
                    // The footer is taken out before appending and put back after, so it always
                    // stays the last item.
                    removeFooter();
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    addFooter();
                    feedAdapter.notifyDataSetChanged();
                }
                isBusyInApiCall = false;
            }

            @Override
            public void onFailed(int responseCode, String response) {
                // Views are restored just as on success, so a failed refresh does not leave the
                // feed hidden.
                feed.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Utility.log("Failed: " + response);
                // Clearing the busy flag and rolling OFFSET back on failure lets the next scroll
                // to the end try the same page again.
                Constants.OFFSET = Math.max(0, Constants.OFFSET - Constants.LIMIT);
                isBusyInApiCall = false;
            }
        });
        restClient.executeReq();
    }

    private boolean listIsAtTop() {
        return feed.getChildCount() == 0 || feed.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // Landscape is treated as fullscreen; any other orientation restores the normal feed.
        boolean shouldBeFullScreen = false;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            shouldBeFullScreen = true;
        final boolean isFull = shouldBeFullScreen;

        // Scroll locking, refresh enabling and listener changes run half a second after the
        // callback, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFull) {
                    swipeRefresh.setEnabled(false);
                    customLayoutManager.disableScroll();
                    // Removing the listener in fullscreen pauses paging and the stop and resume
                    // logic while landscape.
                    feed.removeOnScrollListener(feedScrollListener);
                } else {
                    swipeRefresh.setEnabled(true);
                    customLayoutManager.enableScroll();
                    // Removing before adding keeps the listener from being registered twice after
                    // repeated portrait callbacks.
                    feed.removeOnScrollListener(feedScrollListener);
                    feed.addOnScrollListener(feedScrollListener);
                }
            }
        }, 500);

        if (feedAdapter != null && feedAdapter.getCurrentlyPlayingIndex() != -1 && getView() != null) {

            // With the playing row at index 5, landscape scrolls to 5 and portrait to 4; the
            // offset is half the height difference between the feed and the fragment view.
            int scrollToIndex = shouldBeFullScreen ? feedAdapter.getCurrentlyPlayingIndex() :
                    feedAdapter.getCurrentlyPlayingIndex() - 1;
            int distanceToScroll = (feed.getHeight() / 2) - (getView().getHeight() / 2);
            customLayoutManager.scrollToPositionWithOffset(scrollToIndex, distanceToScroll);

            // The fullscreen event label joins the playing video's source and title with an
            // underscore.
            if (shouldBeFullScreen)
                ReportAppAnalytics.fireEvent("In line Video Streaming",
                        FEED_TYPE, "In line Fullscreen",
                        vodListItems.get(feedAdapter.getCurrentlyPlayingIndex()).getSource() +
                                "_" + vodListItems.get(feedAdapter.getCurrentlyPlayingIndex()).getTitle(), null);
        }

        // The playing row's view comes from the layout manager and can be null if that row is not
        // laid out.
        if (feedAdapter != null && ExoPlayerManagerForPlayerActivity.get(getContext()).isPlaying())
            feedAdapter.setFullScreen(feed.getLayoutManager().findViewByPosition(feedAdapter.getCurrentlyPlayingIndex()), shouldBeFullScreen);
    }

    @Override
    public void onRefresh() {
        // The player is released before the list is cleared, so no row keeps playing while the
        // feed reloads.
        ExoPlayerManagerForPlayerActivity.get(getContext()).releasePlayer();
        swipeRefresh.setRefreshing(true);
        feed.setVisibility(View.GONE);
        vodListItems.clear();
        // With the list empty and OFFSET at zero, the success path builds a fresh adapter from the
        // first page.
        Constants.OFFSET = 0;
        performNetworkOperation();
    }

    private void addFooter() {
        // Inserting at size() appends the footer at the end.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter() {
        // The footer is matched by equals, and remove(Object) takes out only the first match.
        if (vodListItems.contains(recyclerViewDataManager.getFooter()))
            vodListItems.remove(recyclerViewDataManager.getFooter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment pauses, including when PlayerActivity opens over
        // it.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        customLayoutManager = new CustomLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(customLayoutManager);
    }

    /**
     * A vertical linear layout manager whose scrolling can be switched off and whose smooth
     * scrolls move at a fixed, slower speed.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        /**
         * At a densityDpi of 320 each pixel takes 50/320, about 0.156 ms, so a 1000-pixel smooth
         * scroll takes about 156 ms.
         */
        private static final float MILLISECONDS_PER_INCH = 50f;
        private Context mContext;
        private boolean isScrollEnabled = true;

        CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            mContext = context;
        }

        void enableScroll() {
            isScrollEnabled = true;
        }

        void disableScroll() {
            isScrollEnabled = false;
        }

        @Override
        public boolean canScrollVertically() {
            // Returning false stops vertical scrolling, including touch drags, while in
            // fullscreen.
            return isScrollEnabled;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

                // This controls the direction in which smoothScroll looks
                // for your view
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CustomLayoutManager.this.computeScrollVectorForPosition
                            (targetPosition);
                }

                //This returns the milliseconds it takes to
                // scroll one pixel.
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Exceptions from the base layout pass are printed instead of propagating to the
            // caller.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every scroll to gate pull-to-refresh, pause or resume inline playback and trigger
     * paging.
     */
    private class FeedScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = customLayoutManager.getChildCount();
            int firstVisibleItem = customLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = customLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = customLayoutManager.getItemCount();

            // Pull-to-refresh is allowed only while the first item is visible or the list is empty,
            // so pulling down elsewhere in the list scrolls the feed.
            if (firstVisibleItem <= 0)
                swipeRefresh.setEnabled(true);
            else
                swipeRefresh.setEnabled(false);

            // Example: with the playing row at 3, a first visible item of 4 means it left above,
            // and first 0 with 3 children (0 + 2 < 3) means it is below; either case stops the
            // player and turns the sensor switch off.
            if (feedAdapter != null && feedAdapter.getCurrentlyPlayingIndex() != -1
                    && (firstVisibleItem > feedAdapter.getCurrentlyPlayingIndex()
                    || (firstVisibleItem + (visibleItemCount - 1) < feedAdapter.getCurrentlyPlayingIndex()))
                    ) {
                stopped = true;
                ExoPlayerManagerForPlayerActivity.get(getContext()).stop();
                ExoPlayerManagerForPlayerActivity.get(getContext()).setSensorSwitch(false);
            }

            // Resume happens only after this listener stopped playback, so a video the user
            // stopped is not restarted.
            if (feedAdapter != null && (firstVisibleItem == feedAdapter.getCurrentlyPlayingIndex()
                    || lastVisibleItem == feedAdapter.getCurrentlyPlayingIndex()) && stopped) {
                stopped = false;
                ExoPlayerManagerForPlayerActivity.get(getContext()).resume();
                ExoPlayerManagerForPlayerActivity.get(getContext()).setSensorSwitch(true);
            }
            // Example: first visible 18 with 2 children and 20 items gives 18 + 2 == 20, so the
            // last child is the footer; the next page is requested unless a request is pending.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 &&
                    !isBusyInApiCall) {
                // OFFSET is advanced before the request; onFailed moves it back by LIMIT, not
                // below zero.
                Constants.OFFSET += Constants.LIMIT;
                performNetworkOperation();
                // The event's value is the new OFFSET, so it shows how far down the feed the user
                // went.
                ReportAppAnalytics.fireEvent("In line Video Streaming", FEED_TYPE,
                        "Scroll Down", null, (long) Constants.OFFSET);
            }
        }
    }
}
