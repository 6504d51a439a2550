/*
 * Inflates the live-feed layout and exposes its grid, player, header and ad container to the
 * fragment. bindGrid must run before the adapter-backed getters are used, because it creates the
 * adapter. It also wires grid taps to onItemClick, sets the share action and shows the view count
 * of the channel at the shared index. A tap stores the position in
 * Constants.LIVE_CHANNEL_DEFAULT_INDEX, forwards it to each registered listener and updates the
 * view count text.
 */
package com.zalvarel.telenor.refactor.screens.fragments.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.ChannelsAdapter;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class ChannelsViewImpl extends BaseObservableView<ChannelsView.Listener> implements ChannelsView, AdapterView.OnItemClickListener {
    private List<Channel> channels;
    private GridView mGridView;
    private PlayerView mPlayerView;
    private ChannelsAdapter mAdapter;
    private LinearLayout mPublisherAdLayout;

    private CircleImageView mSmallIcon;
    private TextView mChannelName, mViews;

    /**
     * The layout is inflated without attaching it to container, and its views are looked up at
     * once, so every getter is ready when construction returns.
     */
    public ChannelsViewImpl(LayoutInflater inflater, ViewGroup container) {
        setRootView(inflater.inflate(R.layout.fragment_feed_live, container, false));
        init();
    }

    private void init() {
        mGridView = findViewById(R.id.channelsGrid);
        mPlayerView = findViewById(R.id.playerView);
        mSmallIcon = findViewById(R.id.smallChannelIcon);
        mChannelName = findViewById(R.id.channelName);
        mPublisherAdLayout = findViewById(R.id.publisherAdViewLiveContainer);
        mViews = findViewById(R.id.views);
    }

    @Override
    public void bindGrid(List<Channel> channels) {
        // A null list is stored but leaves the adapter unset, so getNumberOfChannels would then
        // throw a NullPointerException.
        this.channels = channels;
        if (this.channels != null) {
            mAdapter = new ChannelsAdapter(getContext(), this.channels);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
            mPlayerView.getController().setInfoVisibility(View.GONE);
            // The share action reads the shared index when tapped, so it shares whichever channel
            // was last tuned, not the one current at binding.
            mPlayerView.getController().setOnShareListener(() -> {
                Utility.fireShareIntent(getContext(), this.channels.get(Constants.LIVE_CHANNEL_DEFAULT_INDEX).getSlug(), this.channels.get(Constants.LIVE_CHANNEL_DEFAULT_INDEX).getId(), true);
            });
            // Reads the shared static index, which the fragment sets to the channel it plays first.
            if (!this.channels.isEmpty())
                mViews.setText("Views: " + getViews(this.channels.get(Constants.LIVE_CHANNEL_DEFAULT_INDEX).getViewsCount()));
        }
    }

    @Override
    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    @Override
    public Integer getNumberOfChannels() {
        return mAdapter.getCount();
    }

    @Override
    public ImageView getSmallIcon() {
        return mSmallIcon;
    }

    @Override
    public TextView getNetworkTxtView() {
        return mChannelName;
    }

    @Override
    public ChannelsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public List<Channel> getListItems() {
        // Returns a read-only view of the bound list, which reflects later changes to that list.
        return Collections.unmodifiableList(channels);
    }

    @Override
    public LinearLayout getPublisherAdContainerLayout() {
        return mPublisherAdLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Constants.LIVE_CHANNEL_DEFAULT_INDEX = position;

        // Listeners are notified only when the adapter is non-empty; the shared index is set even
        // when no listener is registered.
        for (ChannelsView.Listener listener : getListeners()) {
            if (getAdapter().getCount() > 0) {
                listener.onItemClick(position, (Channel) mAdapter.getItem(position));
            }
        }

        mViews.setText("Views: " + getViews(((Channel) mAdapter.getItem(position)).getViewsCount()));
    }

    /**
     * Counts up to 999, and any negative value, are shown as is. Larger counts are divided by 1000
     * raised to floor(log10(n)/3) and given the matching suffix, with at most one decimal. E.g.
     * 1500 gives size 1 and "1.5K", and 2,345,678 gives size 2 and "2.3M".
     */
    private String getViews(int viewsCount) {
        if (viewsCount <= 999) {
            return String.valueOf(viewsCount);
        }
        String[] suffix = new String[]{"", "K", "M", "B", "P"}; //Create a suffix array
        int size = (int) (Math.log10(viewsCount) / Math.log10(1000));
        //create a decimalformat object with one point after ","
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        //return formatted number with suffix
        return decimalFormat.format(viewsCount / Math.pow(1000, size)) + suffix[size];
    }
}
