/*
 * Shows one tab's video feed: it reads the tab from its arguments, asks a video-list use case for
 * pages of videos at a growing offset, and binds the results to a CategoryView with paging and
 * pull-to-refresh. Results arrive through onVideosSuccess or onVideosFailed, and both lead to
 * bindAdapter, which binds the list once, clears the loaders and re-arms the end-of-list scroll
 * listener. Depending on the tab's carousel, a tile of anchors, programs or followed anchors is
 * prepended once per load, and a my-feed tab mixes in top stories fetched from the API. Listeners
 * are registered in onStart and dropped in onStop.
 */
package com.zalvarel.telenor.refactor.screens.fragments.category;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.zalvarel.telenor.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CategoryFragment extends BaseFragment implements CategoryView.Listener, FetchVideosListUseCase.Listener {

    /**
     * Bundle key for the TabsModel to show; the tab must be supplied, since makeNetworkRequest
     * reads it without a null check.
     */
    public static final String ARGS_TAB = "tab";

    /**
     * Matched against the tab's carousel (anchor, programs, myfeed) or category (premium);
     * topstories is the category fetched to mix into my feed.
     */
    public static final String CATEGORY_ANCHOR = "anchor";
    public static final String CATEGORY_PROGRAMS = "programs";
    public static final String CATEGORY_PREMIUM = "premium";
    public static final String CATEGORY_MYFEED = "myfeed";
    public static final String CATEGORY_TOP_STORIES = "topstories";
    /**
     * Id given to the follow button that addFollowIcon appends to the anchors list.
     */
    public static final String HARDCODED_ANCHOR_ID = "ADD_ANCHOR";

    private CategoryView mCatView;
    private TabsModel mCurrentTab;
    private ScreenNavigator mScreenNav;
    /**
     * Processed list given to the adapter; it accumulates every page and is only cleared in place,
     * so the bound adapter keeps the same list.
     */
    private List<Video> mVideos;
    /**
     * Latest page only, unprocessed and capped at LIMIT; passed to the details screen and stored
     * as the premium videos.
     */
    private List<Video> mRawVideos;
    private RecyclerViewDataManager mDataManager;
    /**
     * Set once the carousel step has run so later pages add no second tile; reset by init and
     * onRefresh.
     */
    private Boolean mCarouselAdded;
    private FetchVideosListUseCase mUseCase;
    /**
     * Offset for the next page; advances by the size of each non-empty result and resets to 0 on
     * refresh.
     */
    private Integer mSkip = 0;

    public static CategoryFragment newInstance(Bundle args)
    {
        CategoryFragment fragment = new CategoryFragment();
        if(args != null)
        {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mCatView = this.getCompositionRoot().getViewFactory().getCategoryViewImpl(container);
        mScreenNav = getCompositionRoot().getScreensNavigator();
        mUseCase = this.getCompositionRoot().getVideoListUseCase();
        mDataManager = new RecyclerViewDataManager();

        return mCatView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    /**
     * Resets the list and paging state before the first request; the progress indicator stays
     * until bindAdapter hides it. The category-view event is sent only for a named tab whose
     * category is not premium.
     */
    private void init() {
        mVideos = new ArrayList<>();
        mRawVideos = new ArrayList<>();
        mCarouselAdded = false;
        mSkip = 0;

        if(getArguments() != null)
        {
            if(getArguments().containsKey(ARGS_TAB))
            {
                mCurrentTab = (TabsModel) getArguments().get(ARGS_TAB);
            }
        }
        if(mCurrentTab != null && mCurrentTab.getTabName() != null && !mCurrentTab.getTabName().isEmpty() && !mCurrentTab.getCategory().equals(CATEGORY_PREMIUM)) {
            ReportEvent.getInstance(getActivity()).categoryView(mCurrentTab.getTabName());
        }
        mCatView.showProgressIndication();

        makeNetworkRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
        mCatView.registerListener(this);
        mUseCase.registerListener(this);
    }

    /**
     * A myfeed carousel reads through a DBHelper with a fixed page size of 25; every other tab
     * uses the view's LIMIT. Both start at offset mSkip.
     */
    private void makeNetworkRequest()
    {
        if(mCurrentTab.getCarousel() != null && mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_MYFEED)) {
            mUseCase.fetchVideosAndNotify(new DBHelper(getContext()), mCurrentTab.getCategory(), 25, mSkip);
        }
        else
            mUseCase.fetchVideosAndNotify(mCurrentTab.getCategory(), mCatView.getConfigurations().LIMIT, mSkip);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCatView.unregisterListener(this);
        mUseCase.unregisterListener(this);
    }

    /**
     * Resets offset, lists and carousel flag, so the next success rebuilds the feed from the first
     * page with its carousel tile.
     */
    @Override
    public void onRefresh() {
        mSkip = 0;
        mVideos.clear();
        mRawVideos.clear();
        mCarouselAdded = false;

        makeNetworkRequest();
    }

    /**
     * Called by the view once the last item shows; bindAdapter removes the footer loader again.
     */
    @Override
    public void onPageEnd() {
        mCatView.showLoadMoreLoader();
        makeNetworkRequest();
    }

    /**
     * Premium videos are stored in prefs and logged first; non-subscribers go to the payment
     * screen with the video and a premium feed marker instead of the details screen.
     */
    @Override
    public void onItemSelected(Video videoSelected) {
        if(mCurrentTab.getCategory().equals(CATEGORY_PREMIUM)){
            mCatView.getPrefs().setPremium(mRawVideos);
            ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Premium_Video_Click");
            if(mCatView.getPrefs().isSubscribed()) {
                mScreenNav.toVideoDetailsScreen(videoSelected, mRawVideos);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoObject", videoSelected);
                bundle.putSerializable("feed", "premium");
                mScreenNav.toPaymentScreen(bundle);
            }
        }
        else
            mScreenNav.toVideoDetailsScreen(videoSelected, mRawVideos);
    }

    @Override
    public void onVideosSuccess(List<Video> videos) {

        // Holds at most LIMIT items: a larger result is cut to LIMIT, a smaller one kept whole.
        mRawVideos.clear();

        if(videos != null && videos.size() > mCatView.getConfigurations().LIMIT) {
            mRawVideos.addAll(videos.subList(0, mCatView.getConfigurations().LIMIT));
        }
        else if(videos != null) {
            mRawVideos.addAll(videos);
        }

        if(videos != null && videos.size() > 0) {
            // The offset grows by the full returned count, before any cut: with LIMIT 10 and 12
            // results, the raw list keeps 10 but the next request skips 12.
            mSkip += videos.size();

            // My-feed pages are appended as returned, without processDataSet; attachItemsForMyFeed
            // processes the list only when it rebuilds it.
            if(mCurrentTab.getCarousel() != null && mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_MYFEED)) {
                mVideos.addAll(videos);
            }
            else{
                List<Video> videoList = mDataManager.processDataSet(videos);
                mVideos.addAll(videoList);
            }
        }

        // A carousel equal to the literal string "null" counts as none. The premium branch is
        // reached only when a carousel is set but matches none of the three names.
        if(!mCarouselAdded && mCurrentTab.getCarousel() != null && !mCurrentTab.getCarousel().equals("null")) {

            mCarouselAdded = true;

            if(mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_MYFEED)) {
                attachItemsForMyFeed(mVideos);
                // Returns early because attachItemsForMyFeed calls bindAdapter itself, possibly
                // after its own network call completes.
                return;
            }
            else if(mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_ANCHOR))
                attachAnchors(mVideos);
            else if(mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_PROGRAMS))
                attachPrograms(mVideos);
            else if(mCurrentTab.getCategory().equalsIgnoreCase(CATEGORY_PREMIUM))
                mCatView.getPrefs().setPremium(mVideos);
        }

        bindAdapter();
    }

    /**
     * The adapter is created only once, over mVideos, so later additions just need
     * notifyDataSetChanged. The scroll listener is re-added only for a non-empty list, 1.5 s after
     * binding; the view removes it at each page end, so each bind allows one more page request.
     */
    private void bindAdapter() {

        if(mCatView.getAdapter() == null) {
            mCatView.bindRecyclerView(mVideos, mCurrentTab.getCategory());
        }

        mCatView.hideProgressIndication();
        mCatView.hideLoadMoreLoader();
        mCatView.notifyDataSetChanged();
        mCatView.stopRefreshIfRefreshing();

        if(mVideos.size() == 0) {
            mCatView.showNoContentTxt();
        }
        else {
            mCatView.hideNoContentTxt();
            new Handler().postDelayed(() -> mCatView.addOnScrollListener(), 1500);
        }
    }

    @Override
    public void onVideosFailed(String error) {
        // The current list is still bound so the loaders stop and the empty text shows when
        // nothing has loaded.
        bindAdapter();
    }

    /**
     * An empty feed falls back to up to 80 recent videos from prefs, processed for display.
     * Otherwise the first 25 top stories are fetched and, when mixing applies, the list becomes 5
     * feed videos, 5 top stories, then the rest of both: 20 feed and 25 top stories give 5 + 5 +
     * 35. Every path adds the follow tile and binds.
     */
    private void attachItemsForMyFeed(List<Video> videos) {
        List<Anchor> anchorsList = new DBHelper(getContext()).getAnchors();

        if (videos.size() == 0) {
            List<Video> videoList = mCatView.getPrefs().getRecentVideos(80);
            if (videoList != null) {

                mRawVideos.clear();

                if(videoList.size() > mCatView.getConfigurations().LIMIT) {
                    mRawVideos.addAll(videoList.subList(0, mCatView.getConfigurations().LIMIT));
                }

                videos.addAll(mDataManager.processDataSet(videoList));

                addFollowIcon(anchorsList, videos);
            }
            bindAdapter();
        } else {

            List<Video> myFeedVideos = new ArrayList<>();
            String myFeedUrl = Constants.API_BASE_URL + "/video?category=" + CATEGORY_TOP_STORIES + "&limit=25&skip=0";
            RestClient restClient = new RestClient(getContext(), myFeedUrl, "GET", null, new NetworkOperationListener() {
                @Override
                public void onSuccess(String response) {
                    List<Video> topStoriesVideos = JSONParser.getFeed(response);
                    // Mixing needs more than 12 feed videos and at least 5 top stories; with fewer, the
                    // feed shows as it came.
                    if (topStoriesVideos != null && topStoriesVideos.size() >= 5 && videos.size() > 12) {
                        myFeedVideos.addAll(videos.subList(0, 5));
                        myFeedVideos.addAll(topStoriesVideos.subList(0, 5));
                        List<Video> remainingVideos = new ArrayList<>();
                        remainingVideos.addAll(videos.subList(5, videos.size()));
                        remainingVideos.addAll(topStoriesVideos.subList(5, topStoriesVideos.size()));
                        // Newest first
                        Collections.sort(remainingVideos, (first, second) -> {
                            // A publish time that fails to parse makes the pair compare as equal
                            // instead of aborting the sort.
                            try {
                                return compareTo( getDate(first.getPublishDtm()),  getDate(second.getPublishDtm()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        });
                        myFeedVideos.addAll(remainingVideos);
                        videos.clear();
                        videos.addAll(mDataManager.processDataSet(myFeedVideos));
                    }
                    addFollowIcon(anchorsList, videos);

                    bindAdapter();
                }

                @Override
                public void onFailed(int statusCode, String error) {
                    addFollowIcon(anchorsList, videos);
                    bindAdapter();
                }
            });
            restClient.executeReq();
        }
    }

    /**
     * Returns -1 when first is later, so a sort using it places the newest first.
     */
    public int compareTo( Calendar first, Calendar second){
        if ( first.getTimeInMillis() > second.getTimeInMillis() ) {
            return -1;
        }

        if ( first.getTimeInMillis() < second.getTimeInMillis() ) {
            return 1;
        }
        return 0;
    }

    /**
     * Expects year-month-dayThour:minute:second, dropping anything after a dot in the time part;
     * the month is lowered by one because Calendar months start at 0. Fields not set, such as
     * milliseconds, keep the current time's values in the default zone.
     */
    private Calendar getDate(String startDate) {
        String parts[] = startDate.split("T");
        String dateParts[] = parts[0].split("-");
        String timeParts[] = parts[1].split("\\.")[0].split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[1])-1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(timeParts[2]));
        return calendar;
    }

    /**
     * Appends a button labelled "Follow", or "Follow More" when anchors are already followed, then
     * prepends an anchors tile carrying that list unless the first item already is one, so
     * repeated calls add no second tile.
     */
    private void addFollowIcon(List<Anchor> follows, List<Video> videos) {
        String anchorText = "Follow";
        if (follows.size() > 0) {
            anchorText = anchorText + " More";
        }

        Anchor followBtn = new Anchor(anchorText);
        followBtn.setId(HARDCODED_ANCHOR_ID);
        follows.add(followBtn);

        if (!videos.isEmpty() && videos.get(0).getTileType() != Video.TileType.TILE_TYPE_ANCHORS) {
            Video firstItem = new Video(Video.TileType.TILE_TYPE_ANCHORS);
            // Attach the anchors list to the video object
            firstItem.setAnchorsList(follows);

            // Add the anchors list item to videos list at the very beginning of it
            videos.add(0, firstItem);
        }
   }

    /**
     * Prepends one tile with the stored anchors in random order; a null or empty list adds
     * nothing.
     */
    private void attachAnchors(List<Video> videos)
    {
        List<Anchor> anchors = new GoonjPrefs(getContext()).getAnchors();

        if(anchors != null) {

            Collections.shuffle(anchors);

            if(anchors.size() > 0) {
                Video firstVideo = new Video();
                firstVideo.setTileType(Video.TileType.TILE_TYPE_ANCHORS);
                firstVideo.setAnchorsList(anchors);
                videos.add(0, firstVideo);
            }
        }
    }

    /**
     * Same as attachAnchors but with the stored programs and a programs tile.
     */
    private void attachPrograms(List<Video> videos) {
        List<Program> programs = new GoonjPrefs(getContext()).getPrograms();

        if(programs != null) {
            Collections.shuffle(programs);

            if(programs.size() > 0) {
                Video firstVideo = new Video();
                firstVideo.setTileType(Video.TileType.TILE_TYPE_PROGRAMS);
                firstVideo.setProgramsList(programs);
                videos.add(0, firstVideo);
            }
        }
    }

}
