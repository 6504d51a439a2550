/*
 * Groups five list adapters. Four of them extend BaseAdapter and feed AdapterView widgets; the
 * guest carousel feeds a RecyclerView. Each adapter stores the list and Context it was built with
 * and reads the list by position on every call, so the list's size and order decide the rows.
 * Thumbnails load asynchronously through Picasso, and each row's small progress bar is hidden in
 * both the success and the error callback. The recent-videos adapter also mixes ad rows into the
 * video rows and builds a new ad view and request for each ad row.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.AnchorsModel;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Holds no state of its own. Every adapter is a static nested class, so each can be built without
 * an Adapters instance.
 */
public class Adapters {



    /**
     * Feeds a list of videos in which some entries are ad slots. An entry whose tile type is
     * TILE_TYPE_AD becomes an ad row; every other entry becomes a thumbnail row with title,
     * source, age and view count.
     */
    public static class RecentVideosAdapter extends BaseAdapter
    {


        /**
         * The caller's list is kept by reference and read on every call, so its size and order
         * decide the rows.
         */
        private List<Video> list;
        private Context context;

        public RecentVideosAdapter(List<Video> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever entries move within the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The tile type is checked before anything is inflated, so ad entries never reach the
            // video binding below and need no title or thumbnail.
            if(list.get(position).getTileType() == Video.TileType.TILE_TYPE_AD){

                // A new view is inflated on every call and convertView is never reused, so an ad
                // row and a video row can never be handed each other's layout.
                View adItemView = LayoutInflater.from(context).inflate(R.layout.landing_page_ad_layout, parent, false);

                bindAdsView(adItemView);

                return adItemView;
            }

            final View itemView = LayoutInflater.from(context).inflate(R.layout.thumbnail_layout,parent,false);

            TextView title = itemView.findViewById(R.id.title)
                    ,source = itemView.findViewById(R.id.source)
                    ,timeAgo = itemView.findViewById(R.id.timeAgo);
            final ImageView thumbnail = itemView.findViewById(R.id.thumb);
            final ProgressBar smallPb = itemView.findViewById(R.id.smallPb);
            TextView viewCount = itemView.findViewById(R.id.views);

            // The thumbnail loads asynchronously. The callback hides the progress bar once the
            // image arrives; on failure it first shows the no_image_found drawable.
            Picasso.get().load(list.get(position).getThumbnail()).into(thumbnail, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    smallPb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    thumbnail.setImageResource(R.drawable.no_image_found);
                    smallPb.setVisibility(View.GONE);
                }
            });

            title.setText(list.get(position).getTitle());
            // The count is joined to the label by string concatenation with no formatting; for
            // example, a count of 1200 shows as "Views: 1200".
            viewCount.setText("Views: " + list.get(position).getViewsCount());
            source.setText(list.get(position).getSource());
            timeAgo.setText(Utility.getAgoTime(list.get(position).getPublishDtm()));

            return itemView;
        }

        /**
         * Builds a fresh LARGE_BANNER ad view for one ad row and starts its request. The outer
         * layout stays hidden until the listener reports a loaded ad, so a slow or failed ad takes
         * up no space in the list.
         */
        private void bindAdsView(View view) {
            FrameLayout mainAdLayout = view.findViewById(R.id.mainAdLayout);
            LinearLayout adContainer = view.findViewById(R.id.adView);
            
            //Ad settings
            final TextView loadingAd = view.findViewById(R.id.loadingAd);
            // Hidden before the request starts; only onAdLoaded makes it visible again.
            mainAdLayout.setVisibility(View.GONE);

            PublisherAdView adView = new PublisherAdView(context);
            adView.setAdSizes(AdSize.LARGE_BANNER);
            adView.setAdUnitId(Constants.LANDING_PAGE_320x100_AD_UNIT_ID);

            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    // Hides the loading label and reveals the layout in the same callback, so the
                    // label and the ad are never shown together.
                    loadingAd.setVisibility(View.GONE);
                    mainAdLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the layout stays GONE, so the row shows no empty ad frame.
                    mainAdLayout.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }
            });

            // The request carries a single custom targeting pair under the key "Section".
            PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                    .addCustomTargeting("Section", " News_ROS")
                    .build();
            adView.loadAd(publisherAdRequest);

            // Clears the container first, so it holds exactly one ad view, the one just created.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }




    /**
     * Shows anchors as selectable tiles. Each tile has a name and a round thumbnail, and its check
     * icon, text colour and background follow the anchor's isSelected flag.
     */
    public static class AnchorAdapter extends BaseAdapter {


        Context context;
        List<Anchor> list;


        public AnchorAdapter(Context context, List<Anchor> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View mView, ViewGroup mViewGroup) {
            // A recycled view is reused when one is given. The holder, however, is rebuilt from
            // that view on every call rather than stored as a tag, so each bind repeats the
            // findViewById lookups.
            if(mView==null)
                mView = LayoutInflater.from(context).inflate(R.layout.adapter_anchor,null);
            MyViewHolder holder = new MyViewHolder(mView);

            String thumb = list.get(position).getThumb();
            // The holder is captured by the callback; on failure the callback swaps in
            // no_image_found, and in both cases it hides the progress bar.
            Picasso.get().load(thumb).into(holder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    holder.smallPb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.thumbnail.setImageResource(R.drawable.no_image_found);
                    holder.smallPb.setVisibility(View.GONE);
                }
            });

            holder.title.setText(list.get(position).getName());
            holder.thumbnail.setBorderColor(Color.parseColor("#4E555B"));
            // Both branches set all three of icon, text colour and background, so a recycled tile
            // never keeps the previous anchor's selection look.
            if (list.get(position).isSelected()) {
                holder.checkIcon.setImageResource(R.drawable.ic_check_filled);
                holder.title.setTextColor(Color.WHITE);
                holder.bgView.setBackground(ContextCompat.getDrawable(context, R.drawable.anchors_bg_selected));
            }
            else
            {
                holder.checkIcon.setImageResource(R.drawable.ic_check_unfilled);
                holder.title.setTextColor(Color.GRAY);
                holder.bgView.setBackground(ContextCompat.getDrawable(context, R.drawable.anchors_bg_not_selected));
            }
            return mView;
        }

        /**
         * Caches the five child views of one tile, looked up by id. It is built fresh on each
         * getView call.
         */
        class MyViewHolder{
            TextView title;
            CircleImageView thumbnail;
            ProgressBar smallPb;
            ImageView checkIcon;
            View bgView;
            MyViewHolder(View view){
                title =  view.findViewById(R.id.title);
                thumbnail = view.findViewById(R.id.thumb);
                smallPb = view.findViewById(R.id.smallPb);
                checkIcon = view.findViewById(R.id.check_icon);
                bgView = view.findViewById(R.id.view);
            }
        }
    }



    /**
     * Renders programs with the same adapter_anchor tile and the same selection styling as
     * AnchorAdapter. It reads name, thumbnail and isSelected from Program instead of Anchor.
     */
    public static class ProgramAdapter extends BaseAdapter {


        Context context;
        List<Program> list;


        public ProgramAdapter(Context context, List<Program> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View mView, ViewGroup mViewGroup) {
            if(mView==null)
                mView = LayoutInflater.from(context).inflate(R.layout.adapter_anchor,null);
            MyViewHolder holder = new MyViewHolder(mView);

            String thumb = list.get(position).getThumb();
            Picasso.get().load(thumb).into(holder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    holder.smallPb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.thumbnail.setImageResource(R.drawable.no_image_found);
                    holder.smallPb.setVisibility(View.GONE);
                }
            });

            holder.title.setText(list.get(position).getName());
            holder.thumbnail.setBorderColor(Color.parseColor("#4E555B"));
            // As with the anchor tiles, each branch sets icon, text colour and background
            // together, so recycled tiles carry no stale selection styling.
            if (list.get(position).isSelected()) {
                holder.checkIcon.setImageResource(R.drawable.ic_check_filled);
                holder.title.setTextColor(Color.WHITE);
                holder.bgView.setBackground(ContextCompat.getDrawable(context, R.drawable.anchors_bg_selected));
            }
            else
            {
                holder.checkIcon.setImageResource(R.drawable.ic_check_unfilled);
                holder.title.setTextColor(Color.GRAY);
                holder.bgView.setBackground(ContextCompat.getDrawable(context, R.drawable.anchors_bg_not_selected));
            }
            return mView;
        }

        /**
         * The same five-view lookup as the anchor holder, rebuilt on every bind.
         */
        class MyViewHolder{
            TextView title;
            CircleImageView thumbnail;
            ProgressBar smallPb;
            ImageView checkIcon;
            View bgView;
            MyViewHolder(View view){
                title =  view.findViewById(R.id.title);
                thumbnail = view.findViewById(R.id.thumb);
                smallPb = view.findViewById(R.id.smallPb);
                checkIcon = view.findViewById(R.id.check_icon);
                bgView = view.findViewById(R.id.view);
            }
        }
    }



    /**
     * The filter sheet's anchor grid: the anchor row of AnchorAdapter, bound from AnchorsModel.
     */
    public static class AnchorsAdapter extends BaseAdapter {

        Context context;
        List<AnchorsModel> list;

        public AnchorsAdapter(Context context, List<AnchorsModel> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks each child view up directly instead of going through a holder. The request uses
         * Picasso's error drawable, so the onError callback only has to hide the progress bar.
         */
        @Override
        public View getView(int position, View mView, ViewGroup mViewGroup) {
            if (mView == null)
                mView = LayoutInflater.from(context).inflate(R.layout.adapter_anchor, null);
            CircleImageView thumbnail = mView.findViewById(R.id.thumb);
            ProgressBar smallPb = mView.findViewById(R.id.smallPb);
            Picasso.get().load(list.get(position).getImage()).error(R.drawable.no_image_found).into(thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    smallPb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    smallPb.setVisibility(View.GONE);
                }
            });
            TextView title = mView.findViewById(R.id.title);
            title.setText(list.get(position).getTitle());
            // The flag is read once, and all three selection-dependent properties are chosen from
            // it. Icon, text colour and background therefore always agree, and a recycled view is
            // fully reset.
            boolean selected = list.get(position).isSelected();
            ((ImageView) mView.findViewById(R.id.check_icon)).setImageResource(selected ? R.drawable.ic_check_filled : R.drawable.ic_check_unfilled);
            title.setTextColor(selected ? Color.WHITE : Color.GRAY);
            mView.findViewById(R.id.view).setBackground(ContextCompat.getDrawable(context, selected ? R.drawable.anchors_bg_selected : R.drawable.anchors_bg_not_selected));
            return mView;
        }
    }

    /**
     * The video details' guests carousel: one round thumbnail and name per guest.
     */
    public static class GuestCarouselListAdapter extends RecyclerView.Adapter<GuestCarouselListAdapter.GuestHolder> {

        List<String> list;
        Context context;

        public GuestCarouselListAdapter(List<String> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public GuestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached to it, so the layout's root parameters
            // are resolved and the RecyclerView attaches the view itself.
            return new GuestHolder(LayoutInflater.from(context).inflate(R.layout.adapter_anchor_popular, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GuestHolder holder, int position) {
            holder.name.setText(list.get(position));
            // Each list entry is a guest name. The image URL is derived from that name through
            // Constants.ThumbnailManager.getAnchorThumbnail, and Picasso's error() supplies
            // no_image_found when the load fails.
            Picasso.get().load(Constants.ThumbnailManager.getAnchorThumbnail(list.get(position))).error(R.drawable.no_image_found).into(holder.thumb, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.pb.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Static, so a holder keeps no reference to the adapter.
         */
        static class GuestHolder extends RecyclerView.ViewHolder {
            TextView name;
            CircleImageView thumb;
            ProgressBar pb;

            GuestHolder(View view) {
                super(view);
                name = view.findViewById(R.id.guestName);
                thumb = view.findViewById(R.id.hostThumb);
                pb = view.findViewById(R.id.hostSmallPb);
            }
        }
    }
}
