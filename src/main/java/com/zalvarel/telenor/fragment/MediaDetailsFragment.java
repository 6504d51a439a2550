/*
 * Shows the details of one video passed in the fragment arguments, and below them a list of up to
 * ten related videos drawn at random from a cached JSON feed. onCreateView reads the "vodItem" and
 * "feed" arguments and binds the views through init. It then fills the text fields and calls
 * setDataToViews for topic chips, host and guests, loadRelatedVideos for the list, and
 * loadAdDfpBanner for a banner. Tapping a related video, or the player controller's play-next
 * callback, goes through callOnItemClicked, which plays that video in the hosting PlayerActivity
 * and refills the same views in place. The fields recentVideos, anchorName and topicsList are
 * shared state that these methods read and overwrite, so their order of calls matters.
 */
package com.zalvarel.telenor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.PlayerActivity;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.adapters.Adapters;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.firebase_and_ga.ReportAppAnalytics;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.sqlite.LocalDatabase;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.MyScrollView;
import com.zalvarel.telenor.utility.NonScrollListView;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements View.OnClickListener only for the expand toggle, because init registers this on
 * tap_to_expand alone. Implements OnPlayNextListener so the player controller can advance to the
 * first related video.
 */
public class MediaDetailsFragment extends Fragment implements View.OnClickListener, CustomPlayerControlView.OnPlayNextListener {

    TextView title, source, length, description, date, showName, txtHost, hostName;
    CircleImageView image;
    NonScrollListView relatedShows;
    Adapters.GuestCarouselListAdapter guestsAdapter;
    RecyclerView guestCarousel;
    FlexboxLayout flexLayoutForTopics;
    FrameLayout hostLayout, guestsLayout;
    Video vodItem;
    GoonjPrefs prefs;
    LocalDatabase localDatabase;
    ArrayList<String> topicsList;
    ArrayList<String> guestsList;
    ProgressBar progressBar, hostSmallPb;
    /**
     * Host of the video currently shown. setDataToViews and the host click listener read it, and
     * it is replaced on each related-item click.
     */
    String anchorName;
    /**
     * Current related list after shuffling and trimming. Row positions in relatedShows index
     * straight into it, so it must stay the same list the adapter was built from.
     */
    List<Video> recentVideos;
    /**
     * Argument that picks which cached JSON supplies related videos. It is kept so
     * loadRelatedVideos can run again after a click.
     */
    String feed;
    /**
     * Set in onAttach, which runs before onCreateView, so the ad view and the fallback banner
     * click can use it.
     */
    private Context mContext;
    TextView noGuestsFound;
    MyScrollView scrollView;
    LinearLayout hostAndGuestLayout, showNameLayout, hostsLayout;
    ImageView arrowUpDown;

    private ExpandableLayout expandableLayout;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_details, container, false);
        //Init All Views
        init(v);
        // The arguments must carry a Serializable Video under "vodItem" and a String under "feed".
        // The code below dereferences both without checks.
        Bundle bundle = getArguments();
        vodItem = (Video) bundle.getSerializable("vodItem");
        feed = bundle.getString("feed");

        anchorName = vodItem.getAnchor();
        title.setText(vodItem.getTitle());
        source.setText(vodItem.getSource());
        // Wrapped in a new ArrayList so setDataToViews can iterate it by index like the list built
        // in callOnItemClicked.
        topicsList = new ArrayList<>(Arrays.asList(vodItem.getTopics()));
        // The feed's videos name no guests, so guestsList stays empty and the guests section hides.
        length.setText(Utility.getFormattedStringFromSec(vodItem.getDuration()));
        // On API 24 and up these flags separate list items, lists, headings, divs, blockquotes and
        // paragraphs with one line break. Older versions use the single-argument overload and its
        // default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            description.setText(Html.fromHtml(vodItem.getDescription(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
        else
            description.setText(Html.fromHtml(vodItem.getDescription()));
        date.setText(Utility.getAgoTime(vodItem.getPublishDtm()));
        //Check if there are guests
        if (guestsList == null || guestsList.size() == 0) {
            guestsLayout.setVisibility(View.GONE);
        }

        // Only null and the empty string hide the host here. setDataToViews also treats the
        // literal text "null" as no host.
        if (vodItem.getAnchor() == null || vodItem.getAnchor().equals("")) {
            hostLayout.setVisibility(View.GONE);
        }

        // The combined container hides only when both of its sections are hidden. setDataToViews
        // works this out again at its end.
        if (guestsLayout.getVisibility() == View.GONE && hostLayout.getVisibility() == View.GONE) {
            hostAndGuestLayout.setVisibility(View.GONE);
        }

        //Set All Data To Views
        setDataToViews();

        //Load related content from the cached feed
        loadRelatedVideos();

        // Runs before loadAdDfpBanner, so the SDK initialize call comes before the first banner
        // request.
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");

        loadAdDfpBanner(v);

        return v;
    }

    /**
     * Builds a 320x50 PublisherAdView and adds it to the details container. Both load outcomes
     * hide progressBar and show the scroll view, so the page is revealed even when related videos
     * fail to parse. Any exception during setup is printed, and the page then has no banner.
     */
    private void loadAdDfpBanner(@NonNull View v) {
        final LinearLayout adsContainer = (LinearLayout) v.findViewById(R.id.publisherAdViewDetailsContainer);

        try {
            final PublisherAdView publisherAdView = new PublisherAdView(mContext);
            publisherAdView.setAdSizes(AdSize.BANNER);
            publisherAdView.setAdUnitId(Constants.DOUBLE_CLICK_320X50_AD_UNIT_ID);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();

            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    // Puts the scroll position back near the top, at the same offset
                    // callOnItemClicked uses.
                    scrollView.scrollTo(5, 10);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Fall back to one of the bundled banners, picked at random
                    int rand = new Random().nextInt(3) + 1;

                    ImageView adImageView = new ImageView(mContext);

                    switch (rand) {
                        case 1:
                            adImageView.setImageResource(R.drawable.telenor_ad_320x50_1);
                            break;
                        case 2:
                            adImageView.setImageResource(R.drawable.telenor_ad_320x50_2);
                            break;
                        case 3:
                            adImageView.setImageResource(R.drawable.telenor_ad_320x50_3);
                            break;
                    }

                    // The fallback image replaces the ad view's children inside the same
                    // PublisherAdView, which is already attached to adsContainer.
                    publisherAdView.removeAllViews();
                    publisherAdView.addView(adImageView);

                    // Tapping the fallback banner hands Constants.TELENOR_ADS_URL to
                    // Utility.openDefaultAd with the attached context.
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.openDefaultAd(mContext, Constants.TELENOR_ADS_URL);
                        }
                    });

                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(5, 10);
                }
            });

            // The listener is set before loadAd, so neither callback can fire before it is
            // attached.
            publisherAdView.loadAd(adRequest);
            adsContainer.addView(publisherAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached JSON for the current feed into recentVideos, shuffles it, keeps at most
     * ten and binds them to the list. It runs from onCreateView and again after every related-item
     * click, so each click brings a fresh random selection.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadRelatedVideos() {
        // Applies the same combined-container rule as onCreateView, using the section visibilities
        // as they stand when this runs.
        if (guestsLayout.getVisibility() == View.GONE && hostLayout.getVisibility() == View.GONE) {
            hostAndGuestLayout.setVisibility(View.GONE);
        }
        // The feeds pass "News", "Comedy" or "Cricket"; any value other than comedy or cricket, in
        // any case, falls back to the cached news JSON, the same as "home". A null feed argument throws here before that fallback is reached.
        if (feed.equals("home")) {
            recentVideos = JSONParser.getFeed(prefs.getCachedNewsJson());
        } else if (feed.equalsIgnoreCase("comedy")) {
            recentVideos = JSONParser.getFeed(prefs.getCachedComedyJson());
        } else if (feed.equalsIgnoreCase("cricket")) {
            recentVideos = JSONParser.getFeed(prefs.getCachedCricketJson());
        } else {
            recentVideos = JSONParser.getFeed(prefs.getCachedNewsJson());
        }

        // When parsing yields null, nothing below runs. The list adapter and the up-next title are
        // left as they were, and hiding the progress bar is left to the ad callbacks.
        if (recentVideos != null) {
            Collections.shuffle(recentVideos);
            // Example: 25 parsed videos are shuffled, then subList(10, 25).clear() drops 15 of
            // them from the list itself, leaving indices 0 to 9.
            if (recentVideos.size() > 10) {
                recentVideos.subList(10, recentVideos.size()).clear();
            }

            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // The custom scroll view's scrolling is switched on 600 ms after the content becomes
            // visible, rather than right away.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setScrolling(true);
                }
            }, 600);


            // The adapter is built on the same list object, so the position of a clicked row
            // equals its index in recentVideos.
            Adapters.RecentVideosAdapter relatedShowsListAdapter = new Adapters.RecentVideosAdapter(recentVideos, getActivity());
            relatedShows.setAdapter(relatedShowsListAdapter);
            // The up-next title shows item 0 because onPlayNext always plays position 0. An empty
            // list leaves the previous title in place.
            if (recentVideos.size() > 0)
                ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView().getController().setUpNextTitle(recentVideos.get(0).getTitle());
        }
    }

    /**
     * Builds the topic chips, the host section and the guests carousel from topicsList, anchorName
     * and guestsList, then sets the combined container's visibility. Callers must assign those
     * fields first.
     */
    private void setDataToViews() {
        if (topicsList != null && topicsList.size() != 0) {
            flexLayoutForTopics.setVisibility(View.VISIBLE);
            // Old chips are cleared because this method runs again for each related video that
            // gets clicked.
            flexLayoutForTopics.removeAllViews();
            for (int i = 0; i < topicsList.size(); i++) {
                View view = getTextView(topicsList.get(i));
                // getTextView returns null when the fragment has no activity, and such topics are
                // skipped.
                if (view != null) flexLayoutForTopics.addView(view);
            }
        } else {
            flexLayoutForTopics.setVisibility(View.GONE);
        }

        /**
         * Set the Host
         */

        if (anchorName != null && !anchorName.equals("null") && !anchorName.equals("")) {
            hostLayout.setVisibility(View.VISIBLE);
            txtHost.setVisibility(View.VISIBLE);
            hostName.setText(anchorName);
            // Both the success and error paths hide the small host spinner. On error the circle
            // image shows the no_image_found drawable.
            Picasso.get().load(Constants.ThumbnailManager.getAnchorThumbnail(anchorName)).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    hostSmallPb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    image.setImageResource(R.drawable.no_image_found);
                    hostSmallPb.setVisibility(View.GONE);
                }
            });
            // The listener reads the anchorName field when the tap happens, so it opens a search
            // for whichever host is current at that moment.
            hostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), SearchResultActivity.class);
                    intent.putExtra("TYPE", "Anchor");
                    intent.putExtra("ANCHOR_NAME", anchorName);
                    intent.putExtra("ANCHOR_PICTURE", Constants.ThumbnailManager.getAnchorThumbnail(anchorName));
                    // getContext() is null once the fragment is detached. In that case the tap
                    // fires no analytics event and starts nothing.
                    if (getContext() != null) {
                        ReportAppAnalytics.fireEvent("Landing Page Video Streaming", "Landing Page", "Anchor", anchorName, null);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            txtHost.setVisibility(View.GONE);
            hostLayout.setVisibility(View.GONE);
        }

        /**
         * Set the Guests RecyclerView
         */

        if (guestsList != null && guestsList.size() != 0) {
            guestsLayout.setVisibility(View.VISIBLE);
            guestsAdapter = new Adapters.GuestCarouselListAdapter(guestsList, getContext());
            guestsAdapter.notifyDataSetChanged();
            guestCarousel.setAdapter(guestsAdapter);
            noGuestsFound.setVisibility(View.GONE);
            guestCarousel.setVisibility(View.VISIBLE);
        } else {
            guestsLayout.setVisibility(View.GONE);
        }

        // Computed after both sections have been decided, so the container shows when either the
        // host or the guests section is visible.
        hostAndGuestLayout.setVisibility(guestsLayout.getVisibility() == View.GONE && hostLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates one topic chip. Tapping it opens SearchResultActivity with TYPE "Topic" and the
     * topic text, then logs the event. The context is captured when the chip is built, not when it
     * is tapped.
     */
    private View getTextView(String text) {
        if (getActivity() != null) {
            Context con = getContext();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent, so the root layout attributes in the item XML are not
            // applied, and FlexboxLayout supplies default params on addView.
            View view = inflater.inflate(R.layout.topics_single_item, null);
            TextView tv = (TextView) view.findViewById(R.id.item);
            tv.setText(text);
            tv.setBackgroundResource(R.drawable.text_selected);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(con, SearchResultActivity.class);
                    intent.putExtra("TYPE", "Topic");
                    intent.putExtra("TOPIC_NAME", text);
                    if (con != null) {
                        con.startActivity(intent);
                        ReportAppAnalytics.fireEvent("Landing Page Video Streaming", "Landing Page", "Topic", text, null);
                    }
                }
            });
            return view;
        } else return null;
    }

    /**
     * Binds every view field, creates prefs and the local database, and wires the list clicks, the
     * expand toggle and the play-next listener. onCreateView calls it before anything else because
     * the later methods use these fields.
     */
    private void init(View v) {
        prefs = new GoonjPrefs(getActivity());
        title = (TextView) v.findViewById(R.id.title);
        source = (TextView) v.findViewById(R.id.source);
        length = (TextView) v.findViewById(R.id.duration);
        date = (TextView) v.findViewById(R.id.date);
        showName = (TextView) v.findViewById(R.id.showName);
        txtHost = (TextView) v.findViewById(R.id.txtHost);
        image = (CircleImageView) v.findViewById(R.id.hostThumb);
        guestCarousel = (RecyclerView) v.findViewById(R.id.guestCarousel);
        flexLayoutForTopics = (FlexboxLayout) v.findViewById(R.id.flexBoxTopics);
        hostLayout = (FrameLayout) v.findViewById(R.id.hostLayout);
        hostName = (TextView) v.findViewById(R.id.hostName);
        hostSmallPb = (ProgressBar) v.findViewById(R.id.hostSmallPb);
        description = (TextView) v.findViewById(R.id.description);
        relatedShows = (NonScrollListView) v.findViewById(R.id.relatedShows);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        scrollView = (MyScrollView) v.findViewById(R.id.scrollView);
        noGuestsFound = (TextView) v.findViewById(R.id.noGuestsFound);
        hostAndGuestLayout = (LinearLayout) v.findViewById(R.id.hostAndGuestLayout);
        showNameLayout = (LinearLayout) v.findViewById(R.id.showNameLayout);
        hostsLayout = (LinearLayout) v.findViewById(R.id.hostsLayout);
        guestsLayout = (FrameLayout) v.findViewById(R.id.guestsLayout);
        arrowUpDown = (ImageView) v.findViewById(R.id.arrow);
        localDatabase = new LocalDatabase(getActivity());

        // Center the topic chips
        flexLayoutForTopics.setJustifyContent(JustifyContent.CENTER);

        relatedShows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callOnItemClicked(position);
            }
        });

        setRecyclerView(guestCarousel);

        expandableLayout = (ExpandableLayout) v.findViewById(R.id.expandable_layout);
        v.findViewById(R.id.tap_to_expand).setOnClickListener(this);
        // These sections are forced visible here, and the checks in onCreateView and
        // setDataToViews then hide the ones with nothing to show.
        hostAndGuestLayout.setVisibility(View.VISIBLE);
        v.findViewById(R.id.durationLayout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.descriptionLayout).setVisibility(View.VISIBLE);

        // Registers this fragment on the shared player's controller, so the controller's play-next
        // action calls onPlayNext.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView().getController().setOnPlayNextListener(this);
    }

    /**
     * Plays the related video at the given index of recentVideos and rebuilds this page for it.
     * Actual playback only happens when the host activity is a PlayerActivity.
     */
    private void callOnItemClicked(int position) {
        PlayerActivity playerActivity = (PlayerActivity) getActivity();
        if (playerActivity != null) {
            // Counts the view with the pre-roll ads manager before the host activity switches to
            // the new data source.
            PreRollAdsManager.getDefault(playerActivity).increaseWatchCounterByOne();
            playerActivity.refreshDataSource(recentVideos.get(position));
        }

        // The stream URL comes from the clicked video's file name through
        // Constants.getVodStreamingLink, and the model is marked as not live.
        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(recentVideos.get(position).getId());
        mediaModel.setUrl(Constants.getVodStreamingLink(recentVideos.get(position).getFileName()));
        mediaModel.setTitle(recentVideos.get(position).getTitle());
        mediaModel.setFilename(recentVideos.get(position).getFileName());
        mediaModel.setNetwork(recentVideos.get(position).getSource());
        mediaModel.setLive(false);
        mediaModel.setCategory(recentVideos.get(position).getCategory());
        mediaModel.setAdTag(PreRollAdsManager.getDefault(getActivity()).getAdTag(false));


        ReportAppAnalytics.fireEvent("Landing Page Video Streaming", "Landing Page", "Landing Related", mediaModel.getTitle(), null);


        // Playback reinitialises the shared player on the activity's playerView, then plays the
        // model built above.
        if (playerActivity != null) {
            ExoPlayerManagerForPlayerActivity.get(getActivity()).init(false, playerActivity.playerView).playMedia(mediaModel);
        }

        // The details area is rebuilt in place from the clicked item instead of opening a new
        // fragment. It must be refilled before setDataToViews, which reads anchorName and
        // topicsList.
        anchorName = recentVideos.get(position).getAnchor();
        title.setText(recentVideos.get(position).getTitle());
        source.setText(recentVideos.get(position).getSource());
        topicsList = new ArrayList<>(Arrays.asList(recentVideos.get(position).getTopics()));
        length.setText(Utility.getFormattedStringFromSec(recentVideos.get(position).getDuration()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            description.setText(Html.fromHtml(recentVideos.get(position).getDescription(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
        else
            description.setText(Html.fromHtml(recentVideos.get(position).getDescription()));
        date.setText(Utility.getAgoTime(recentVideos.get(position).getPublishDtm()));

        // loadRelatedVideos reshuffles recentVideos, so all reads of recentVideos.get(position) for
        // the clicked item must happen before this call. After it, the same position points at a
        // different video.
        loadRelatedVideos();
        setDataToViews();
        // Brings the rebuilt page back near the top, since the tapped row sat lower in the list.
        scrollView.scrollTo(5, 10);
    }

    /**
     * Lays the guest carousel out as a horizontal, non-reversed row.
     */
    private void setRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The toggle reads the current expanded state. A collapse shows the down arrow and an expand
     * shows the up arrow, with one analytics event for each, and both changes animate.
     */
    @Override
    public void onClick(View view) {
        if (expandableLayout.isExpanded()) {
            ReportAppAnalytics.fireEvent("Landing Page Video Streaming", "Landing Page", "Collapse", null, null);
            arrowUpDown.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.arrow_down));
            expandableLayout.collapse(true);
        } else {
            ReportAppAnalytics.fireEvent("Landing Page Video Streaming", "Landing Page", "Expand", null, null);
            arrowUpDown.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.arrow_up));
            expandableLayout.expand(true);
        }
    }


    @Override
    public void onPlayNext() {
        // The row count guard makes sure position 0 exists. For example, if the cached feed parsed
        // to an empty list, a play-next request does nothing.
        if (relatedShows.getCount() > 0)
            callOnItemClicked(0);
    }

}
