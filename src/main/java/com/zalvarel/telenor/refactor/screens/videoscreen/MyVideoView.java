package com.zalvarel.telenor.refactor.screens.videoscreen;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.obervables.ObservableView;

/**
 * Contract for the video landing screen view; the host activity registers as its Listener in
 * onStart and unregisters in onStop, so callbacks only arrive while started.
 */
public interface MyVideoView extends ObservableView<MyVideoView.Listener> {

    FrameLayout getPlayerFrame();

    ImageView getBackArrow();

    PlayerView getPlayerView();

    /**
     * shouldMaintainStack is passed true by the landing activity on every call, including when a
     * new intent replaces the current video.
     */
    void playVideo(Video video, boolean shouldMaintainStack);

    void updateMetadata(Video video);

    void bindAdsView();

    interface Listener{

        void onBackButtonClicked();

        void onVideoClick(Video video);
    }
}
