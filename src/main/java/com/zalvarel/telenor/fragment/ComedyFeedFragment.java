/*
 * Shows a paginated vertical feed of comedy videos, fetched page by page from the REST API, with
 * the raw JSON of each response cached in preferences. init wires the views, resets the static
 * Constants.OFFSET to 0 and requests the first page. Each successful response appends the parsed
 * items plus a footer row. FeedScrollListener asks for the next page by adding LIMIT to OFFSET
 * once the end of the list is in view and no request is in flight; it also stops and resumes the
 * shared ExoPlayer manager as the playing row leaves and re-enters view. onConfigChanged, called
 * by the host WelcomeActivity, locks scrolling and refresh in landscape and switches the playing
 * row into or out of full screen, while pull-to-refresh clears the list and starts again from
 * offset 0.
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

/**
 * The host activity must be a WelcomeActivity, because init casts getActivity to it in order to
 * register this fragment for configuration callbacks.
 */
public class ComedyFeedFragment extends Fragment implements WelcomeActivity.OnConfigurationChanged,
        SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView feed;
    private FeedScrollListener feedScrollListener;
    private RecyclerViewDataManager recyclerViewDataManager;
    private List<Video> vodListItems;
    private GenericFeedAdapter feedAdapter;
    private ProgressBar progressBar;
    /**
     * Set true when each request starts and false on success or failure; the scroll listener
     * checks it so that scrolling never starts a second page request while one is pending.
     */
    private boolean isBusyInApiCall = false;
    /**
     * True only after the scroll listener has stopped playback because the playing row left view,
     * so scrolling back resumes only playback that this listener itself stopped.
     */
    private boolean stopped = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in setRecyclerView during init; onConfigChanged and FeedScrollListener both
     * dereference it, so they rely on init having run first.
     */
    private CustomLayoutManager customLayoutManager;

    /**
     * Passed to the adapter and sent to PlayerActivity as the "feed" extra.
     */
    private final String FEED_TYPE = "Comedy";

    public ComedyFeedFragment(){}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Fires the view analytics event each time the hint turns true, not once per fragment
        // instance.
        if (isVisibleToUser) {

            ReportAppAnalytics.fireEvent("In line Video Streaming",
                    "Comedy", "View", null, null);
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
     * Creates the list before any request can answer, sets the layout manager before attaching the
     * scroll listener, and resets OFFSET because it is static and otherwise keeps whatever value
     * the last paging left.
     */
    private void init(View v){

        vodListItems = new ArrayList<>();

        if(v!=null){
            feed = v.findViewById(R.id.feed);
            progressBar = v.findViewById(R.id.progressBar);
            swipeRefresh = v.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);

            feedScrollListener = new FeedScrollListener();
            recyclerViewDataManager = new RecyclerViewDataManager();

            setRecyclerView(feed);
            feed.addOnScrollListener(feedScrollListener);
            Constants.OFFSET = 0;
            performNetworkOperation();

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) feed.setNestedScrollingEnabled(true);

        }

        // Registering here is what lets onConfigChanged receive orientation changes from the
        // activity.
        if(getActivity()!=null) ((WelcomeActivity)getActivity()).setOnConfigurationChanged(this);
    }

    private void performNetworkOperation(){

        isBusyInApiCall = true;
        String baseUrl = Constants.API_BASE_URL+"/video?feed=comedy&active=true";

        // The query ends with Constants.SKIP followed by the current OFFSET, so the value of
        // OFFSET at call time decides which page is fetched.
        RestClient restClient = new RestClient(getActivity(), (baseUrl + Constants.LIMIT_QUERY+Constants.LIMIT+Constants.SKIP+Constants.OFFSET), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {

                // The response can arrive after the fragment is detached; returning here keeps it
                // from touching views and preferences without a context.
                if (getActivity() == null) return;
                feed.setVisibility(View.VISIBLE);

                // Each page overwrites the cached JSON, so only the most recent response is kept.
                new GoonjPrefs(getActivity()).setCachedComedyJson(response);
                swipeRefresh.setRefreshing(false);

                progressBar.setVisibility(View.GONE);

                // An empty list means a first load or a refresh, so a new adapter is built;
                // otherwise the footer is taken off the end, the new page appended and the footer
                // re-added, which keeps it as the last row.
                if(vodListItems.size() == 0) {

                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    addFooter();
                    feedAdapter = new GenericFeedAdapter(getContext(), vodListItems, FEED_TYPE, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Video model) {
                            // Tapping an item opens PlayerActivity with the Video and the feed
                            // type as extras.
                            Intent i = new Intent(getContext(), PlayerActivity.class);
                            i.putExtra("vodItem", model);
                            i.putExtra("feed", FEED_TYPE);

                            if (getActivity() != null) getActivity().startActivity(i);
                        }
                    });
                    feed.setAdapter(feedAdapter);

                }else{

                    removeFooter();
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    addFooter();
                    feedAdapter.notifyDataSetChanged();
                }

                isBusyInApiCall = false;
            }

            @Override
            public void onFailed(int responseCode, String errorMessage) {
                // Hides the spinners and shows whatever was already loaded. Example with LIMIT 10:
                // a failure at OFFSET 20 resets it to 10, the next scroll to the end adds 10 and
                // requests 20 again, and Math.max keeps a failed first page at 0.
                feed.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Utility.log("Failed: " + errorMessage);
                // The failed page is asked for again at the next scroll to the end.
                Constants.OFFSET = Math.max(0, Constants.OFFSET - Constants.LIMIT);
                isBusyInApiCall = false;
            }
        });

        restClient.executeReq();
    }

    //true when the list is empty or its first child sits at the top of the recycler view
    private boolean listIsAtTop() {
        if(feed.getChildCount() == 0)
            return true;

        return feed.getChildAt(0).getTop() == 0;
    }

    /**
     * Landscape counts as full screen and every other orientation as not.
     */
    @Override
    public void onConfigChanged(Configuration configuration) {
        final boolean isFull;

        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isFull = true;

        }else{
            isFull = false;

        }

        // After 500 ms, landscape disables refresh, touch scrolling and the scroll listener, so
        // paging and play/stop checks stay off while full screen. Portrait turns them back on,
        // removing the listener before adding it so that it is never registered twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isFull){
                    swipeRefresh.setEnabled(false);
                    customLayoutManager.disableScroll();
                    feed.removeOnScrollListener(feedScrollListener);
                }else{
                    swipeRefresh.setEnabled(true);
                    customLayoutManager.enableScroll();
                    feed.removeOnScrollListener(feedScrollListener);
                    feed.addOnScrollListener(feedScrollListener);
                }
            }
        }, 500);

        // Runs right away, before the delayed toggle, when a video is playing. It targets the
        // playing row in full screen and the row above it otherwise. The offset is half the feed
        // height minus half the fragment view height: a 1000 px feed in a 1200 px view gives −100.
        if(feedAdapter!=null) if(feedAdapter.getCurrentlyPlayingIndex()!= -1){

            if(getView()!=null) {

                customLayoutManager.scrollToPositionWithOffset(isFull ?
                                feedAdapter.getCurrentlyPlayingIndex() :
                                (feedAdapter.getCurrentlyPlayingIndex() - 1),
                        feed.getHeight()/2 - getView().getHeight()/2);

                // The label is the playing video's source and title joined by an underscore.
                if(isFull){
                    ReportAppAnalytics.fireEvent("In line Video Streaming", "Comedy", "In line Fullscreen", vodListItems.get(feedAdapter.getCurrentlyPlayingIndex()).getSource()+"_"+vodListItems.get(feedAdapter.getCurrentlyPlayingIndex()).getTitle(), null);
                }

            }
        }

        // findViewByPosition returns null when the playing row is not laid out, so the adapter may
        // receive null here.
        if (ExoPlayerManagerForPlayerActivity.get(getContext()).isPlaying()){
            feedAdapter.setFullScreen(feed.getLayoutManager().findViewByPosition(feedAdapter.getCurrentlyPlayingIndex()), isFull);
        }
    }

    /**
     * Releases the player and empties the list so the success handler takes the new-adapter path,
     * and resets OFFSET so the feed restarts at the first page.
     */
    @Override
    public void onRefresh() {
        ExoPlayerManagerForPlayerActivity.get(getContext()).releasePlayer();
        swipeRefresh.setRefreshing(true);
        feed.setVisibility(View.GONE);
        vodListItems.clear();
        Constants.OFFSET = 0;
        performNetworkOperation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped on both pause and stop, so the shared player does not keep playing
        // once the fragment leaves the foreground.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    private void addFooter(){
        // Inserting at index size is the same as appending, so the footer always becomes the last
        // row.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter(){
        // Removal matches by equality with the object returned by getFooter, and is skipped when
        // no footer is present.
        if(vodListItems.contains(recyclerViewDataManager.getFooter())) vodListItems.remove(
                recyclerViewDataManager.getFooter()
        );
    }

    private class FeedScrollListener extends RecyclerView.OnScrollListener{

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // visibleChildCount is the number of attached children, so firstVisiblePosition +
            // visibleChildCount − 1 serves below as the last attached position.
            int visibleChildCount = customLayoutManager.getChildCount();
            int firstVisiblePosition = customLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = customLayoutManager.findLastVisibleItemPosition();
            int totalItems = customLayoutManager.getItemCount();

            // Pull-to-refresh works only while the first item is visible or the list is empty, so
            // a downward swipe mid-list scrolls instead of refreshing.
            if(firstVisiblePosition<=0){
                swipeRefresh.setEnabled(true);
            }else{
                swipeRefresh.setEnabled(false);
            }

            //Stop the video when the playing item is scrolled out of view
           if(feedAdapter!=null) if(feedAdapter.getCurrentlyPlayingIndex()!=-1){

               // Stops playback when the playing index falls outside that range: with first 5, 3
               // children and playing index 9, 5 + 2 = 7 < 9, so playback stops.
               if(firstVisiblePosition > feedAdapter.getCurrentlyPlayingIndex() || (((visibleChildCount - 1) + firstVisiblePosition) < feedAdapter.getCurrentlyPlayingIndex())){
                   stopped = true;
                   ExoPlayerManagerForPlayerActivity.get(getContext()).stop();
                   ExoPlayerManagerForPlayerActivity.get(getContext()).setSensorSwitch(false);
               }

           }

           // Resumes only when the playing row is again the first or last visible row and this
           // listener was the one that stopped it.
           if(feedAdapter!=null) if((firstVisiblePosition == feedAdapter.getCurrentlyPlayingIndex() || lastVisiblePosition == feedAdapter.getCurrentlyPlayingIndex()) && stopped){
               stopped = false;
               ExoPlayerManagerForPlayerActivity.get(getContext()).resume();
               ExoPlayerManagerForPlayerActivity.get(getContext()).setSensorSwitch(true);
           }

            // Example: first position 17 plus 3 children equals 20 items (footer included), so
            // OFFSET grows by LIMIT and the next page is requested. An empty list never triggers
            // this, and neither does a request still in flight.
            if(((firstVisiblePosition + visibleChildCount) == totalItems) && (totalItems != 0) && !isBusyInApiCall){
                Constants.OFFSET+= Constants.LIMIT;
                performNetworkOperation();

                //Analytical Event
                ReportAppAnalytics.fireEvent("In line Video Streaming", "Comedy", "Scroll Down", null, (long) Constants.OFFSET);
            }
        }
    }

    private void setRecyclerView(RecyclerView m_vRVFeedList){
        customLayoutManager = new CustomLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        m_vRVFeedList.setLayoutManager(customLayoutManager);
    }

    /**
     * A vertical LinearLayoutManager that can lock touch scrolling and that smooth-scrolls at a
     * fixed rate per inch.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        //Change this value to change RecyclerView scroll speed
        private static final float MILLISECONDS_PER_INCH = 50f;
        private Context mContext;
        /**
         * Toggled only by onConfigChanged: false in landscape, true in portrait.
         */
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
            // While this returns false, RecyclerView ignores vertical drags;
            // scrollToPositionWithOffset still repositions rows because it acts through layout.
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
                protected float calculateSpeedPerPixel
                (DisplayMetrics displayMetrics) {

                    // Returns milliseconds per pixel: at 480 dpi, 50 / 480 ≈ 0.104 ms, so a 1000
                    // px scroll takes about 104 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }

            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any exception from the base layout pass is printed and swallowed, so that pass is
            // abandoned instead of ending the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
