/*
 * Binds a horizontal carousel of programs, with one circular thumbnail and name per tile. A
 * program whose id is "ADD_ANCHOR" is drawn as a follow-more tile that posts an "add_more"
 * MessageEvents on the default EventBus. Every other program loads its thumbnail through Picasso
 * and opens SearchResultActivity for that program on click.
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
import com.zalvarel.telenor.models.MessageEvents;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.utility.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProgramsCarouselListAdapter extends RecyclerView.Adapter<ProgramsCarouselListAdapter.MyViewHolder> {
    private List<Program> list;
    private Context context;
    /**
     * This label is passed to ReportEvent.carouselClick on each program tap.
     */
    private String reportingEvent;
    /**
     * Forwarded unchanged as the "tab" extra of the search result intent.
     */
    private String tab;

    public ProgramsCarouselListAdapter(List<Program> list, Context context, String reportingEvent, String tab) {
        this.list = list;
        this.context = context;
        this.reportingEvent = reportingEvent;
        this.tab = tab;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView guest;
        public CircleImageView thumbnail;
        public ProgressBar smallPb;
        LinearLayout anchorbox;

        public MyViewHolder(View view) {
            super(view);
            guest = view.findViewById(R.id.guestName);
            thumbnail = view.findViewById(R.id.hostThumb);
            smallPb = view.findViewById(R.id.hostSmallPb);
            anchorbox = view.findViewById(R.id.anchor_layout);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_anchor_popular, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.guest.setText(list.get(holder.getAdapterPosition()).getName());
        // The id is null-checked first because equals is called on it, and only this exact id
        // selects the follow-more tile.
        if (list.get(holder.getAdapterPosition()).getId() != null && list.get(holder.getAdapterPosition()).getId().equals("ADD_ANCHOR")) {
            // Cancelling any pending Picasso load stops a request started while this recycled
            // holder showed a program from overwriting the follow-more image.
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.followmore);
            holder.smallPb.setVisibility(View.GONE);
            holder.anchorbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context != null) {
                        // The report is skipped when there is no context, but the event is posted
                        // either way.
                        ReportEvent.getInstance(context).myFeedFollowMoreClick();
                    }
                    EventBus.getDefault().post(new MessageEvents("add_more"));
                }
            });
        } else {
            // The spinner is hidden whether the thumbnail loads or fails, and on failure the
            // no_image_found drawable is shown.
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
                public void onClick(View view) {
                    // Reads the program at click time through getAdapterPosition, then opens the
                    // search screen with TYPE "Program", the program name and an icon looked up by
                    // that name.
                    ReportEvent.getInstance(context).carouselClick(reportingEvent);
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("tab", tab);
                    intent.putExtra("TYPE", "Program");
                    intent.putExtra("PROGRAM_NAME", list.get(holder.getAdapterPosition()).getName());
                    intent.putExtra("PROGRAM_PICTURE", Constants.ThumbnailManager.getIconThumbs(list.get(holder.getAdapterPosition()).getName(), 2));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
