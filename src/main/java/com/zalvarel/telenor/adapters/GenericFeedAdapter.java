/*
 * Turns a list of Video items into a mixed vertical feed, where each item's tile type picks one of
 * six row kinds: video thumbnails, anchor carousels, program carousels, anchor or program search
 * results with a follow toggle, a load-more footer, and a medium-rectangle ad. getItemViewType
 * maps the tile type to a view type, and onCreateViewHolder inflates the matching layout and
 * holder. onBindViewHolder then passes the holder to a bind method that reads the item at the
 * holder's current adapter position. The list passed in is held by reference and changed in place
 * by addFooter and removeFooter. Clicks on video rows go to the OnItemClickListener and follow
 * toggles write through DBHelper, and both are reported through ReportEvent.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.utils.ProgressIndicatorView;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This is the caller's own list, not a copy, so addFooter and removeFooter change the caller's
     * list, and every count, view type and bind reads whatever the list holds at that moment.
     */
    private List<Video> listItems;

    /**
     * These values serve both as RecyclerView view types and as the tile type codes compared in
     * getItemViewType; DFP ads use 5, but that type also catches any code not listed here.
     */
    private static final int TILE_TYPE_THUMBNAIL = 0;
    private static final int TILE_TYPE_ANCHORS = 1;
    private static final int TILE_TYPE_FOOTER = 2;
    private static final int TILE_TYPE_PROGRAMS = 3;
    private static final int TILE_TYPE_SEARCH_RESULT_LAYOUT = 4;
    private static final int TILE_TYPE_DFP_AD = 5;
    private OnItemClickListener listener;
    /**
     * One footer object is reused for the adapter's lifetime, and removeFooter finds it with
     * List.remove(Object), so the instance removed is the one addFooter inserted.
     */
    private Video mFooter;
    private GoonjPrefs prefs;
    /**
     * Kept in the lowercase form the ad section mapping expects, for example "sports". Video click
     * reporting capitalizes its first letter, and the carousels receive it unchanged as their tab.
     */
    private String feedType;
    private String tab;

    public GenericFeedAdapter(Context context, List<Video> listItems, String feedType, OnItemClickListener listener) {
        init(context, listItems, feedType, listener);
        mFooter = new Video(Video.TileType.TILE_TYPE_FOOTER);
    }

    /**
     * Only the follow toggles in search result rows report this tab; until it is set they pass
     * null to ReportEvent.
     */
    public void setTabForReporting(final String tab) {
        this.tab = tab;
    }


    private synchronized void init(Context context, List<Video> listItems, String feedType, OnItemClickListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.listener = listener;
        this.prefs = new GoonjPrefs(context);
        this.feedType = feedType;
    }

    @Override
    public int getItemViewType(int position) {
        // A tile type of, say, 7 falls to the default and renders as an ad row, so an unrecognized
        // item does not fail here but shows as an advertisement.
        switch ((listItems.get(position)).getTileType()) {
            case TILE_TYPE_THUMBNAIL:
                return TILE_TYPE_THUMBNAIL;
            case TILE_TYPE_ANCHORS:
                return TILE_TYPE_ANCHORS;
            case TILE_TYPE_FOOTER:
                return TILE_TYPE_FOOTER;
            case TILE_TYPE_PROGRAMS:
                return TILE_TYPE_PROGRAMS;
            case TILE_TYPE_SEARCH_RESULT_LAYOUT:
                return TILE_TYPE_SEARCH_RESULT_LAYOUT;
            default:
                return TILE_TYPE_DFP_AD;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TILE_TYPE_THUMBNAIL:
                viewHolder = new ThumbsViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_feed_item, parent, false));
                break;

            case TILE_TYPE_ANCHORS:
                // Anchor and program rows share one layout and holder class; only the bind method
                // chosen in onBindViewHolder decides which carousel adapter fills it.
                viewHolder = new AnchorsOrProgramViewHolder(LayoutInflater.from(context).inflate(R.layout.popular_anchors_layout, parent, false));
                break;

            case TILE_TYPE_FOOTER:
                viewHolder = new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false));
                break;
            case TILE_TYPE_PROGRAMS:
                viewHolder = new AnchorsOrProgramViewHolder(LayoutInflater.from(context).inflate(R.layout.popular_anchors_layout, parent, false));
                break;
            case TILE_TYPE_SEARCH_RESULT_LAYOUT:
                viewHolder = new SearchAnchorProgramHolder(LayoutInflater.from(context).inflate(R.layout.search_anchor_program_holder_item, parent, false));
                break;
            default:
                viewHolder = new AdsViewHolder(LayoutInflater.from(context).inflate(R.layout.dfp_banner_layout, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type instead of re-reading the item, and each bind method
        // below looks up its item at getAdapterPosition rather than the position argument.
        switch (holder.getItemViewType()) {
            case TILE_TYPE_THUMBNAIL:
                ThumbsViewHolder thumbsViewHolder = (ThumbsViewHolder) holder;
                bindThumbsView(thumbsViewHolder, thumbsViewHolder.getAdapterPosition(), listener);
                break;

            case TILE_TYPE_ANCHORS:
                AnchorsOrProgramViewHolder anchorsOrProgramViewHolder = (AnchorsOrProgramViewHolder) holder;
                bindAnchorView(anchorsOrProgramViewHolder, anchorsOrProgramViewHolder.getAdapterPosition());
                break;
            case TILE_TYPE_FOOTER:
                bindFooterView((FooterViewHolder) holder); //no data to bind.
                break;
            case TILE_TYPE_PROGRAMS:
                AnchorsOrProgramViewHolder programsViewHolder = (AnchorsOrProgramViewHolder) holder;
                bindProgramsView(programsViewHolder, programsViewHolder.getAdapterPosition());
                break;

            case TILE_TYPE_SEARCH_RESULT_LAYOUT:
                SearchAnchorProgramHolder searchAnchorProgramHolder = (SearchAnchorProgramHolder) holder;
                bindSearchResultView(searchAnchorProgramHolder, searchAnchorProgramHolder.getAdapterPosition());
                break;
            default://TILE_TYPE_DFP_AD
                AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
                // The feed category has to be set before bindAdsView, because that method reads it
                // back from the holder to pick the ad targeting section.
                adsViewHolder.setFeedCategory(feedType);
                bindAdsView(adsViewHolder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    private void bindThumbsView(ThumbsViewHolder holder, final int position, final OnItemClickListener listener) {
        holder.txtTitle.setText(listItems.get(position).getTitle());
        holder.txtSource.setText(listItems.get(position).getSource());
        // Counts go through getViews, so 1500 shows as "Views: 1.5K" and 999 stays "Views: 999".
        holder.txtViewsCount.setText("Views: " + getViews(listItems.get(position).getViewsCount()));
        holder.txtDuration.setText(Utility.getFormattedStringFromSec(listItems.get(position).getDuration()));
        String timeToShow = Utility.getAgoTime(listItems.get(position).getPublishDtm());
        holder.txtTime.setText(timeToShow);


        // The progress indicator is hidden on both outcomes, and on failure the no_image_found
        // drawable is set in place of the thumbnail.
        Picasso.get().load(listItems.get(position).getThumbnail()).into(holder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                holder.pBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                holder.thumbnail.setImageResource(R.drawable.no_image_found);
                holder.pBar.setVisibility(View.GONE);
            }
        });
        holder.thumbMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, so this check stops a click from reading
                // past the end of the list after items were removed from it.
                if(listItems.size() > position) {
                    // The feed type is sent with its first letter upper-cased, so "pakistan" is
                    // reported as "Pakistan", and the listener is called only after the report.
                    ReportEvent.getInstance(context).videoClick(listItems.get(position).getTitle(),
                            feedType.substring(0, 1).toUpperCase() + feedType.substring(1));
                    listener.onItemClick(listItems.get(position));
                }
            }
        });
    }

    /**
     * Numbers of 999 or less come back as plain digits, which also keeps zero and negatives away
     * from Math.log10. Otherwise digitGroups counts whole thousands: 1500 gives log10 of about
     * 3.18, divided by 3 is 1.06, truncated to 1, and 1500 / 1000 = 1.5 becomes "1.5K", while
     * 2,000,000 gives 2 and "2M". The pattern keeps at most one decimal and adds grouping
     * separators.
     */
    private String getViews(int views) {
        if (views <= 999) {
            return String.valueOf(views);
        }
        final String[] units = new String[]{"", "K", "M", "B", "P"};
        // Math.Log10() is useful for determining number length
        int digitGroups = (int) (Math.log10(views) / Math.log10(1000)); // Find number of digits in groups of 3
        // Format the number
        return new DecimalFormat("#,##0.#").format(views / Math.pow(1000, digitGroups)) + units[digitGroups];
    }


    class ThumbsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtSource, txtDuration, txtViewsCount, txtTime;
        private ProgressIndicatorView pBar;
        private ImageView thumbnail;
        private LinearLayout thumbMainLayout;

        ThumbsViewHolder(View itemView) {
            super(itemView);
            thumbMainLayout = itemView.findViewById(R.id.thumbMainLayout);
            txtTitle = itemView.findViewById(R.id.title);
            txtDuration = itemView.findViewById(R.id.duration);
            txtTime = itemView.findViewById(R.id.timeAgo);
            txtSource = itemView.findViewById(R.id.source);
            pBar = itemView.findViewById(R.id.progressBar);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            txtViewsCount = itemView.findViewById(R.id.views_count);
        }
    }

    class SearchAnchorProgramHolder extends RecyclerView.ViewHolder {

        private CircleImageView anchorImage;
        private FrameLayout followUnFollowLayout;
        private ImageView followStateIcon;
        private TextView followStateText, headingText;

        SearchAnchorProgramHolder(View itemView) {
            super(itemView);
            anchorImage = itemView.findViewById(R.id.anchorImage);
            followUnFollowLayout = itemView.findViewById(R.id.follow_unfollow_layout);
            followStateIcon = itemView.findViewById(R.id.followStateIcon);
            followStateText = itemView.findViewById(R.id.followStateText);
            headingText = itemView.findViewById(R.id.headingText);
        }
    }

    class AnchorsOrProgramViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        AnchorsOrProgramViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.guestCarousel);
        }
    }

    /**
     * Builds a new carousel adapter and layout manager on every bind, so a recycled holder shows
     * the anchors of the item now at its position; every anchor carousel uses the same reporting
     * label.
     */
    private void bindAnchorView(AnchorsOrProgramViewHolder holder, int position) {
        List<Anchor> anchorsList = listItems.get(position).getAnchorsList();
        AnchorsCarouselListAdapter mAdapter = new AnchorsCarouselListAdapter(anchorsList, context, "Pakistan_Anchor_Carousel", feedType);
        setRecyclerView(holder.recyclerView);
        holder.recyclerView.setAdapter(mAdapter);
    }

    private void bindProgramsView(AnchorsOrProgramViewHolder holder, int position) {
        List<Program> programList = listItems.get(position).getProgramsList();
        // A null programs list falls back to the programs stored in GoonjPrefs.
        if (null == programList) {
            programList = prefs.getPrograms();
        }
        // The shuffle reorders the source list itself, whether the item's or the one from prefs,
        // and it runs on every bind, so a programs row scrolled off and back shows a new order.
        Collections.shuffle(programList);
        // At most nine programs are shown: a shuffled list of 12 is cut to its first 9, while a
        // list of 5 stays 5. Copying into a new ArrayList keeps the carousel from holding a
        // subList view of the source.
        List<Program> shownPrograms = new ArrayList<>(programList.size() > 9 ? programList.subList(0, 9) : programList);
        ProgramsCarouselListAdapter mAdapter = new ProgramsCarouselListAdapter(shownPrograms, context, "Program_Carousel", feedType);
        setRecyclerView(holder.recyclerView);
        holder.recyclerView.setAdapter(mAdapter);
    }

    /**
     * getAnchor supplies both the heading and the key looked up in the follow store, and getTag
     * decides whether a toggle follows an anchor (1) or a program (2).
     */
    private void bindSearchResultView(final SearchAnchorProgramHolder searchAnchorProgramHolder, final int position) {
        searchAnchorProgramHolder.headingText.setText(listItems.get(position).getAnchor());
        Picasso.get().load(listItems.get(position).getThumbnail()).into(searchAnchorProgramHolder.anchorImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                searchAnchorProgramHolder.anchorImage.setImageResource(R.drawable.no_image_found);
            }
        });

        // The icon and label start from the stored follow state: a followed name shows the
        // unfollow icon and "Unfollow", otherwise the follow icon and "Follow".
        final DBHelper dbHelper = new DBHelper(context);
        if (dbHelper.isAnchorTopicProgramFollowed(listItems.get(position).getAnchor())) {
            searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.unfollow);
            searchAnchorProgramHolder.followStateText.setText("Unfollow");
        } else {
            searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.follow);
            searchAnchorProgramHolder.followStateText.setText("Follow");
        }

        // Only tags 1 and 2 get a click listener here; for any other tag this bind sets none.
        if (listItems.get(position).getTag() == 1) {
            searchAnchorProgramHolder.followUnFollowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is read again from DBHelper at click time rather than taken from
                    // the bound label, so each click flips whatever is stored and the view is
                    // updated to match.
                    if (dbHelper.isAnchorTopicProgramFollowed(listItems.get(position).getAnchor())) {
                        dbHelper.deleteUserFollowing(listItems.get(position).getAnchor());
                        searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.follow);
                        searchAnchorProgramHolder.followStateText.setText("Follow");
                        ReportEvent.getInstance(context).shootMoreVideosUnfollow(tab);
                        // Names are reported with spaces turned into underscores, so "Morning
                        // Show" becomes "Morning_Show".
                        ReportEvent.getInstance(context).shootAnchorUnFollowSelect(listItems.get(position).getAnchor().replace(" ", "_"));
                    } else {
                        dbHelper.insertUserFollowing(listItems.get(position).getAnchor(), 1);
                        searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.unfollow);
                        searchAnchorProgramHolder.followStateText.setText("Unfollow");
                        ReportEvent.getInstance(context).shootMoreVideosFollow(tab);
                        ReportEvent.getInstance(context).shootAnchorFollowSelect(listItems.get(position).getAnchor().replace(" ", "_"));
                    }
                }
            });
        } else if (listItems.get(position).getTag() == 2) {
            searchAnchorProgramHolder.followUnFollowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dbHelper.isAnchorTopicProgramFollowed(listItems.get(position).getAnchor())) {
                        dbHelper.deleteUserFollowing(listItems.get(position).getAnchor());
                        searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.follow);
                        searchAnchorProgramHolder.followStateText.setText("Follow");
                        // This is the same toggle as for anchors, but it is stored with type 2 and
                        // reported through the program follow events.
                        ReportEvent.getInstance(context).shootProgramUnFollowSelect(listItems.get(position).getAnchor().replaceAll(" ", "_"));
                        ReportEvent.getInstance(context).shootMoreVideosUnfollow(tab);

                    } else {
                        dbHelper.insertUserFollowing(listItems.get(position).getAnchor(), 2);
                        searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.unfollow);
                        searchAnchorProgramHolder.followStateText.setText("Unfollow");
                        ReportEvent.getInstance(context).shootProgramsFollowSelect(listItems.get(position).getAnchor().replaceAll(" ", "_"));
                        ReportEvent.getInstance(context).shootMoreVideosFollow(tab);
                    }
                }
            });
        }
    }

    class AdsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays visible until the ad listener reports a loaded ad.
         */
        private TextView loadingAd;
        private LinearLayout mPublisherAdViewContainer;
        private TextView advertisement;
        private String feedCategory;

        AdsViewHolder(View itemView) {
            super(itemView);
            loadingAd = itemView.findViewById(R.id.loadingAd);
            mPublisherAdViewContainer = itemView.findViewById(R.id.publisherAdViewMediumRectContainer);
            advertisement = itemView.findViewById(R.id.advertisement);
        }

        String getFeedCategory() {
            return feedCategory;
        }

        void setFeedCategory(String feedCategory) {
            this.feedCategory = feedCategory;
        }
    }

    /**
     * The loading label is hidden only in onAdLoaded, so a failed request leaves it showing.
     */
    private void bindAdsView(final AdsViewHolder adsViewHolder) {
        // A new ad view is created and a new request is sent on every bind. The container's old ad
        // is destroyed and cleared first so a recycled row never holds two ads.
        PublisherAdView mPublisherAdViewMediumRect = new PublisherAdView(context);

        mPublisherAdViewMediumRect.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mPublisherAdViewMediumRect.setAdUnitId(Constants.DOUBLE_CLICK_300X250_AD_UNIT_ID);
        mPublisherAdViewMediumRect.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adsViewHolder.loadingAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
            }
        });

        String category;
        String feedCategory = adsViewHolder.getFeedCategory();
        // Maps the lowercase feed type to the ad section name; a null category and any unlisted
        // type both fall back to "Topstories".
        if (feedCategory != null) {
            switch (adsViewHolder.getFeedCategory()) {
                case "topstories":
                    category = "Topstories";
                    break;
                case "myfeed":
                    category = "MyFeed";
                    break;
                case "pakistan":
                    category = "Pakistan";
                    break;
                case "programs":
                    category = "Programs";
                    break;
                case "sports":
                    category = "Sports";
                    break;
                case "world":
                    category = "World";
                    break;
                case "viral":
                    category = "Viral";
                    break;
                case "featured":
                    category = "Featured";
                    break;
                default:
                    category = "Topstories";
                    break;
            }
        } else {
            category = "Topstories";
        }


        // The section goes out as the custom targeting key "Section", so feed type "world" targets
        // Section=World.
        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .addCustomTargeting("Section", category)
                .build();
        mPublisherAdViewMediumRect.loadAd(publisherAdRequest);
        // The first child is cast to PublisherAdView, which relies on the container holding only
        // ad views added by earlier binds of this method.
        if (adsViewHolder.mPublisherAdViewContainer.getChildCount() > 0)
            ((PublisherAdView) adsViewHolder.mPublisherAdViewContainer.getChildAt(0)).destroy();
        adsViewHolder.mPublisherAdViewContainer.removeAllViews();
        adsViewHolder.mPublisherAdViewContainer.addView(mPublisherAdViewMediumRect);
    }

    //Footer for load more
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Appends the shared footer at the end and refreshes the whole list; calling it twice adds two
     * references to the same footer.
     */
    public void addFooter() {
        listItems.add(listItems.size(), mFooter);
        notifyDataSetChanged();
    }

    /**
     * Removes the first occurrence of the footer instance, if present, and refreshes all rows;
     * when the footer is absent the list is unchanged but notifyDataSetChanged still runs.
     */
    public void removeFooter() {
        listItems.remove(mFooter);
        notifyDataSetChanged();
    }

    // The rows open a video through the listener and play none in place, so no row is playing.
    public int getCurrentlyPlayingIndex() {
        return -1;
    }

    /**
     * Stretches a row to the parent's height when fullScreen is true and back to wrap-content
     * otherwise; requestLayout makes the new height take effect, and a null row is ignored.
     */
    public void setFullScreen(View row, boolean fullScreen) {
        if (row != null) {
            row.getLayoutParams().height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            row.requestLayout();
        }
    }

    private void bindFooterView(final FooterViewHolder footerViewHolder) {
    }
}
