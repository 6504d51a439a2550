/*
 * Shows a paged feed of Video tiles for the category passed under the "category" argument, loading
 * pages from the REST API by limit and skip offset. On the first page an anchors or programs tile
 * may be put at the top, and a footer entry is kept at the end while more pages may follow.
 * Scrolling to the last entry asks for the next page, and a swipe refresh empties the list, resets
 * the offset and reloads. The network callbacks and the scroll listener share vodListItems,
 * offset, requests, isBusyInApiCall and moreVideos, all touched from the main thread. Tapping a
 * tile opens VideoLandingScreenActivity with up to ten thumbnail tiles from the feed.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Model;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.models.VodModel;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView feed;
    private TextView noItems;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The list the adapter is built on; the first-page branch runs whenever it is empty.
     */
    private List<Video> vodListItems;
    /**
     * Set when a request starts and cleared when its answer, success or failure, has been handled;
     * the scroll listener checks it.
     */
    private boolean isBusyInApiCall = false;
    /**
     * Counts requests made; each callback compares its own number with this to tell whether it is
     * still the latest.
     */
    private int requests = 0;
    private String category = "";
    private GenericFeedAdapter feedAdapter;
    private MyLayoutManager customLayoutManager;
    /**
     * Skip count sent to the API: raised by Constants.LIMIT per scroll page, reset to 0 on
     * refresh, stepped back when a page fails.
     */
    private int offset = 0;
    private DBHelper dbHelper;
    private RecyclerView anchorsCarousel;
    private GoonjPrefs prefs;

    private final String PAKISTAN_CATEGORY = "pakistan";
    private final String PROGRAMS_CATEGORY = "programs";
    private final String MY_FEED_CATEGORY = "myfeed";
    private RecyclerViewDataManager recyclerViewDataManager;
    /**
     * Only ever set to false here, so once a page brings no items the scroll listener asks for no
     * more pages for the life of this fragment instance.
     */
    private boolean moreVideos = true;
    private int autoPlayIndex = -1;
    public int currentPlayingIndex = -1;
    private FeedScrollListener feedScrollListener;
    private CarouselScrollListener carouselScrollListener;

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

    private void init(View root) {
        vodListItems = new ArrayList<>();

        if (root != null) {
            dbHelper = new DBHelper(getActivity());
            prefs = new GoonjPrefs(getActivity());
            // "pakistan" is used only when no arguments were set at all.
            category = getArguments() != null ? getArguments().getString("category") : PAKISTAN_CATEGORY;

            feed = root.findViewById(R.id.feed);
            noItems = root.findViewById(R.id.noItems);
            progressBar = root.findViewById(R.id.progressBar);
            swipeRefresh = root.findViewById(R.id.swipeRefresh);
            anchorsCarousel = root.findViewById(R.id.anchorsCarousel);

            swipeRefresh.setOnRefreshListener(this);
            feedScrollListener = new FeedScrollListener();
            carouselScrollListener = new CarouselScrollListener();
            recyclerViewDataManager = new RecyclerViewDataManager();
            setRecyclerView(feed);
            feed.addOnScrollListener(feedScrollListener);
            anchorsCarousel.addOnScrollListener(carouselScrollListener);
            // The carousel stays hidden; its scroll listener is still attached.
            anchorsCarousel.setVisibility(View.GONE);
            // The first page, at offset 0, is asked for as soon as the view exists.
            performNetworkOperation();

        }
    }

    // reports a category view whenever this tab becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // The empty-string check keeps substring from throwing; e.g. "programs" is reported as
            // "Programs".
            if (getActivity() != null && !category.equals("")) {
                ReportEvent.getInstance(getActivity()).categoryView(category.substring(0, 1).toUpperCase() + category.substring(1));
            }
        }
    }

    /**
     * Loads one page of the feed at the current offset; the busy flag stops the scroll listener
     * from firing a second request meanwhile. Only the latest request's answer is used, so a page
     * still loading when a refresh starts is dropped.
     */
    private void performNetworkOperation() {
        isBusyInApiCall = true;
        // E.g. page two is sent as request 2, then a refresh sends request 3; when request 2
        // answers, 2 != 3 and it is ignored.
        final int request = ++requests;
        String url = Constants.API_BASE_URL + "/video";
        if (category.equals(MY_FEED_CATEGORY)) {
            // With nothing followed, the plain video URL ending in "?" is used with no category;
            // otherwise the my-feed endpoint is followed by the comma-separated list from
            // dbHelper.
            url = dbHelper.getUserFollowingCommaSeparatedString().isEmpty() ? url + "?" : Constants.API_BASE_URL + Constants.EndPoints.GET_MY_FEED + dbHelper.getUserFollowingCommaSeparatedString();
        } else {
            url += "?category=" + category;
        }
        // Limit and skip are appended to every URL, with offset as the skip value.
        RestClient client = new RestClient(getActivity(), url + Constants.LIMIT_QUERY + Constants.LIMIT + Constants.SKIP + offset, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                // An answer that lands after the page is gone is dropped too.
                if (request != requests || getActivity() == null)
                    return;
                swipeRefresh.setRefreshing(false);
                feed.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // An empty list means a first load or a refresh, so the adapter and the top tile
                // are built anew; otherwise the page is appended.
                if (vodListItems.size() == 0) {

                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));

                    if (category.equals(MY_FEED_CATEGORY)) {
                        // Both lists from dbHelper are joined into one, followed by an ADD_ANCHOR
                        // entry that always comes last.
                        ArrayList<Model> anchorsListForFeed = dbHelper.getUserFollowingByAnchorTopicProgram(1);
                        ArrayList<Model> topicsListForFeed = dbHelper.getUserFollowingByAnchorTopicProgram(0);
                        anchorsListForFeed.addAll(topicsListForFeed);
                        Model model = new Model();
                        model.setId("ADD_ANCHOR");

                        // Size is checked before the ADD_ANCHOR entry is added, so "Follow More"
                        // appears only when something is followed.
                        model.setTitle(anchorsListForFeed.size() > 0 ? "Follow More" : "Follow");
                        anchorsListForFeed.add(model);
                        if (anchorsListForFeed.size() > 0) {
                            Video vodListItem = new Video();
                            vodListItem.setTileType(VodModel.TileType.TILE_TYPE_ANCHORS);
                            vodListItem.setAnchorsList(toAnchors(anchorsListForFeed));
                            // Index 0 puts the tile above the first page of videos.
                            vodListItems.add(0, vodListItem);
                        }
                    } else if (category.equals(PAKISTAN_CATEGORY)) {
                        List<Anchor> anchorsListForFeed = prefs.getAnchors();
                        // Prefs may hold no anchor list; then no anchors tile is added.
                        if (anchorsListForFeed == null)
                            anchorsListForFeed = new ArrayList<>();
                        // Shuffled in place so each load shows the anchors in a different order.
                        Collections.shuffle(anchorsListForFeed);
                        if (anchorsListForFeed.size() > 0) {
                            Video vodListItem = new Video();
                            vodListItem.setTileType(VodModel.TileType.TILE_TYPE_ANCHORS);
                            vodListItem.setAnchorsList(anchorsListForFeed);
                            vodListItems.add(0, vodListItem);
                        }
                    } else if (category.equals(PROGRAMS_CATEGORY)) {
                        List<Program> programsListForFeed = prefs.getPrograms();
                        if (programsListForFeed == null)
                            programsListForFeed = new ArrayList<>();
                        Collections.shuffle(programsListForFeed);
                        if (programsListForFeed.size() > 0) {
                            Video vodListItem = new Video();
                            vodListItem.setTileType(VodModel.TileType.TILE_TYPE_PROGRAMS);
                            vodListItem.setProgramsList(programsListForFeed);
                            vodListItems.add(0, vodListItem);
                        }
                    }

                    // The adapter is given vodListItems itself, so later appends show after
                    // notifyDataSetChanged.
                    feedAdapter = new GenericFeedAdapter(getContext(), vodListItems, category, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Video vodItem) {
                            // Rebuilt on each tap: the first ten TILE_TYPE_THUMBNAIL entries in
                            // feed order, skipping the anchors, programs and any other tiles.
                            Constants.CATEGORY_LIST = new ArrayList<>();
                            for (Video item : vodListItems) {

                                if (item.getTileType() == VodModel.TileType.TILE_TYPE_THUMBNAIL) {
                                    if (Constants.CATEGORY_LIST.size() < 10)
                                        Constants.CATEGORY_LIST.add(item);
                                }

                            }
                            Intent intent = new Intent(getContext(), VideoLandingScreenActivity.class);
                            intent.putExtra(VideoLandingScreenActivity.ARGS_VIDEO, vodItem);
                            intent.putExtra(VideoLandingScreenActivity.ARGS_FEED_LIST, (Serializable) Constants.CATEGORY_LIST);
                            // The category goes under both "feed" and "tabName".
                            intent.putExtra("feed", category);
                            intent.putExtra("tabName", category);
                            if (getActivity() != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    });

                    // With no items the empty label is shown and no adapter is attached.
                    if (vodListItems.size() == 0) {
                        noItems.setVisibility(View.VISIBLE);
                    } else {
                        noItems.setVisibility(View.GONE);
                        // The footer is appended before the adapter is attached, so the first
                        // layout already has it at the end.
                        addFooter();
                        feed.setAdapter(feedAdapter);
                        if (vodListItems.size() == 0) {
                            moreVideos = false;
                            removeFooter();
                        }
                    }
                } else {
                    // The footer is taken off before the new page is appended and added back
                    // after, so it stays the last entry.
                    removeFooter();

                    List<Video> tempList = new ArrayList<>();
                    tempList.clear();
                    tempList.addAll(vodListItems);
                    tempList.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    vodListItems.clear();
                    vodListItems.addAll(tempList);

                    addFooter(); // gonna add a footer here

                    feedAdapter.notifyDataSetChanged();

                    // The response is parsed and processed again; a page that yields no items
                    // stops paging and drops the footer.
                    if (recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)).size() == 0) {
                        moreVideos = false;
                        removeFooter();
                    }
                }
                // A stale answer returns before reaching this, so the flag stays owned by the
                // newer request still in flight.
                isBusyInApiCall = false;
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (request != requests)
                    return;
                // Failures show the feed again and stop the refresh spinner even when nothing was
                // loaded.
                feed.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // The offset goes back to the failed page, so the next scroll asks for it again.
                if (offset > 0)
                    offset -= Constants.LIMIT;
                isBusyInApiCall = false;
            }
        });
        client.executeReq();
    }

    @Override
    public void onRefresh() {
        // Does nothing until the first page has built the adapter, so a swipe before that answer
        // is ignored.
        if (swipeRefresh != null) {
            if (feed != null && feedAdapter != null) {
                swipeRefresh.setRefreshing(true);
                // Emptying the list sends the next answer down the first-page branch, which
                // rebuilds the adapter and the top tile.
                vodListItems.clear();
                offset = 0;
                feed.setVisibility(View.GONE);
                performNetworkOperation();
            }
        }
    }

    private void addFooter() {
        // Adding at index size() appends at the end.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter() {
        // List.remove(Object) drops the first element equal to the footer and leaves the list as
        // is when none matches.
        vodListItems.remove(recyclerViewDataManager.getFooter());
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        customLayoutManager = new MyLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(customLayoutManager);
    }


    /**
     * Turns off predictive item animations and catches any exception thrown while laying out
     * children, printing it instead of letting it escape.
     */
    public static class MyLayoutManager extends LinearLayoutManager {

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }
    }

    private class FeedScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

                // The last index of vodListItems is the footer while one is present, so reaching
                // it asks for the next page.
                final int lastVisiblePosition = customLayoutManager.findLastVisibleItemPosition();
                if (customLayoutManager.getItemCount() != 0) {
                    // E.g. with 20 videos and a footer, 21 entries: last visible position 20
                    // equals 21 - 1 and, if idle with more to come, the next page is asked for.
                    if (lastVisiblePosition == vodListItems.size() - 1 && !isBusyInApiCall && moreVideos) {
                        // The offset is raised before the request, e.g. from 0 to Constants.LIMIT
                        // for the second page.
                        offset = offset += Constants.LIMIT;
                        ReportEvent.getInstance(getActivity()).scrollDown(offset, category.substring(0, 1).toUpperCase() + category.substring(1));
                        performNetworkOperation();
                    }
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

            // Only a rightward scroll (dx > 0) counts; the event is sent once, then the listener
            // removes itself for the life of this view.
            if(dx > 0) {
                if (category.equals(PAKISTAN_CATEGORY)) {
                    ReportEvent.getInstance(getActivity()).carouselScroll("Pakistan_Anchor_Carousel");
                } else if (category.equals(MY_FEED_CATEGORY)) {
                    ReportEvent.getInstance(getActivity()).carouselScroll("My_Feed_Anchor_Carousel");
                } else if (category.equals(PROGRAMS_CATEGORY)) {
                    ReportEvent.getInstance(getActivity()).carouselScroll("Program_Carousel");
                }
                anchorsCarousel.removeOnScrollListener(carouselScrollListener);
            }

        }
    }

    // The feed's anchors tile shows Anchors: each followed name, and the follow tile, becomes one.
    private static List<Anchor> toAnchors(List<Model> models) {
        List<Anchor> anchors = new ArrayList<>();
        for (Model model : models) {
            Anchor anchor = new Anchor(model.getTitle());
            anchor.setId(model.getId());
            anchors.add(anchor);
        }
        return anchors;
    }
}
