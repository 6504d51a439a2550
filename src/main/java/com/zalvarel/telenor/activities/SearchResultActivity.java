/*
 * Shows a paged list of videos filtered by an anchor, program, topic or channel, chosen by the
 * intent's "TYPE" extra. onCreate leaves at once if TYPE is missing. init picks the query path and
 * name, sets up the list and asks for the first page. Each request fetches 15 items at the current
 * offset. The first response builds the adapter, with a header tile for Anchor and Program; later
 * responses append to the same vodListItems. The scroll listener moves offset forward by 15 when
 * the last row is visible. offset, isBusyInApiCall and moreVideos are shared between the request
 * callbacks and the scroll listener.
 */
package com.zalvarel.telenor.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.RecyclerViewDataManager;
import com.zalvarel.telenor.utility.Utility;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity {

    private RecyclerView searchRecycler;

    private RecyclerViewDataManager recyclerViewDataManager;
    private GenericFeedAdapter feedAdapter;
    private LinearLayoutManager customLayoutManager;

    /**
     * Used as the screen title, passed to the adapter and the landing screen, and chosen among
     * "Anchor", "Program", "Topic" and "Landing" by the switch in init.
     */
    private String FEED_TYPE;
    private ProgressBar pb;
    private FeedScrollListener feedScrollListener;
    private String url, query;
    private List<Video> vodListItems;
    /**
     * Set to false once a later page comes back empty; after that, reaching the end only removes
     * the footer.
     */
    boolean moreVideos = true;
    /**
     * Header tile shown first in the list; it is set only for Anchor and Program, and stays null
     * otherwise.
     */
    private Video searchItem;
    private String tab;
    /**
     * The skip value sent to the API, moved in steps of 15.
     */
    private int offset = 0;
    /**
     * True while a request is pending, so scrolling cannot start a second one.
     */
    private boolean isBusyInApiCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        FEED_TYPE = getIntent().getStringExtra("TYPE");
        // Capitalises the first letter of the "tab" extra for reporting; some callers send none.
        tab = getIntent().getStringExtra("tab");
        if (tab != null && !tab.isEmpty())
            tab = tab.substring(0, 1).toUpperCase() + tab.substring(1);
        // This check must come before init, because a switch on a null String throws
        // NullPointerException.
        if (FEED_TYPE == null) {
            finish();
            return;
        }
        init();
    }

    private void init() {
        feedScrollListener = new FeedScrollListener();
        recyclerViewDataManager = new RecyclerViewDataManager();
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView anchorProgramOrTopic = findViewById(R.id.anchorProgramOrTopic);
        anchorProgramOrTopic.setText(FEED_TYPE);

        switch (FEED_TYPE) {
            case "Anchor":
                searchItem = new Video();
                searchItem.setTileType(Video.TileType.TILE_TYPE_SEARCH_RESULT_LAYOUT);
                searchItem.setAnchor(getIntent().getStringExtra("ANCHOR_NAME"));
                searchItem.setThumbnail(getIntent().getStringExtra("ANCHOR_PICTURE"));
                searchItem.setTag(1);
                query = getIntent().getStringExtra("ANCHOR_NAME");
                // The encoded name is appended straight after "=" when the request URL is built.
                url = "/video?anchor=";
                break;
            case "Program":
                searchItem = new Video();
                searchItem.setTileType(Video.TileType.TILE_TYPE_SEARCH_RESULT_LAYOUT);
                searchItem.setAnchor(getIntent().getStringExtra("PROGRAM_NAME"));
                searchItem.setThumbnail(getIntent().getStringExtra("PROGRAM_PICTURE"));
                searchItem.setTag(2);
                query = getIntent().getStringExtra("PROGRAM_NAME");
                url = "/video?program=";
                break;
            case "Topic":
                anchorProgramOrTopic.setText(getIntent().getStringExtra("TOPIC_NAME"));
                url = "/video?topics=";
                query = getIntent().getStringExtra("TOPIC_NAME");
                break;
            case "Landing":
                anchorProgramOrTopic.setText(getIntent().getStringExtra("CHANNEL_NAME"));
                url = "/video?source=";
                query = getIntent().getStringExtra("CHANNEL_NAME");
                break;
        }

        searchRecycler = findViewById(R.id.searchRecycler);
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.VISIBLE);

        vodListItems = new ArrayList<>();
        try {
            // URL-encodes the name, so "Ali Khan" becomes "Ali+Khan"; if encoding throws, query
            // keeps its previous value.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setRecyclerView(searchRecycler);
        // performNetworkOperation sets the busy flag before returning, so scrolling during the
        // first request does not start another one.
        searchRecycler.addOnScrollListener(feedScrollListener);

        performNetworkOperation();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            searchRecycler.setNestedScrollingEnabled(true);
        }
    }

    private void performNetworkOperation() {
        // Asks for the page of 15 results at the current offset. The URL ends as base + path +
        // encoded name + "&limit=15&skip=" + offset.
        isBusyInApiCall = true;
        // Example: Anchor "Ali Khan" at offset 30 gives API_BASE_URL +
        // "/video?anchor=Ali+Khan&limit=15&skip=30".
        String finalString = Constants.API_BASE_URL + url + query + "&limit=15&skip=" + offset;

        new RestClient(SearchResultActivity.this, finalString, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                pb.setVisibility(View.GONE);
                // An empty list means this is the first page, so the adapter is created only once.
                if (vodListItems.size() == 0) {
                    if (searchItem != null)
                        vodListItems.add(searchItem);

                    // The unprocessed parsed feed from this first page; it is sent whole to the
                    // landing screen on each click, and later pages are never added to it.
                    final List rawList = JSONParser.getFeed(response);
                    // The header tile, when present, goes in first so it stays at position 0.
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    feedAdapter = new GenericFeedAdapter(SearchResultActivity.this, vodListItems, FEED_TYPE, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Video video) {
                            Utility.log("");
                            // The clicked video gets the program name only when the screen was
                            // opened with a PROGRAM_NAME extra.
                            if (getIntent().hasExtra("PROGRAM_NAME"))
                                video.setProgram(getIntent().getStringExtra("PROGRAM_NAME"));
                            Intent intent = new Intent(SearchResultActivity.this, VideoLandingScreenActivity.class);
                            intent.putExtra("videoObject", video);
                            intent.putExtra("feed", FEED_TYPE);
                            intent.putExtra("feed_list", (Serializable) rawList);
                            startActivity(intent);
                        }
                    });
                    // tab may be null when the caller sent no "tab" extra.
                    feedAdapter.setTabForReporting(tab);
                    searchRecycler.setAdapter(feedAdapter);
                } else {
                    // The footer is taken out, the new items are appended and the footer is put
                    // back, so it always stays last.
                    removeFooter();
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)));
                    addFooter();
                    // The response is parsed and processed again here; a page that yields zero
                    // items marks the end of results and removes the footer for good.
                    if (recyclerViewDataManager.processDataSet(JSONParser.getFeed(response)).size() == 0) {
                        moreVideos = false;
                        removeFooter();
                    }
                    feedAdapter.notifyDataSetChanged();
                }
                // Cleared only after the list is updated, so the next end-of-list scroll can ask
                // for another page.
                isBusyInApiCall = false;
            }

            @Override
            public void onFailed(int errorCode, String response) {
                // On failure the spinner is hidden and the offset goes back to the failed page, so
                // the next scroll to the end asks for it again; the list keeps whatever it had.
                pb.setVisibility(View.GONE);
                // Example: a failure at offset 30 sets it back to 15, and the next scroll adds 15
                // to retry 30; a failed first page leaves it at 0.
                if (offset > 0)
                    offset = offset - 15;
                isBusyInApiCall = false;
            }
        }).executeReq();
    }

    private void addFooter() {
        // Appends the footer at the end of the list.
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter() {
        // Removes the footer if present and does nothing otherwise.
        if (vodListItems.contains(recyclerViewDataManager.getFooter()))
            vodListItems.remove(recyclerViewDataManager.getFooter());
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        customLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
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
            int visibleItemCount = customLayoutManager.getChildCount();
            int firstVisibleItem = customLayoutManager.findFirstVisibleItemPosition();
            customLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = customLayoutManager.getItemCount();

            // Example: first visible position 10 plus 5 visible children equals 15 items, so the
            // last row is on screen; the non-zero check stops an empty list from matching.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {//When last item is shown
                if (!moreVideos)
                    removeFooter();
                else if (!isBusyInApiCall) {
                    // The next page of 15 follows the last one shown.
                    offset = offset + 15;
                    performNetworkOperation();
                }
            }

        }
    }
}
