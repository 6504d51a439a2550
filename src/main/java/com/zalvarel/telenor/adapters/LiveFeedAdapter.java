/*
 * Shows each LiveModel as a row inflated from new_live_layout, keeping the row's view lookups in a
 * LiveViewHolder stored as the row's tag so recycled rows skip findViewById. Picasso loads the
 * thumbnail into the round image, and the row's small progress bar is hidden once the load ends,
 * with a fallback drawable on error. A gradient overlay is shown on every row except those whose
 * status is playing.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.LiveModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LiveFeedAdapter extends ArrayAdapter<LiveModel> {

    private Context context;

    public LiveFeedAdapter(@NonNull Context context, @NonNull List<LiveModel> objects) {
        super(context, R.layout.new_live_layout, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LiveViewHolder liveViewHolder;
        // A recycled row without a holder tag is not reused as is; a fresh row is inflated and
        // tagged instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_live_layout, parent, false);
            liveViewHolder = new LiveViewHolder(convertView);
            convertView.setTag(liveViewHolder);

        } else {

            liveViewHolder = (LiveViewHolder) convertView.getTag();
            if (liveViewHolder == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.new_live_layout, parent, false);
                liveViewHolder = new LiveViewHolder(convertView);
                convertView.setTag(liveViewHolder);
            }
        }


        // getItem can return null, and then the recycled row keeps whatever it last showed.
        LiveModel liveModel = getItem(position);
        if (liveModel != null) {

            // The anonymous Picasso callback needs an effectively final reference to the holder.
            final LiveViewHolder finalViewHolder = liveViewHolder;
            Picasso.get().load(liveModel.getThumbnail()).into(liveViewHolder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    finalViewHolder.pBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    finalViewHolder.thumbnail.setImageResource(R.drawable.no_image_found);
                    finalViewHolder.pBar.setVisibility(View.GONE);
                }
            });

            // Only STATUS_PLAYING hides the gradient; any other status, including null, shows it.
            if (liveModel.getStatus() == LiveModel.Status.STATUS_PLAYING){
                liveViewHolder.gradientView.setVisibility(View.GONE);
            }else {
                liveViewHolder.gradientView.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    /**
     * Holds the three child views looked up once per inflated row; getView reads them on every
     * bind.
     */
    public class LiveViewHolder {

        private ProgressBar pBar;
        private CircleImageView thumbnail;
        private View gradientView;

        LiveViewHolder(View root) {
            pBar = root.findViewById(R.id.smallPb);
            thumbnail =  root.findViewById(R.id.thumb);
            gradientView = root.findViewById(R.id.gradientView);
        }


    }
}
