package com.zalvarel.telenor.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvarel.telenor.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The player's place on screen: the surface area, an overlay frame the ad UI is drawn into, and
 * the controls on top. A tap on the player shows or hides the controls.
 */
public class PlayerView extends FrameLayout {

    private FrameLayout overlayFrameLayout;
    private CustomPlayerControlView controller;
    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view must come before the two lookups below, since the overlay and
        // controls are found among its new children.
        LayoutInflater.from(context).inflate(R.layout.exo_player_view, this);
        overlayFrameLayout = findViewById(R.id.exo_overlay);
        controller = findViewById(R.id.exo_controller);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggle();
            }
        });
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        // The controls drive the same player that getPlayer hands out, so the two always agree
        // after this call.
        controller.setPlayer(player);
    }

    public Player getPlayer() {
        return player;
    }

    public CustomPlayerControlView getController() {
        return controller;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }
}
