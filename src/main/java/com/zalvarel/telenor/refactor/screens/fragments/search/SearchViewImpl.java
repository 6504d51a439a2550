/*
 * Builds and drives the search screen UI from the fragment_search layout. Construction inflates
 * the layout and fills the idle state with shuffled suggested anchors, topic chips and live
 * channels read from preferences. It also wires the back button and the keyboard search action,
 * and starts loading a banner ad. A submitted term switches the screen to a loading state and goes
 * to every registered Search.Listener. When results come back through onBindSearchResults, the
 * video list, anchors whose names contain the term and matching live channels are bound; the term
 * waits in mTerm between those two calls, so onSearch must run before results are bound.
 */
package com.zalvarel.telenor.refactor.screens.fragments.search;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.adapters.AnchorsCarouselListAdapter;
import com.zalvarel.telenor.adapters.ChannelsCarouselListAdapter;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.models.Topic;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchViewImpl
                        extends BaseObservableView<Search.Listener>
                            implements Search{

    /**
     * Feed type string passed to GenericFeedAdapter for the result rows.
     */
    private String ARGS_FEED_TYPE = "search";

    private ScreenNavigator mNav;
    /**
     * At most nine shuffled anchors shown as suggestions; matching a search term reads the full
     * stored list instead.
     */
    private List<Anchor> mAnchors;
    /**
     * All stored channels, or an empty list when none are stored, so filtering by term never
     * iterates null.
     */
    private List<Channel> mChannels;

    /**
     * Last non-empty submitted term, reused when results are bound to filter anchors and channels.
     */
    private String mTerm;
    private EditText mSearchView;

    private LinearLayout anchorVideoLayout, anchorsLayout, anchorTopicLayout;
    private RecyclerView anchorSearchRv, searchResultRv, anchorsRv, liveResultRv, liveRv;
    private CarouselScrollListener listener;
    private LayoutInflater inflater;
    private FlexboxLayout topicsFlex;
    private TextView noItems;
    private ProgressBar progressBar;
    private ProgressBar searchResultPb;
    private ImageView backButton;
    private LinearLayout adLayout;

    public SearchViewImpl(LayoutInflater inflater, ViewGroup container, ScreenNavigator nav) {
        this.inflater = inflater;
        this.mNav = nav;

        // The root view must be set before init and bindAdsView, because both look up children
        // with findViewById.
        setRootView(inflater.inflate(R.layout.fragment_search, container, false));
        init();
        bindAdsView();
    }

    private void init() {

        // log screen view
        ReportEvent.getInstance(getContext()).searchScreenView();

        anchorSearchRv = findViewById(R.id.anchorsSearchRv);
        searchResultRv = findViewById(R.id.searchResultRv);
        anchorsRv = findViewById(R.id.anchorsRv);
        liveResultRv = findViewById(R.id.liveResultRv);
        liveRv = findViewById(R.id.liveRv);
        // Reports the first rightward scroll of the suggested-anchors carousel, then detaches
        // itself.
        listener = new CarouselScrollListener();
        anchorsRv.addOnScrollListener(listener);
        anchorTopicLayout = findViewById(R.id.anchorTopicLayout);
        anchorsLayout = findViewById(R.id.anchorsLayout);
        anchorVideoLayout = findViewById(R.id.anchorVideoLayout);
        mSearchView = findViewById(R.id.searchView);
        backButton = findViewById(R.id.backButton);
        adLayout = findViewById(R.id.adLayout);
        topicsFlex = findViewById(R.id.topicsFlex);
        progressBar = findViewById(R.id.progressBar);
        searchResultPb = findViewById(R.id.searchResultPb);
        noItems = findViewById(R.id.noItems);

        topicsFlex.setJustifyContent(JustifyContent.CENTER);
        bindAnchors();
        bindTopics();
        bindLiveChannels();
        // Idle state: suggestions visible, the result area and the spinner hidden.
        anchorTopicLayout.setVisibility(View.VISIBLE);
        anchorVideoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the suggestion state before listeners react; the fragment responds by
                // popping the back stack.
                close();
                for (Search.Listener l : getListeners())
                    l.onBackPressed();
            }
        });

        mSearchView.setSingleLine();
        // This call replaces the IME_ACTION_DONE set above, so the keyboard shows a search action,
        // which the editor listener below checks for.
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is always consumed, but a term that trims to empty, such as
                // three spaces, starts no search; other actions return false so default handling
                // continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String term = mSearchView.getText().toString().trim();
                    if (!term.isEmpty())
                        onSearch(term);
                    return true;
                }
                return false;
            }
        });

        // The result list scrolls vertically inside the page with nested scrolling turned off.
        setSearchResultRv(searchResultRv);
    }

    public void onSearch(String term) {
        // A null or empty term returns the screen to the suggestion state instead of searching.
        if (term != null && !term.isEmpty()) {
            mTerm = term;
            adLayout.setVisibility(View.GONE);
            // log event
            ReportEvent.getInstance(getContext()).textualSearchResults(term.toLowerCase());

            anchorVideoLayout.setVisibility(View.GONE);
            anchorTopicLayout.setVisibility(View.GONE);
            // The spinner stays up until onBindSearchResults hides it.
            progressBar.setVisibility(View.VISIBLE);

            // Each listener gets the term; the fragment turns it into a use-case fetch whose
            // result comes back through onBindSearchResults.
            for (Search.Listener l : getListeners()) {
                l.onSearch(term);
            }

        } else {
            close();
        }
    }

    @Override
    public void onBindSearchResults(List<Video> list) {
        // Each bind replaces the earlier adapter with a fresh one; an empty list only shows the
        // noItems label and leaves the layouts as onSearch set them.
        if (list.size() > 0) {
            GenericFeedAdapter feedAdapter = new GenericFeedAdapter(getContext(), list, ARGS_FEED_TYPE, new OnItemClickListener() {
                @Override
                public void onItemClick(Video video) {
                    for (Search.Listener l : getListeners())
                        l.onItemClicked(video);
                }
            });
            noItems.setVisibility(View.GONE);
            searchResultRv.setVisibility(View.VISIBLE);
            searchResultRv.setAdapter(feedAdapter);
            anchorVideoLayout.setVisibility(View.VISIBLE);
            anchorTopicLayout.setVisibility(View.GONE);
        } else {
            noItems.setVisibility(View.VISIBLE);
            searchResultRv.setVisibility(View.GONE);
        }
        // Both spinners are hidden and the anchor and channel results are rebuilt whether or not
        // any videos were found.
        progressBar.setVisibility(View.GONE);
        searchResultPb.setVisibility(View.GONE);
        // Uses mTerm from the last onSearch; the toLowerCase calls in both filters need it to be
        // non-null.
        bindSearchAnchorsView(mTerm);
        bindLiveChannelResult(mTerm);
    }

    private void bindLiveChannelResult(String term) {
        List<Channel> filteredChannels = getFilteredChannels(term);
        // With no name match it falls back to every channel, so a term like "xyz" that matches
        // nothing shows all stored channels. The list is a new one, so shuffling it leaves the
        // order of mChannels alone.
        if (filteredChannels.size() == 0) {
            filteredChannels.addAll(mChannels);
        }
        // This carousel is laid out vertically, unlike the horizontal suggestion carousels.
        setSearchResultRv(liveResultRv);
        Collections.shuffle(filteredChannels);
        ChannelsCarouselListAdapter adapter = new ChannelsCarouselListAdapter(filteredChannels, mNav);
        liveResultRv.setAdapter(adapter);
    }

    private List<Channel> getFilteredChannels(String term) {
        List<Channel> filteredList = new ArrayList<>();
        // Case-insensitive substring match: "NEWS" matches a channel named "Daily News".
        for (Channel channel : mChannels) {
            if (channel.getName().toLowerCase().contains(term.toLowerCase())) {
                filteredList.add(channel);
            }
        }
        return filteredList;
    }

    private void setSearchResultRv(RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        view.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the suggestions again and hides the results and the spinner; used on back press and
     * for an empty search term.
     */
    private void close() {
        anchorVideoLayout.setVisibility(View.GONE);
        anchorTopicLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void bindTopics() {
        // Topics come from stored preferences; null leaves the flex box empty, and the order is
        // shuffled on every construction.
        List<Topic> topics = new GoonjPrefs(getContext()).getTopics();
        if (topics != null) {
            Collections.shuffle(topics);
            for (Topic topic : topics) {
                topicsFlex.addView(getTextView(topic.getName()));
            }
        }
    }

    private View getTextView(final String value) {
        View view = inflater.inflate(R.layout.topics_single_item, null);
        TextView textView = view.findViewById(R.id.item);
        textView.setText(value);
        textView.setBackgroundResource(R.drawable.text_rounded);
        // Each chip opens SearchResultActivity for its own topic name, captured in value, and logs
        // the click.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nIntent = new Intent(getContext(), SearchResultActivity.class);
                nIntent.putExtra("tab", "Search");
                nIntent.putExtra("TYPE", "Topic");
                nIntent.putExtra("TOPIC_NAME", value);
                getContext().startActivity(nIntent);
                // log event
                ReportEvent.getInstance(getContext()).searchSuggestedTopicsClick();
            }
        });
        return view;
    }

    private void bindAnchors() {
        mAnchors = getPrefs().getAnchors();
        if (mAnchors != null) {
            Collections.shuffle(mAnchors);
            // Shuffle, then keep the first nine: twelve stored anchors yield nine random ones and
            // five yield all five. Copying into a new ArrayList detaches the result from subList's
            // view of the stored list.
            mAnchors =  new ArrayList<>(mAnchors.size() > 9 ? mAnchors.subList(0, 9) : (mAnchors));
            AnchorsCarouselListAdapter adapter = new AnchorsCarouselListAdapter(mAnchors, getContext(), "Search_Suggested_Anchors", "Search");
            setRecyclerView(anchorsRv);
            anchorsRv.setAdapter(adapter);
        }
    }

    private void bindLiveChannels() {
        mChannels = getPrefs().getChannels();
        if (mChannels != null) {
            Collections.shuffle(mChannels);
            ChannelsCarouselListAdapter adapter = new ChannelsCarouselListAdapter(mChannels, mNav);
            setRecyclerView(liveRv);
            liveRv.setAdapter(adapter);
        } else {
            // The empty list lets getFilteredChannels and the fallback addAll run without a null
            // check; no suggestion carousel is bound in this case.
            mChannels = new ArrayList<>();
        }
    }

    private void bindSearchAnchorsView(String term) {
        // Reads the anchors again from preferences rather than using mAnchors, so matches come
        // from all stored anchors, not just the nine suggested.
        List<Anchor> anchors = new GoonjPrefs(getContext()).getAnchors();
        if (anchors == null)
            anchors = new ArrayList<>();
        List<Anchor> filteredAnchors = new ArrayList<>();
        for (Anchor anchor : anchors) {
            if (anchor.getName().toLowerCase().contains(term.toLowerCase())) {
                filteredAnchors.add(anchor);
            }
        }

        // The anchor section is shown only when at least one anchor name contains the term.
        if (filteredAnchors.size() > 0) {
            anchorsLayout.setVisibility(View.VISIBLE);
            setRecyclerView(anchorSearchRv);
            anchorSearchRv.setAdapter(new AnchorsCarouselListAdapter(filteredAnchors,
                    getContext(), "Search_Results_Anchors", "Search"));

        } else {
            anchorsLayout.setVisibility(View.GONE);
        }
    }

    private void bindAdsView() {

        final FrameLayout mainAdLayout = findViewById(R.id.mainAdLayout);
        LinearLayout adContainer = findViewById(R.id.adView);
        final TextView loadingAd = findViewById(R.id.loadingAd);
        // The ad area stays hidden until an ad loads, and a failed load keeps it hidden.
        mainAdLayout.setVisibility(View.GONE);
        PublisherAdView mAdView = new PublisherAdView(getContext());
        mAdView.setAdSizes(AdSize.LARGE_BANNER);
        mAdView.setAdUnitId(Constants.LANDING_PAGE_320x100_AD_UNIT_ID);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadingAd.setVisibility(View.GONE);
                mainAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mainAdLayout.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });


        // Create an ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        // Clearing the container first leaves a single ad view in it.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
    }

    private void setRecyclerView(RecyclerView mRv) {
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private class CarouselScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positive dx is a scroll to the right; on the first one the event is logged and the
            // listener removed, so it fires at most once per view.
            if (dx > 0) {
                // log event
                ReportEvent.getInstance(getContext()).searchSuggestedAnchorsScroll();
                anchorsRv.removeOnScrollListener(listener);
            }
        }
    };

}
