/*
 * Contract between the live channels screen and its layout: the fragment binds the channel list
 * through it, reaches the player, header views, adapter and ad container, and hears grid taps via
 * Listener.
 */
package com.zalvarel.telenor.refactor.screens.fragments.channels;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.telenor.adapters.ChannelsAdapter;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface ChannelsView extends ObservableView<ChannelsView.Listener> {
    void bindGrid(List<Channel> channels);
    PlayerView getPlayerView();
    Integer getNumberOfChannels();
    ImageView getSmallIcon();
    TextView getNetworkTxtView();
    ChannelsAdapter getAdapter();
    List<Channel> getListItems();
    LinearLayout getPublisherAdContainerLayout();

    /**
     * Receives the grid position and the adapter item at that position.
     */
    interface Listener {
        void onItemClick(Integer position, Channel channel);
    }
}
