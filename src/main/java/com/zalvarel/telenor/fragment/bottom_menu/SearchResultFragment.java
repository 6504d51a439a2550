/*
 * Runs a paged search for the term passed in the fragment arguments and lists the resulting videos
 * in a RecyclerView that loads more as it is scrolled. Each request asks for 15 results starting
 * at offset; the first response builds the GenericFeedAdapter, and later ones are appended to the
 * same vodListItems list. A footer item is kept at the end of the list while more results may
 * come, and FeedScrollListener starts the next request once that last item is visible. The
 * isBusyInApiCall, moreVideos and offset fields are shared between the scroll listener and the
 * network callbacks and decide when a new page is requested. Tapping a video opens
 * VideoLandingScreenActivity with that video.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment {

    // widget variables;
    private RecyclerView feed;
    private TextView noItems;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private CustomLayoutManager customLayoutManager;

    // scroll listener
    private FeedScrollListener feedScrollListener;

    // data variables
    private List<Video> vodListItems;
    private GenericFeedAdapter feedAdapter;
    private RecyclerViewDataManager recyclerViewDataManager;
    /**
     * Set when a request starts and cleared in both callbacks, so scrolling cannot start a second
     * request while one is pending.
     */
    private boolean isBusyInApiCall = false;
    /**
     * Turned off once a page comes back empty; after that, scrolling never requests again.
     */
    private boolean moreVideos = true;
    /**
     * The skip value sent to the server, moved in steps of 15 to match the limit.
     */
    private int offset = 0;
    /**
     * Static, so one listener is shared by every instance; it must be set before the first page
     * arrives, because it fires only after that first page.
     */
    private static OnDataLoaded onDataLoaded;


    public static void setOnDataLoadedListener(OnDataLoaded d){
        onDataLoaded = d;
    }

    public SearchResultFragment() {
        // Required empty public constructor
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

    private void init(View view) {
        vodListItems = new ArrayList<>();

        if(view != null) {
            feed = (RecyclerView) view.findViewById(R.id.feed);
            noItems = (TextView) view.findViewById(R.id.noItems);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

            // scroll listener
            feedScrollListener = new FeedScrollListener();
            // recyclerview manager
            recyclerViewDataManager = new RecyclerViewDataManager();

            setRecyclerView(feed);
            feed.addOnScrollListener(feedScrollListener);


            // Pull-to-refresh is switched off; new pages come only from scrolling.
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(false);


            progressBar.setVisibility(View.GONE);
            feed.setVisibility(View.VISIBLE);

            performNetworkOperation();
        }
    }

    /*
   will hit server and fill recyclerview data set
    */
    private void performNetworkOperation(){
        isBusyInApiCall = true;
        String url = null;
        try {
            // Requires a "term" string argument, which is URL-encoded, so "news today" is sent as
            // "news+today"; with offset 30, the query asks for results 31 to 45.
            url = Constants.API_BASE_URL+"/search?term="+ URLEncoder.encode(getArguments().getString("term"), "utf-8")+"&limit=15&skip="+offset;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new RestClient(getActivity(), url, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                // An empty list means no page has loaded yet, so this branch builds the adapter;
                // later pages take the else branch and reuse it.
                if(vodListItems.size() == 0){
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    feedAdapter = new GenericFeedAdapter(getContext(), vodListItems, "search", new OnItemClickListener() {
                        @Override
                        public void onItemClick(Video currentVideo) {
                            Intent watchVideoIntent = new Intent(getContext(), VideoLandingScreenActivity.class);
                            watchVideoIntent.putExtra("videoObject", currentVideo);
                            watchVideoIntent.putExtra("feed", "search");
                            if(getActivity() != null){
                                getActivity().startActivity(watchVideoIntent);
                            }
                            ReportEvent.getInstance(getActivity()).searchResultsVideoClick();
                        }
                    });

                    if (vodListItems.size() == 0) {
                        noItems.setVisibility(View.VISIBLE);
                    } else {
                        noItems.setVisibility(View.GONE);
                        addFooter();
                        // The footer is appended before the adapter is attached, so the list
                        // already ends with it when first drawn.
                        feed.setAdapter(feedAdapter);
                        if(vodListItems.size() == 0){
                            moreVideos = false;
                            removeFooter();
                        }
                    }

                    if(onDataLoaded != null){
                        onDataLoaded.onLoaded();
                    }
                }
                else{
                    // The footer is taken off before the new page is appended and put back after,
                    // so it stays the last item, which the scroll listener relies on.
                    removeFooter();
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    addFooter();

                    feedAdapter.notifyDataSetChanged();
                    // The response is parsed again only to check whether this page was empty; if
                    // it was, loading stops and the footer is dropped for good.
                    if(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)).size() == 0){
                        moreVideos = false;
                        removeFooter();
                    }
                }

                isBusyInApiCall = false;
            }

            @Override
            public void onFailed(int errorCode, String error) {
                // A failure leaves moreVideos unchanged and takes the offset back to the failed
                // page, so scrolling to the end again retries it.
                feed.setVisibility(View.VISIBLE);
                // For example, a failed request at offset 30 takes it back to 15, and the next
                // scroll to the end asks for 30 again.
                if(offset > 0)
                    offset = offset-15;
                isBusyInApiCall = false;
            }
        }).executeReq();
    }


    // following two methods will add/remove the footer item
    private void addFooter(){
        // Inserting at index size appends, so the footer becomes the last item.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }
    private void removeFooter(){
        // Removal matches by equals against whatever getFooter returns, and the contains check
        // leaves the list untouched when no footer is present.
        if(vodListItems.contains(recyclerViewDataManager.getFooter())){
            vodListItems.remove(recyclerViewDataManager.getFooter());
        }
    }

    private void setRecyclerView(RecyclerView rv){
        customLayoutManager = new CustomLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        rv.setLayoutManager(customLayoutManager);
        rv.setNestedScrollingEnabled(false);
    }

    /*
    Scroll Listener to load more videos
     */

    private class FeedScrollListener extends RecyclerView.OnScrollListener{

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisiblePosition = customLayoutManager.findLastVisibleItemPosition();
            // Fires when the last list item, normally the footer, is visible and no request is
            // running. For example, a first page of 15 videos plus the footer gives 16 items, so
            // reaching position 15 moves offset to 15 and requests the next page.
            if(customLayoutManager.getItemCount() != 0 &&
                    lastVisiblePosition == vodListItems.size()-1 && !isBusyInApiCall && moreVideos){
                offset = offset+15;
                performNetworkOperation();
            }
        }
    }

    public class CustomLayoutManager extends LinearLayoutManager {

        private static final float MILLISECONDS_PER_INCH = 50f;
        private boolean isScrollEnabled = true;
        private Context mContext;

        CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            mContext = context;

        }

        /**
         * isScrollEnabled starts true and nothing here changes it, so vertical scrolling stays on.
         */
        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

                //This controls the direction in which smoothScroll looks
                //for your view
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates the direction lookup to the enclosing LinearLayoutManager, so the
                    // scroller heads toward the target along the layout's orientation.
                    return CustomLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }

                //This returns the milliseconds it takes to
                //scroll one pixel.
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Dividing the per-inch time by the screen density gives the time per pixel:
                    // at 480 dpi, 50 / 480 is about 0.104 ms, so a 1000-pixel scroll takes roughly
                    // 104 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Any exception from the standard layout pass is caught and printed, so a layout
                // failure leaves the list as it is instead of ending the app.
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public interface OnDataLoaded{
        void onLoaded();
    }
}
