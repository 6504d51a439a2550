/*
 * Reads the Video extra, sets the player title from it, and starts it through the player manager
 * as a non-live MediaModel carrying a pre-roll ad tag. The details fragment is added on first
 * creation only and comes back from the FragmentManager after recreation.
 */
package com.zalvarel.telenor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.fragment.MediaDetailsFragment;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.utility.Constants;

/**
 * The oldest feeds' video page: plays the "vodItem" extra in its PlayerView and shows
 * MediaDetailsFragment below it with the "vodItem" and "feed" extras as arguments.
 */
public class PlayerActivity extends AppCompatActivity {

    public PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        playerView = findViewById(R.id.playerView);

        // The extra is required: every step below reads it.
        Video vodItem = (Video) getIntent().getSerializableExtra("vodItem");
        refreshDataSource(vodItem);

        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(vodItem.getId());
        // The stream URL is built from the file name rather than taken from the Video itself.
        mediaModel.setUrl(Constants.getVodStreamingLink(vodItem.getFileName()));
        mediaModel.setTitle(vodItem.getTitle());
        mediaModel.setFilename(vodItem.getFileName());
        mediaModel.setNetwork(vodItem.getSource());
        mediaModel.setCategory(vodItem.getCategory());
        mediaModel.setLive(false);
        mediaModel.setAdTag(PreRollAdsManager.getDefault(this).getAdTag(false));
        ExoPlayerManagerForPlayerActivity.get(this).init(false, playerView).playMedia(mediaModel);

        // Only on first creation; after recreation the restored fragment already sits in
        // detailsFrame, and another replace would swap it for a fresh instance.
        if (savedInstanceState == null) {
            MediaDetailsFragment fragment = new MediaDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.detailsFrame, fragment).commit();
        }
    }

    // The details fragment plays the next item itself; the player's title follows it.
    public void refreshDataSource(Video vodItem) {
        // Only the controller title changes here; playback is not touched.
        playerView.getController().setTitle(vodItem.getTitle());
    }
}
