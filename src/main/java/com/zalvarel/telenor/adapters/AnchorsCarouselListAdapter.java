/*
 * Binds anchors into RecyclerView carousel tiles, where an entry whose id is "ADD_ANCHOR" is drawn
 * as a fixed "follow more" tile instead of an anchor. Tapping that tile reports an analytics event
 * and posts an "add_more" MessageEvents on the default EventBus for a subscriber to act on.
 * Tapping any other tile reports a carousel click under the reportingEvent given at construction,
 * then opens SearchResultActivity for that anchor and forwards the tab string. The stored Context
 * serves both the analytics calls and the activity start.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.MessageEvents;
import com.zalvarel.telenor.utility.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnchorsCarouselListAdapter extends RecyclerView.Adapter<AnchorsCarouselListAdapter.MyViewHolder> {

    private List<Anchor> list;
    private Context context;
    /**
     * The label sent to ReportEvent.carouselClick on each normal tile tap; tab is passed on
     * unchanged as the "tab" extra.
     */
    private String reportingEvent;
    private String tab;

    public AnchorsCarouselListAdapter(List<Anchor> list, Context context, String reportingEvent, String tab) {
        this.list = list;
        this.context = context;
        this.reportingEvent = reportingEvent;
        this.tab = tab;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_anchor_popular, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // Reads the entry through getAdapterPosition, as the click handler below does again at tap
        // time, so a tap acts on whatever entry the holder shows at that moment.
        holder.guest.setText(list.get(holder.getAdapterPosition()).getName());

        // The null check runs first, so anchors without an id take the normal branch instead of
        // throwing. Only an id equal to "ADD_ANCHOR" gets the followmore tile.
        if (list.get(holder.getAdapterPosition()).getId() != null && list.get(holder.getAdapterPosition()).getId().equals("ADD_ANCHOR"))
        {
            // Cancels any Picasso load still aimed at this recycled thumbnail; otherwise a late
            // callback from a previous anchor could replace the followmore image.
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.followmore);
            holder.smallPb.setVisibility(View.GONE);

            holder.anchorbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the analytics call depends on the null check; the EventBus event is
                    // posted either way.
                    if (context != null)
                        ReportEvent.getInstance(context).myFeedFollowMoreClick();

                    EventBus.getDefault().post(new MessageEvents("add_more"));
                }
            });
        }
        else
        {
            Picasso.get().load(list.get(holder.getAdapterPosition()).getThumb()).into(holder.thumbnail, new Callback() {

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

            holder.anchorbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ReportEvent.getInstance(context).carouselClick(reportingEvent);

                    // The anchor's name is sent as ANCHOR_NAME. It is also passed, with the
                    // argument 1, to getIconThumbs, whose result is sent as ANCHOR_PICTURE.
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("tab",tab);
                    intent.putExtra("TYPE","Anchor");
                    intent.putExtra("ANCHOR_NAME", list.get(holder.getAdapterPosition()).getName());
                    intent.putExtra("ANCHOR_PICTURE", Constants.ThumbnailManager.getIconThumbs(list.get(holder.getAdapterPosition()).getName(), 1));
                    context.startActivity(intent);
                }
            });
        }


    }



    @Override
    public int getItemCount() {
        return list.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView guest;
        public CircleImageView thumbnail;
        public ProgressBar smallPb;
        LinearLayout anchorbox;

        public MyViewHolder(View view){
            super(view);
            guest = view.findViewById(R.id.guestName);
            thumbnail = view.findViewById(R.id.hostThumb);
            smallPb = view.findViewById(R.id.hostSmallPb);
            anchorbox = view.findViewById(R.id.anchor_layout);
        }
    }




}
