/*
 * Shows a paged, filterable news video feed in a RecyclerView and plays video inline within it.
 * Topic and anchor filters from the local database become a query string that
 * performNetworkOperation appends to each request. Its success callback appends parsed items to
 * vodListItems, adds anchor and topic tiles on the first page, and keeps a footer item at the end
 * while more pages may exist. The scroll listener drives paging by advancing the shared
 * Constants.OFFSET, and stops or resumes the shared player as the playing row leaves or returns to
 * view. Orientation callbacks from the host activity toggle fullscreen for the playing row, while
 * refresh and filter dismissal reset the offset and reload from the first page.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.PlayerActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.firebase_and_ga.ReportAppAnalytics;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.models.VodModel;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.sqlite.LocalDatabase;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;
import com.zalvarel.telenor.utility.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment displays the news feed data
 * Implements OnConfigurationChanged interface for handling the orientation changes
 */

public class NewsFeedFragment extends Fragment implements WelcomeActivity.OnConfigurationChanged, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView feed;
    private GenericFeedAdapter feedAdapter;
    private ProgressBar progressBar;

    /**
     * Query-string part holding the URL-encoded topic and anchor filters; setPreferences rebuilds
     * it and every request appends it after an ampersand.
     */
    private String preferences;
    /**
     * Backing list handed to the adapter, so its indexes are adapter positions; besides feed
     * videos it can hold the anchors tile, the topics tile and the footer item.
     */
    private List<Video> vodListItems;
    private LocalDatabase database;
    private BottomSheetDialog bottomSheetDialog;
    private ImageView faButton;
    private SwipeRefreshLayout swipeRefresh;

    private RecyclerViewDataManager recyclerViewDataManager;
    private FeedScrollListener feedScrollListener;
    private CustomLayoutManager customLayoutManager;

    /**
     * isBusyInApiCall is set when a request starts and cleared in either callback, and blocks new
     * page loads meanwhile; stopped marks a playback that the scroll listener paused, so the
     * listener resumes only what it stopped itself.
     */
    private boolean isBusyInApiCall = false, stopped = false;

    private final String FEED_TYPE = "News";
    /**
     * Cleared when a page comes back empty, which halts scroll paging until a refresh or a filter
     * change sets it again.
     */
    private boolean moreVideos = true;


    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // Fires the view analytics event each time the fragment is reported visible, not only the
        // first time.
        if (isFragmentVisible_) {
            // we check that the fragment is becoming visible
            ReportAppAnalytics.fireEvent("In line Video Streaming", FEED_TYPE, "View", null, null);
        }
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
     * Each preference list is joined with commas and UTF-8 URL-encoded; if the second encode
     * throws, preferences keeps only the topics part, and if the first throws it keeps its earlier
     * value.
     */
    private void setPreferences() {
        try {
            preferences = "topics=" + URLEncoder.encode(database.getPrefSeparatedByCommas("topics"), "UTF-8");
            preferences += "&anchor=" + URLEncoder.encode(database.getPrefSeparatedByCommas("anchors"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: preferences must be built before the first request builds its URL, and the
     * layout manager must be set before the scroll listener asks it for positions.
     */
    private void init(View view) {
        vodListItems = new ArrayList<>();
        database = new LocalDatabase(getActivity());
        setPreferences();
        if (view != null) {
            feed = view.findViewById(R.id.feed);
            progressBar = view.findViewById(R.id.progressBar);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);
            feedScrollListener = new FeedScrollListener();
            recyclerViewDataManager = new RecyclerViewDataManager();
            setRecyclerView(feed);
            feed.addOnScrollListener(feedScrollListener);
            // OFFSET is a static value in Constants, so it is reset here to make the first request
            // start at the first page.
            Constants.OFFSET = 0;
            performNetworkOperation();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                feed.setNestedScrollingEnabled(true);
            }
            bottomSheetDialog = new BottomSheetDialog();

            // listen to dismiss of preferences

            bottomSheetDialog.setBottomSheetCallback(new BottomSheetDialog.BottomSheetCallback() {
                @Override
                public void onDismiss() {
                    // A filter change restarts paging from the first page and assumes more pages
                    // exist again.
                    Constants.OFFSET = 0;
                    moreVideos = true;

                    setPreferences();

                    // reporting log to firebase analytics

                    ArrayList<String> topics = database.getPrefSeparatedInArray("topics");
                    ArrayList<String> anchors = database.getPrefSeparatedInArray("anchors");

                    // Analytics: clearing every filter fires a single Clear event; otherwise one
                    // event fires for each selected topic and each selected anchor.
                    if (topics.size() == 0 && anchors.size() == 0) {
                        ReportAppAnalytics.fireEvent("Filter", "Filter", "Clear", null, null);

                    } else if (topics.size() != 0 && anchors.size() != 0) {
                        for (int x = 0; x < topics.size(); x++) {

                            // firing event for all applied filter

                            ReportAppAnalytics.fireEvent("Filter", "Filter", "Topic", topics.get(x), null);
                        }
                        for (int y = 0; y < anchors.size(); y++) {

                            // firing event for all applied filter

                            ReportAppAnalytics.fireEvent("Filter", "Filter", "Topic", anchors.get(y), null);
                        }
                    } else if (topics.size() != 0) {
                        for (int x = 0; x < topics.size(); x++) {

                            // firing event for all applied filter

                            ReportAppAnalytics.fireEvent("Filter", "Filter", "Topic", topics.get(x), null);
                        }
                    } else {
                        for (int y = 0; y < anchors.size(); y++) {

                            // firing event for all applied filter

                            ReportAppAnalytics.fireEvent("Filter", "Filter", "Topic", anchors.get(y), null);
                        }
                    }

                    // Emptying the list makes onSuccess take its first-page branch, which builds a
                    // new adapter and inserts the tiles again.
                    vodListItems.clear();
                    if (feedAdapter != null) feedAdapter.notifyDataSetChanged();
                    performNetworkOperation();
                }
            });
            if (getActivity() != null) {

                // The current shell has no filter button, so the filter sheet has no opener here.
                faButton = null;
                if (faButton != null) {
                    faButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() != null) {

                                // firing onboarding event before filter

                                if (new GoonjPrefs(getActivity()).isFirstTime()) {
                                    ReportAppAnalytics.fireEvent("Onboarding", "Onboarding", "Filter", null, null);
                                }
                            }

                            if (bottomSheetDialog != null) {
                                // The sheet is shown only when it is neither added nor visible, so
                                // repeated taps do not show a second instance.
                                if (getFragmentManager() != null && !bottomSheetDialog.isAdded() && !bottomSheetDialog.isVisible())
                                    bottomSheetDialog.show(getFragmentManager(), null);

                            }
                        }
                    });
                }
            }
        }

        // Registers for orientation callbacks; the cast requires the host activity to be a
        // WelcomeActivity, otherwise it throws ClassCastException.
        if (getActivity() != null)
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(this);

    }


    private void performNetworkOperation() {
        isBusyInApiCall = true;
        String endpoint = Constants.API_BASE_URL + "/video?feed=home";
        // The URL is the home feed path plus limit, skip set to the current OFFSET, and the
        // filters; for example, after two scroll loads with a limit of 10 the offset is 20 and the
        // first 20 items are skipped.
        new RestClient(getActivity(), endpoint + Constants.LIMIT_QUERY + Constants.LIMIT + Constants.SKIP + Constants.OFFSET + "&" + preferences, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment has left its activity; returning here
                // keeps the views and preferences untouched in that case.
                if (getActivity() == null) return;
                feed.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

                // Only the latest page's raw response is cached, overwriting any earlier page.
                new GoonjPrefs(getActivity()).setCachedNewsJson(result);

                // An empty list means this is a first page, reached from init, a refresh or a
                // filter reload.
                if (NewsFeedFragment.this.vodListItems.size() == 0) {
                    NewsFeedFragment.this.vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(result)));
                    Video anchors = new Video();
                    anchors.setTileType(VodModel.TileType.TILE_TYPE_ANCHORS);
                    anchors.setAnchorsList(new GoonjPrefs(getActivity()).getAnchors());
                    Video topics = new Video();
                    topics.setTileType(VodModel.TileType.TILE_TYPE_TOPICS);

                    // Tiles are added only when more than three items came back; anchors goes in
                    // at index 2 first, which shifts the rest, so with videos v0 to v5 the list
                    // becomes v0, v1, anchors, v2, v3, topics, v4, v5.
                    if (NewsFeedFragment.this.vodListItems.size() > 3) {
                        NewsFeedFragment.this.vodListItems.add(2, anchors);
                        NewsFeedFragment.this.vodListItems.add(5, topics);
                    }

                    feedAdapter = new GenericFeedAdapter(getContext(), NewsFeedFragment.this.vodListItems, FEED_TYPE, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Video item) {
                            Intent playerIntent = new Intent(getContext(), PlayerActivity.class);
                            playerIntent.putExtra("vodItem", item);
                            playerIntent.putExtra("feed", FEED_TYPE);
                            if (getActivity() != null) {
                                getActivity().startActivity(playerIntent);
                            }
                        }
                    });

                    addFooter();
                    NewsFeedFragment.this.feed.setAdapter(feedAdapter);
                    // The response is parsed a second time to test for an empty page; an empty
                    // first page turns paging off and removes the footer added just above.
                    if (recyclerViewDataManager.processDataSet(JSONParser.getFeed(result)).size() == 0) {
                        moreVideos = false;
                        removeFooter();
                    }
                } else {
                    // The footer is removed before the new items are appended and added back
                    // afterwards, so it stays the last item.
                    removeFooter();
                    NewsFeedFragment.this.vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(result)));
                    addFooter();
                    NewsFeedFragment.this.feedAdapter.notifyDataSetChanged();
                    if (recyclerViewDataManager.processDataSet(JSONParser.getFeed(result)).size() == 0) {
                        moreVideos = false;
                        removeFooter();
                    }
                }
                isBusyInApiCall = false;
            }

            @Override
            public void onFailed(int code, String response) {
                feed.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Utility.log("Failed: " + response);
                // The failed page is asked for again at the next scroll to the end.
                Constants.OFFSET = Math.max(0, Constants.OFFSET - Constants.LIMIT);
                isBusyInApiCall = false;
            }
        }).executeReq();
    }

    private boolean listIsAtTop() {
        // True when nothing is laid out or the first child sits flush with the list's top edge.
        return feed.getChildCount() == 0 || feed.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onConfigChanged(final Configuration newConfig) {

        boolean isFullscreenMode;

        // Landscape is treated as fullscreen for the playing video.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            isFullscreenMode = true;
        else
            isFullscreenMode = false;

        // Acts only while a row is playing and the view exists; scrolling the playing row to the
        // top first lets findViewByPosition return its view for the fullscreen switch.
        if (feedAdapter != null && feedAdapter.getCurrentlyPlayingIndex() != -1 && getView() != null) {
            customLayoutManager.scrollToPositionWithOffset(feedAdapter.getCurrentlyPlayingIndex(), 0);
            feedAdapter.setFullScreen(feed.getLayoutManager().findViewByPosition(feedAdapter.getCurrentlyPlayingIndex()), isFullscreenMode);

            if (isFullscreenMode) {

                // firing InLine Fullscreen event if particular video is in full screen

                ReportAppAnalytics.fireEvent("In line Video Streaming", FEED_TYPE, "In line Fullscreen", vodListItems.get(feedAdapter.getCurrentlyPlayingIndex()).getSource() + "_" + vodListItems.get(feedAdapter.getCurrentlyPlayingIndex()).getTitle(), null);
            }
        }

        final boolean isFull = isFullscreenMode;

        // Scrolling and pull-to-refresh are locked in landscape and unlocked otherwise, applied
        // 500 ms after the change rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFull) {
                    swipeRefresh.setEnabled(false);
                    customLayoutManager.disableScroll();
                } else {
                    swipeRefresh.setEnabled(true);
                    customLayoutManager.enableScroll();
                }
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        // The shared player is released because the rows it plays in are cleared and rebuilt; the
        // list stays hidden until either callback shows it again.
        ExoPlayerManagerForPlayerActivity.get(getContext()).releasePlayer();
        swipeRefresh.setRefreshing(true);
        feed.setVisibility(View.GONE);
        vodListItems.clear();
        Constants.OFFSET = 0;
        moreVideos = true;
        performNetworkOperation();
    }

    private void addFooter() {
        // Appends the footer from the data manager at the end of the list.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter() {
        // Removes by equality with getFooter's result; the contains check makes it a no-op when no
        // footer is present.
        if (vodListItems.contains(recyclerViewDataManager.getFooter()))
            vodListItems.remove(recyclerViewDataManager.getFooter());
    }

    /**
     * Vertical linear layout manager with a switch for vertical scrolling and a slower fixed speed
     * for smooth scrolls.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        private boolean isScrollEnabled = true;
        private Context mContext;
        private static final float MILLISECONDS_PER_INCH = 50f;

        CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            mContext = context;
        }

        void enableScroll() {
            this.isScrollEnabled = true;
        }

        void disableScroll() {
            this.isScrollEnabled = false;
        }

        @Override
        public boolean canScrollVertically() {
            // While disabled, RecyclerView sees the list as not vertically scrollable, so touch
            // drags do not move it.
            return isScrollEnabled;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Fifty milliseconds per inch divided by the screen density gives milliseconds
                    // per pixel; at 480 dpi that is about 0.104 ms per pixel, so 1000 pixels take
                    // about 104 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;

                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An exception during layout is caught and printed rather than crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setRecyclerView(final RecyclerView feed) {
        customLayoutManager = new CustomLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        feed.setLayoutManager(customLayoutManager);
    }

    /**
     * Handles pull-to-refresh enabling, pausing and resuming inline playback by visibility, and
     * loading the next page at the list's end.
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

            // Pull-to-refresh is only allowed while the first item is visible or the list is
            // empty, so it does not fight with scrolling back up the list.
            if (firstVisibleItem <= 0) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setEnabled(false);
            }

            // The playing row counts as out of view when it is above the first visible position or
            // past first plus child count minus one; with first at 4 and three children visible,
            // rows 4 to 6 show, so a playing index of 7 stops playback.
            if (feedAdapter != null && feedAdapter.getCurrentlyPlayingIndex() != -1 &&
                    (firstVisibleItem > feedAdapter.getCurrentlyPlayingIndex() ||
                            (visibleItemCount - 1 + firstVisibleItem < feedAdapter.getCurrentlyPlayingIndex()))) {
                stopped = true;
                ExoPlayerManagerForPlayerActivity.get(getContext()).stop();
                ExoPlayerManagerForPlayerActivity.get(getContext()).setSensorSwitch(false);
            }

            // Playback resumes only when the playing row is the first or last visible one and this
            // listener was the one that stopped it.
            if (feedAdapter != null && (firstVisibleItem == feedAdapter.getCurrentlyPlayingIndex() || lastVisibleItem == feedAdapter.getCurrentlyPlayingIndex())) {
                if (stopped) {
                    stopped = false;
                    ExoPlayerManagerForPlayerActivity.get(getContext()).resume();
                    ExoPlayerManagerForPlayerActivity.get(getContext()).setSensorSwitch(true);
                }
            }

            // The end is reached when first plus visible count equals the total, for example 17 +
            // 3 = 20; the total includes the tiles and the footer item.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                if (!isBusyInApiCall) {
                    if (moreVideos) {
                        // The offset advances one page before the request so the URL asks for the
                        // next items; onFailed takes the step back if the request fails.
                        Constants.OFFSET = Constants.OFFSET + Constants.LIMIT;
                        performNetworkOperation();
                        // The event's value is the new offset.
                        ReportAppAnalytics.fireEvent("In line Video Streaming", FEED_TYPE, "Scroll Down", null, (long) Constants.OFFSET);
                    }
                }
            }
        }
    }
}
