/*
 * Builds and drives a video player screen: it inflates the player layout, wires the player
 * controller's next, previous, fullscreen and visibility callbacks, and handles the metadata,
 * like, share, topic and channel controls, passing video clicks and back presses to registered
 * listeners. Each playVideo call builds a MediaModel with the stream URL and pre-roll ad tag and
 * hands it to the shared player manager. It then may push the video onto a history stack,
 * refreshes metadata and like state, rebuilds the recommendation list and reports a view to the
 * server. mRecentVideos feeds the next button and auto-play, mStack feeds the previous button, and
 * the like fields are shared between asynchronous fetches and toggleLike.
 */
package com.zalvarel.telenor.refactor.screens.videoscreen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.adapters.Adapters;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.storage.UserActivityManager;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

public class VideoViewImpl extends BaseObservableView<MyVideoView.Listener> implements MyVideoView, View.OnClickListener, CustomPlayerControlView.OnTrackChangeClickListener, CustomPlayerControlView.OnPlayNextListener {

    private ListView mRecommendedListView;
    private PlayerView mPlayerView;
    private FrameLayout mPlayerFrame;
    /**
     * Recommendations for the video now playing, rebuilt on every playVideo; index 0 is what both
     * the next button and auto-play pick.
     */
    private List<Video> mRecentVideos;
    private LayoutInflater inflater;
    private ExpandableLayout mExpandableLayout;
    private ImageView mUpDownArrow, mBackArrow;
    private FlexboxLayout mFlexLayout;
    private TextView mDesc;
    private LinearLayout mTapToExpand;
    /**
     * History of videos played with shouldMaintainStack true, so its top is normally the video now
     * playing.
     */
    private Stack<Video> mStack;
    private Video mCurrentVideo;
    private ImageView mShareIcon, mLikeIcon, mHostIcon;
    private TextView mHostName, mSource, mLikes, mTimeAgo, mVideoTitle;
    private List<Video> mCurrentCatVideos;
    private boolean mIsLiked;
    /**
     * mTotalLikes reads 0 until the count request answers; adCounter counts updateMetadata calls
     * to pace interstitial ads.
     */
    private Integer mTotalLikes = 0, adCounter = 0;
    private ScrollView mScroller;

    /**
     * currentCatVideos is kept by reference, and bindRecommendations shuffles it in place on every
     * play, so the caller's list order changes too.
     */
    public VideoViewImpl(LayoutInflater layoutInflater, ViewGroup container, List<Video> currentCatVideos) {
        this.inflater = layoutInflater;
        this.mCurrentCatVideos = currentCatVideos;
        // The root view must exist before init, because init finds every child through
        // findViewById on it.
        setRootView(layoutInflater.inflate(R.layout.activity_player, container, false));
        init();
    }

    /**
     * Looks up the child views, registers this object as click listener for the expand, arrow,
     * share, like and back views, and only then sets up the player.
     */
    private void init() {

        mScroller = (ScrollView) findViewById(R.id.mainScrollView);
        mPlayerView = (PlayerView) findViewById(R.id.playerView);
        mPlayerFrame = (FrameLayout) findViewById(R.id.playerFrame);
        mTapToExpand = (LinearLayout) findViewById(R.id.tapToExpand);
        mDesc = (TextView) findViewById(R.id.description);
        mFlexLayout = (FlexboxLayout) findViewById(R.id.flexBoxTopics);

        mBackArrow = (ImageView) findViewById(R.id.back);
        mShareIcon = (ImageView) findViewById(R.id.shareButton);
        mLikeIcon = (ImageView) findViewById(R.id.likeButton);

        mHostIcon = (ImageView) findViewById(R.id.hostThumb);
        mHostName = (TextView) findViewById(R.id.hostName);
        mSource = (TextView) findViewById(R.id.source);
        mLikes = (TextView) findViewById(R.id.totalLikes);
        mTimeAgo = (TextView) findViewById(R.id.timeAgo);
        mVideoTitle = (TextView) findViewById(R.id.title);


        mExpandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        mRecommendedListView = (ListView) findViewById(R.id.relatedShows);
        mUpDownArrow = (ImageView) findViewById(R.id.arrow);
        mRecentVideos = new ArrayList<>();

        mTapToExpand.setOnClickListener(this);
        mUpDownArrow.setOnClickListener(this);

        mShareIcon.setOnClickListener(this);
        mLikeIcon.setOnClickListener(this);
        mBackArrow.setOnClickListener(this);

        mStack = new Stack<>();

        mIsLiked = false;

        // Runs last because it reads mPlayerView found above.
        initExo();

    }

    @Override
    public ImageView getBackArrow() {
        return mBackArrow;
    }

    /**
     * Initializes the shared player manager with this screen's PlayerView, then registers this
     * object for next, previous and play-next callbacks on the manager's controller.
     */
    private void initExo() {
        ExoPlayerManagerForPlayerActivity.get(getContext()).init(true, getPlayerView());
        ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView().getController().setOnPlayNextListener(this);
        ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView().getController().setOnTrackChangeClickListener(this);
        ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView().getController().setVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // The back arrow shows and hides together with the player controls.
                setVisibility(visibility);
            }
        });
        mPlayerView.getController().setInfoVisibility(View.GONE);
        mPlayerView.getController().setShareVisibility(View.GONE);
        // Next and previous start disabled; next is enabled once there are recommendations,
        // previous once the stack has history.
        mPlayerView.getController().enableNextButton(false);
        mPlayerView.getController().enablePreviousButton(false);

        mPlayerView.getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean isFullscreen) {
                // Entering fullscreen locks to sensor landscape and leaving it locks to sensor
                // portrait.
                setOrientation(isFullscreen);
            }
        });
    }

    /**
     * The context must be an AppCompatActivity, or this cast throws ClassCastException.
     */
    private void setOrientation(boolean landscape) {
        ((AppCompatActivity) getContext()).setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void setVisibility(int visibility) {
        mBackArrow.setVisibility(visibility);
    }

    @Override
    public void playVideo(Video video, boolean shouldMaintainStack) {
        mCurrentVideo = video;
        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(video.getId());
        // The stream URL combines the user's stored global bitrate with the streaming link and
        // extension derived from the file name.
        mediaModel.setUrl(Utility.generateVodUrl(getPrefs().getGlobalBitrate(), Constants.getNewVodStreamingLink(video.getFileName()), Constants.getExtension(video.getFileName())));
        mediaModel.setTitle(video.getTitle());
        mediaModel.setFilename(video.getFileName());
        mediaModel.setMaintainState(false);
        mediaModel.setCategory(video.getCategory());
        mediaModel.setNetwork(video.getSource());
        // First asks for an ad tag tied to the video's source.
        mediaModel.setAdTag(PreRollAdsManager.getDefault(getContext()).getAdTag(false, video.getSource()));
        // A source-specific ad tag is preferred; otherwise the default tag is used when the
        // frequency says so, and its source comes from the first entry of adTagModels, when there
        // is one.
        if (mediaModel.getAdTag() != null) {
            mediaModel.setAdTagSource(mediaModel.getNetwork());
        } else {
            mediaModel.setAdTag(PreRollAdsManager.getDefault(getContext()).getAdTag(false));
            if (Constants.adTagModels != null && Constants.adTagModels.size() > 0)
                mediaModel.setAdTagSource(Constants.adTagModels.get(0).getSource());
        }

        // When the manager holds no player view, it is initialized again with this screen's view
        // before playing.
        if (ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView() == null) {
            ExoPlayerManagerForPlayerActivity.get(getContext()).init(true, getPlayerView()).playMedia(mediaModel);
        } else {
            ExoPlayerManagerForPlayerActivity.get(getContext()).playMedia(mediaModel);
        }

        // Previous navigation passes false, so videos taken from history are not pushed again.
        if (shouldMaintainStack)
            mStack.push(video);
        // These steps rely on mCurrentVideo being set first: the like requests use its id and
        // bindRecommendations removes it from the list.
        updateMetadata(video);

        fetchLikes();
        bindRecommendations(mCurrentVideo, mCurrentCatVideos);

        ArrayList<Params> params = new ArrayList<>();
        params.add(new Params("id", video.getId()));

        // The view count is posted without waiting; success and failure are only logged.
        new RestClient(getContext(), Constants.API_BASE_URL + "/video/views", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
            @Override
            public void onSuccess(String data) {
                getLogger().printConsoleLog("*** " + data);
            }

            @Override
            public void onFailed(int error_code, String error_message) {
                getLogger().printConsoleLog("*** " + error_message);
            }
        }).executeReq();
    }

    /**
     * Sends two independent GET requests whose answers may arrive in either order: one sets the
     * total count and label, the other sets the liked flag and heart icon.
     */
    private void fetchLikes() {
        new RestClient(getContext(), Constants.GET_TOTAL_LIKES + mCurrentVideo.getId(), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The count response must be a JSON object with an integer field
                    // "totalcounts"; a parse error only prints the stack trace.
                    mTotalLikes = jsonObject.getInt("totalcounts");
                    setLikes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int error_code, String error_message) {

            }
        }).executeReq();
        // The liked state is asked per device, with the device id as the uid query parameter.
        new RestClient(getContext(), Constants.GET_LIKED_OR_NOT + mCurrentVideo.getId() + "?uid=" + Utility.getDeviceId(getContext()), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    mIsLiked = jsonObject.getBoolean("like");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed counts as not liked.
                    mIsLiked = false;
                }
                if (mIsLiked)
                    mLikeIcon.setImageResource(R.drawable.ic_heart_on);
                else
                    mLikeIcon.setImageResource(R.drawable.ic_heart_off);
            }

            @Override
            public void onFailed(int error_code, String error_message) {

            }
        }).executeReq();

    }

    private void setLikes() {
        mLikes.setText("Likes: " + mTotalLikes);
    }

    /**
     * Updates the flag, count and icon at once before the POST is sent; the request has no
     * listener, so its result is not observed. Example: liked with 12 likes, a tap gives not
     * liked, 11 likes and a POST with like false.
     */
    private void toggleLike() {
        if (mIsLiked) {
            mIsLiked = false;
            mTotalLikes -= 1;
        } else {
            mIsLiked = true;
            mTotalLikes += 1;
        }
        ArrayList<Params> params = new ArrayList<>();
        params.add(new Params("uid", Utility.getDeviceId(getContext())));
        params.add(new Params("video_id", mCurrentVideo.getId()));
        if (mIsLiked) {
            params.add(new Params("like", true));
            // The like analytics event fires only when liking, not when unliking.
            ReportEvent.getInstance(getContext()).shootLandingPageLike(mCurrentVideo.getTitle());
        } else
            params.add(new Params("like", false));
        new RestClient(getContext(), Constants.POST_LIKE, "POST", Utility.getJSONObject(params), null).executeReq();
        setLikes();
        if (mIsLiked)
            mLikeIcon.setImageResource(R.drawable.ic_heart_on);
        else
            mLikeIcon.setImageResource(R.drawable.ic_heart_off);
    }

    /**
     * Shows the given list as rows; a row tap notifies listeners, plays that video with the stack
     * kept and enables the previous button.
     */
    public void bindRecommendedVideos(List<Video> videos) {
        mRecommendedListView.setAdapter(new Adapters.RecentVideosAdapter(videos, getContext()));
        mRecommendedListView.setOnItemClickListener((parent, view, position, id) -> {
            for (Listener listener : getListeners()) {
                // The lambda reads videos.get(position) before playVideo, which clears and refills
                // mRecentVideos, the same list passed here by bindRecommendations.
                listener.onVideoClick(videos.get(position));
            }
            playVideo(videos.get(position), true);
            getPlayerView().getController().enablePreviousButton(true);
        });
        // Sizes the list to the full height of its rows, then scrolls the main ScrollView back to
        // the top.
        setListViewHeightBasedOnChildren(mRecommendedListView);
        mScroller.smoothScrollTo(0, 0);
    }

    /**
     * Hides the ad container until a large banner ad loads, then hides the loading text and shows
     * the container; a failed load keeps it hidden.
     */
    @Override
    public void bindAdsView() {
        final FrameLayout mainAdLayout = (FrameLayout) findViewById(R.id.mainAdLayout);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        final TextView loadingAd = (TextView) findViewById(R.id.loadingAd);
        mainAdLayout.setVisibility(View.GONE);
        PublisherAdView publisherAdView = new PublisherAdView(getContext());
        publisherAdView.setAdSizes(AdSize.LARGE_BANNER);
        publisherAdView.setAdUnitId(Constants.LANDING_PAGE_320x100_AD_UNIT_ID);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when ad finishes loading.
                loadingAd.setVisibility(View.GONE);
                mainAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mainAdLayout.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addCustomTargeting("Section", " News_ROS")
                .build();
        publisherAdView.loadAd(adRequest);
        // Clearing first keeps repeated calls from stacking several ad views in the container.
        adView.removeAllViews();
        adView.addView(publisherAdView);
    }

    /**
     * Fills the host row, title, time, source, topic chips and description for the given video,
     * records user activity, and decides share visibility and whether to show an interstitial ad.
     */
    @Override
    public void updateMetadata(Video video) {


        // A non-empty anchor shows the anchor's name and icon with no click action; otherwise the
        // source name is shown. getAnchor must not return null.
        if (!video.getAnchor().isEmpty()) {
            mHostName.setText(video.getAnchor());
            Picasso.get().load(Constants.ThumbnailManager.getIconThumbs(video.getAnchor(), 1)).into(mHostIcon);
            mHostName.setOnClickListener(null);
            mHostIcon.setOnClickListener(null);
        } else {
            mHostName.setText(video.getSource());
            // The source compared here gets the app logo and no click action.
            if (video.getSource().toLowerCase().equals("goonj")) {
                mHostIcon.setImageResource(R.drawable.app_logo);
                mHostName.setOnClickListener(null);
                mHostIcon.setOnClickListener(null);
            } else {
                // Other sources load a thumbnail named from the lowercased source with spaces
                // turned into underscores plus ".webp"; for example "Sports Channel" becomes
                // "sports_channel.webp". Tapping the name or icon then opens a channel search in
                // onClick.
                Picasso.get().load(Constants.ThumbnailManager.getLiveThumbnail(video.getSource().toLowerCase().replace(" ", "_").concat(".webp"))).into(mHostIcon);
                mHostName.setOnClickListener(this);
                mHostIcon.setOnClickListener(this);
            }
        }
        mVideoTitle.setText(video.getTitle());
        mTimeAgo.setText(Utility.getAgoTime(video.getPublishDtm()));
        mSource.setText(video.getSource());

        // Chips from the previous video are removed first, so they don't pile up across plays.
        mFlexLayout.removeAllViews();
        if (video.getTopics().length > 0) {
            for (String topic : video.getTopics()) {
                mFlexLayout.addView(getTextView(topic));
            }
        }
        // API 24 and above use the compact HTML mode; older versions use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDesc.setText(Html.fromHtml(video.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            mDesc.setText(Html.fromHtml(video.getDescription()));
        }
        // Program, headline title and sports category are checked one by one, so a single video
        // can record several activity types.
        if (video.getProgram() != null && !video.getProgram().isEmpty()) {
            ReportEvent.getInstance(getContext()).shootLandingPageProgramsPlay("programs", video.getProgram());
            new UserActivityManager(getContext()).trackActivity(UserActivityManager.ActivityType.TYPE_PROGRAM);
        }
        if (video.getTitle().toLowerCase().contains("headlines"))
            new UserActivityManager(getContext()).trackActivity(UserActivityManager.ActivityType.TYPE_HEADLINE);
        if (video.getCategory().equalsIgnoreCase("sports"))
            new UserActivityManager(getContext()).trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);

        // The counter grows for every video, including premium-category ones that never show an
        // interstitial. If the frequency were 3, interstitials would load on plays 1, 3, 6, 9 and
        // so on.
        adCounter++;
        if (!video.getCategory().equalsIgnoreCase(Constants.GOONJ_PLUS_CATEGORY)) {
            mShareIcon.setVisibility(View.VISIBLE);
            if (adCounter == 1 || adCounter % Constants.VIDEO_LANDING_PAGE_INTERSTITIAL_AD_FREQ == 0) {
                Utility.loadInterstitialAd(getContext(), getPlayerView(), true, false);
            }
        } else {
            // Share is hidden for premium-category videos.
            mShareIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    @Override
    public FrameLayout getPlayerFrame() {
        return mPlayerFrame;
    }

    /**
     * Inflated with a null parent, so the layout parameters of the chip's root are not applied;
     * tapping a chip opens a topic search for that text and reports the click.
     */
    private View getTextView(String item) {
        View view = inflater.inflate(R.layout.topics_single_item, null);
        TextView text = view.findViewById(R.id.item);
        text.setText(item);
        text.setBackgroundResource(R.drawable.text_rounded);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchResultActivity.class);
                intent.putExtra("tab", "landing");
                intent.putExtra("TYPE", "Topic");
                intent.putExtra("TOPIC_NAME", item);
                getContext().startActivity(intent);
                ReportEvent.getInstance(getContext()).shootLandingPageTopicClicked(item);
            }
        });
        return view;
    }

    /**
     * Picks the action by comparing the clicked view with the stored fields.
     */
    @Override
    public void onClick(View v) {
        if (v == mTapToExpand) {
            // Collapsing sets the down arrow and reports an analytics event; expanding sets the up
            // arrow and reports nothing.
            if (mExpandableLayout.isExpanded()) {
                mUpDownArrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_down));
                mExpandableLayout.collapse(true);
                ReportEvent.getInstance(getContext()).shootLandingPageExpand();
            } else {
                mUpDownArrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_up));
                mExpandableLayout.expand(true);
            }
        } else if (v == mShareIcon) {
            ReportEvent.getInstance(getContext()).shootLandingPageShare(mCurrentVideo.getTitle());
            Utility.fireShareIntent(getContext(), mCurrentVideo.getTitle(), mCurrentVideo.getId(), false);
        } else if (v == mLikeIcon) {
            toggleLike();
        } else if (v == mBackArrow) {
            for (Listener listener : getListeners()) {
                listener.onBackButtonClicked();
            }
        } else if (v == mHostIcon || v == mHostName) {
            Intent intent = new Intent(getContext(), SearchResultActivity.class);
            intent.putExtra("tab", "Landing");
            intent.putExtra("TYPE", "Landing");
            intent.putExtra("CHANNEL_NAME", mCurrentVideo.getSource());
            getContext().startActivity(intent);
            ReportEvent.getInstance(getContext()).shootLandingPageChannelClicked(mCurrentVideo.getSource());
        }
    }


    @Override
    public void onNextClicked() {
        // The button is enabled only when mRecentVideos is not empty.
        playVideo(mRecentVideos.get(0), true);

        // playVideo has just pushed a video, so the stack is not empty here and previous ends up
        // enabled.
        if (mStack.empty())
            getPlayerView().getController().enablePreviousButton(false);
        else
            getPlayerView().getController().enablePreviousButton(true);
        ReportEvent.getInstance(getContext()).shootLandingPageNext();
    }

    /**
     * Example: stack [A, B] with B playing; B is popped since it is the current video, A is popped
     * and played without a push, and the empty stack disables previous.
     */
    @Override
    public void onPreviousClicked() {
        // Precondition: mStack must be non-empty here, since get(size - 1) throws on an empty
        // stack; the button is enabled only while it is not.
        if (mStack.get(mStack.size() - 1).getId().equals(mCurrentVideo.getId()))
            mStack.pop(); // This is happening because I am pushing this current video in the stack and going to play it again.

        if (mStack.empty()) {
            getPlayerView().getController().enablePreviousButton(false);
        } else {
            // Replaying a popped video does not push it back, so the stack keeps shrinking by one
            // each time.
            playVideo(mStack.pop(), false);
            getPlayerView().getController().enablePreviousButton(!mStack.empty());
        }
        ReportEvent.getInstance(getContext()).shootLandingPagePrevious();
    }

    /**
     * Called by the controller to advance on its own; unlike onNextClicked it checks for an empty
     * list and neither reports analytics nor changes the previous button.
     */
    @Override
    public void onPlayNext() {
        if (mRecentVideos.size() > 0)
            playVideo(mRecentVideos.get(0), true);
    }

    /**
     * Sets the list's height to the sum of its rows measured with unspecified height, plus the
     * dividers, so the list shows every row at once.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The row returned for one position is passed back as convertView for the next, so an
            // adapter that honours it reuses one view for measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers between them; with 5 rows of 100 px and a 2 px divider, the
        // height is 500 + 8 = 508. An empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Builds the recommendation list: premium-category videos use the premium list only; other
     * videos use the category list shuffled in place followed by shuffled recent videos. The
     * current video is then removed, the list bound, and next enabled only if anything is left.
     */
    private void bindRecommendations(Video video, List<Video> videoList) {
        List<Video> recentVideoList = getPrefs().getRecentVideos(getConfigurations().LIMIT);
        if (recentVideoList == null)
            recentVideoList = new ArrayList<>();
        // A recent list of 10 or more is cut to its first 9; for example 12 items become 9, while
        // 9 stay 9.
        if (recentVideoList.size() >= 10)
            recentVideoList = recentVideoList.subList(0, 9);
        mRecentVideos.clear();
        if (video.getCategory().equalsIgnoreCase(Constants.GOONJ_PLUS_CATEGORY)) { // If the current playing video is from Premium Category, recommend from the premium list
            mRecentVideos.addAll(getPrefs().getPremiumList());
        } else {
            if (videoList != null) { // If the current playing video is from some other category, check for null and shuffle the current filtered videos
                Collections.shuffle(videoList);
                mRecentVideos.addAll(videoList); // This for showing the recommendation of the same category as filter
            }
            Collections.shuffle(recentVideoList); // Just in case we should show something is the video is not filtered, display the shuffled recent video
            mRecentVideos.addAll(recentVideoList); // This for showing recent videos
        }
        removeCurrentVideo(mRecentVideos);

        new RecyclerViewDataManager().processDataSet(mRecentVideos);

        bindRecommendedVideos(mRecentVideos);
        getPlayerView().getController().enableNextButton(!mRecentVideos.isEmpty());

    }

    /**
     * Removes every copy of the current video, which can come both from the category list and
     * from recents.
     */
    private void removeCurrentVideo(List<Video> list) {
        // iterator.remove is used because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException; entries with a null id are kept.
        for (Iterator<Video> iterator = list.iterator(); iterator.hasNext(); ) {
            Video video = iterator.next();
            if (video.getId() != null && video.getId().equals(mCurrentVideo.getId())) {
                iterator.remove();
            }
        }
    }

}
