/*
 * Binds channels into RecyclerView carousel tiles that show a name and a thumbnail, using the
 * adapter_anchor_popular tile layout. A tap puts the channel's id into a Bundle under the key "ID"
 * and hands it to the ScreenNavigator given at construction, which does the navigation, so the
 * adapter keeps no Context. Failed thumbnail loads fall back to no_image_found, and the progress
 * bar is hidden either way.
 */
package com.zalvarel.telenor.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChannelsCarouselListAdapter extends RecyclerView.Adapter<ChannelsCarouselListAdapter.MyViewHolder> {

    private List<Channel> list;
    private ScreenNavigator mScreenNavigator;

    public ChannelsCarouselListAdapter(List<Channel> list, ScreenNavigator mScreenNavigator) {
        this.list = list;
        this.mScreenNavigator = mScreenNavigator;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_anchor_popular, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // The entry is read through getAdapterPosition, which is the same lookup the click handler
        // repeats.
        holder.guest.setText(list.get(holder.getAdapterPosition()).getName());
        Picasso.get().load(list.get(holder.getAdapterPosition()).getThumbnail()).into(holder.thumbnail, new Callback() {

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
                // The channel is looked up again at tap time, so the id sent is that of the entry
                // the tile shows when it is tapped, even after the list has shifted.
                Bundle bundle = new Bundle();
                bundle.putString("ID", list.get(holder.getAdapterPosition()).getId());
                mScreenNavigator.toSpecificChannel(bundle);
            }
        });
    }



    @Override
    public int getItemCount() {
        return list.size();
    }



    /**
     * Holds the name, thumbnail, progress bar and clickable box of one tile, found once when the
     * holder is created.
     */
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
