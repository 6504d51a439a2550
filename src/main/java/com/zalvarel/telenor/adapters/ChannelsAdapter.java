/*
 * Shows channels as round thumbnails in an AdapterView, recycling row views through a
 * LiveViewHolder kept in each view's tag. Each bind loads the channel's thumbnail with Picasso and
 * shows a gradient overlay unless the channel's status is STATUS_PLAYING.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.Channel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChannelsAdapter extends BaseAdapter {

    private Context context;
    private List<Channel> list;

    public ChannelsAdapter(@NonNull Context context, @NonNull List<Channel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list instead of calling get. getView casts and uses this
        // result, so it depends on being asked only for positions below getCount.
        if(list.size() > 0)
            return list.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LiveViewHolder liveViewHolder;
        // A holder is made only when a view is inflated, then recovered through the tag, so each
        // recycled view keeps one holder and skips repeated lookups.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.new_live_layout, parent,false);
            liveViewHolder = new LiveViewHolder(convertView);
            convertView.setTag(liveViewHolder);
        }else
            liveViewHolder = (LiveViewHolder) convertView.getTag();

        Channel channel = (Channel) getItem(position);
        Picasso.get().load(channel.getThumbnail()).into(liveViewHolder.thumbnail);
        // A STATUS_PLAYING channel shows no gradient, and every other status shows it. Because
        // both branches set visibility, a recycled view carries no stale overlay.
        if(channel.getStatus() == Channel.Status.STATUS_PLAYING)
            liveViewHolder.gradientView.setVisibility(View.GONE);
        else
            liveViewHolder.gradientView.setVisibility(View.VISIBLE);

        return convertView;
    }

    public class LiveViewHolder{
        private CircleImageView thumbnail;
        private View gradientView;

        LiveViewHolder(View view){
            thumbnail = view.findViewById(R.id.thumb);
            gradientView = view.findViewById(R.id.gradientView);
        }
    }
}
