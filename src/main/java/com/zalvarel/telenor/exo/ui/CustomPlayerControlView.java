/*
 * Inflates its layout, finds every control and wires each click to an optional listener; with no
 * listener set, a click only makes its local change. setPlayer links the view to a SimpleExoPlayer
 * so play and pause follow its state, and when playback ends a countdown fills the up next label
 * and then calls the play-next listener. The bitrate list shares a list of four qualities with its
 * BitrateAdapter: the quality button shows or hides it, a pick hides it again and is passed on,
 * and resetBitrateSelection clears it.
 */
package com.zalvarel.telenor.exo.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.BitrateAdapter;
import com.zalvarel.telenor.models.BitRatesModel;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls over the player: title and live badge, info, share, the quality list, previous,
 * play/pause, next, the time bar and fullscreen. When a video ends, an "up next" countdown runs
 * and then asks for the next video.
 */
public class CustomPlayerControlView extends FrameLayout {

    /**
     * Length of the up next countdown; the timer runs COUNTDOWN_SECONDS * 1000 ms and ticks every
     * 1000 ms.
     */
    private static final int COUNTDOWN_SECONDS = 5;

    private TextView title, live, upNext;
    private View info, share, quality, previous, play, pause, next, timeBar;
    private Button fullscreenButton;
    private RecyclerView bitrateList;
    /**
     * Shared with bitrateAdapter, which writes the selected flags into these same objects.
     */
    private List<BitRatesModel> bitrates = new ArrayList<>();
    private BitrateAdapter bitrateAdapter;

    /**
     * Null until setPlayer; until then play and pause only change the buttons and notify.
     */
    private SimpleExoPlayer player;
    private boolean fullscreen;
    private String upNextTitle;
    /**
     * The running up next timer, or null; at most one runs, since startCountdownTimer cancels any
     * previous one first.
     */
    private CountDownTimer countDownTimer;

    private BitrateAdapter.OnBitrateItemClickListener onBitrateItemClickListener;
    private OnPlayPauseClickListener onPlayPauseClickListener;
    private OnFullscreenListener onFullscreenListener;
    private OnPlayNextListener onPlayNextListener;
    private OnTrackChangeClickListener onTrackChangeClickListener;
    private OnShareListener onShareListener;
    private PlayerControlView.VisibilityListener visibilityListener;

    public CustomPlayerControlView(Context context) {
        this(context, null);
    }

    public CustomPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_custom_player_control_view, this);
        title = findViewById(R.id.exo_title);
        live = findViewById(R.id.exo_live);
        upNext = findViewById(R.id.exo_up_next);
        info = findViewById(R.id.exo_info);
        share = findViewById(R.id.exo_share);
        quality = findViewById(R.id.exo_quality);
        previous = findViewById(R.id.exo_prev);
        play = findViewById(R.id.exo_play);
        pause = findViewById(R.id.exo_pause);
        next = findViewById(R.id.exo_next);
        timeBar = findViewById(R.id.exo_progress);
        fullscreenButton = findViewById(R.id.exo_fullscreen);
        bitrateList = findViewById(R.id.exo_bitrate_list);

        // The same labels as the quality setting; Utility turns them into stream names.
        bitrates.add(new BitRatesModel(0, "Auto", false));
        bitrates.add(new BitRatesModel(1, "Data Saver", false));
        bitrates.add(new BitRatesModel(2, "Medium", false));
        bitrates.add(new BitRatesModel(3, "High", false));
        // The adapter has already marked the pick as selected; this wrapper hides the list and
        // forwards the pick.
        bitrateAdapter = new BitrateAdapter(bitrates, new BitrateAdapter.OnBitrateItemClickListener() {
            @Override
            public void onClick(BitRatesModel bitRatesModel, int pos) {
                bitrateList.setVisibility(GONE);
                if (onBitrateItemClickListener != null)
                    onBitrateItemClickListener.onClick(bitRatesModel, pos);
            }
        });
        bitrateList.setLayoutManager(new LinearLayoutManager(context));
        bitrateList.setAdapter(bitrateAdapter);

        quality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the list when hidden and hides it when shown.
                bitrateList.setVisibility(bitrateList.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.setPlayWhenReady(true);
                // The buttons change at once rather than waiting for the player's callback.
                updatePlayPause(true);
                if (onPlayPauseClickListener != null) onPlayPauseClickListener.onPlayClicked();
            }
        });
        pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.setPlayWhenReady(false);
                updatePlayPause(false);
                if (onPlayPauseClickListener != null) onPlayPauseClickListener.onPauseClicked();
            }
        });
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrackChangeClickListener != null) onTrackChangeClickListener.onPreviousClicked();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrackChangeClickListener != null) onTrackChangeClickListener.onNextClicked();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State and label flip first, so the listener receives the new fullscreen value.
                setFullscreen(!fullscreen);
                if (onFullscreenListener != null) onFullscreenListener.onFullscreenClicked(fullscreen);
            }
        });
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) onShareListener.onShareClicked();
            }
        });
        // Starts with the play button visible until setPlayer reports the real state.
        updatePlayPause(false);
    }

    /** Follows the player's state: play/pause, and the countdown when the media has ended. */
    void setPlayer(final SimpleExoPlayer player) {
        this.player = player;
        updatePlayPause(player.getPlayWhenReady());
        // Registered on the analytics collector and not removed, so each setPlayer call adds one
        // more listener.
        player.getAnalyticsCollector().addListener(new AnalyticsListener() {
            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
                // Events from a player that has since been replaced are ignored, so only the
                // current player drives the controls.
                if (CustomPlayerControlView.this.player != player) return;
                // An ended stream counts as not playing even while playWhenReady is still true, so
                // the play button reappears.
                updatePlayPause(playWhenReady && playbackState != Player.STATE_ENDED);
                if (playbackState == Player.STATE_ENDED) startCountdownTimer();
            }
        });
    }

    /** Shows the controls when hidden and hides them when shown (a tap on the player). */
    void toggle() {
        // The listener gets the new visibility after it has been applied.
        int visibility = getVisibility() == VISIBLE ? GONE : VISIBLE;
        setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }

    private void updatePlayPause(boolean playing) {
        // Exactly one of play and pause is visible at a time.
        play.setVisibility(playing ? GONE : VISIBLE);
        pause.setVisibility(playing ? VISIBLE : GONE);
    }

    private void startCountdownTimer() {
        // Without a play-next listener the countdown would lead nowhere, so nothing is shown.
        if (onPlayNextListener == null) return;
        cancelCountdownTimer();
        upNext.setVisibility(VISIBLE);
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4999 ms left shows 5, 1001 ms shows 2 and 999 ms
                // shows 1, so the label never reads 0.
                int seconds = (int) ((millisUntilFinished + 999) / 1000);
                // Without a title the plain countdown string is used; with one, both the seconds
                // and the title are passed to the format string.
                upNext.setText(upNextTitle == null
                        ? getResources().getString(R.string.player_next_in, seconds)
                        : getResources().getString(R.string.player_up_next_in, seconds, upNextTitle));
            }

            @Override
            public void onFinish() {
                // Cleared before the callback so a cancel made from within it finds no finished
                // timer; the listener is checked again because it may have been replaced or
                // cleared during the countdown.
                countDownTimer = null;
                upNext.setVisibility(GONE);
                if (onPlayNextListener != null) onPlayNextListener.onPlayNext();
            }
        }.start();
    }

    public void cancelCountdownTimer() {
        // Can be called with no timer running; the label is hidden in either case.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        upNext.setVisibility(GONE);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setUpNextTitle(String upNextTitle) {
        this.upNextTitle = upNextTitle;
    }

    /** Live shows the badge; it has no time bar and no quality list, which only VOD streams offer. */
    public void setMediaType(boolean isLive) {
        // Leaving live mode shows the time bar and quality button again, while the bitrate list
        // stays as it was.
        live.setVisibility(isLive ? VISIBLE : GONE);
        timeBar.setVisibility(isLive ? GONE : VISIBLE);
        quality.setVisibility(isLive ? GONE : VISIBLE);
        if (isLive) bitrateList.setVisibility(GONE);
    }

    /**
     * Clears every selection flag in the shared list, redraws the rows and hides the list, so no
     * quality is highlighted.
     */
    public void resetBitrateSelection() {
        for (BitRatesModel bitRatesModel : bitrates)
            bitRatesModel.setSelected(false);
        bitrateAdapter.notifyDataSetChanged();
        bitrateList.setVisibility(GONE);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // The button shows the action a click would take next.
        fullscreenButton.setText(fullscreen ? R.string.player_exit_fullscreen : R.string.player_fullscreen);
    }

    public View getTimeBar() {
        return timeBar;
    }

    public void setInfoVisibility(int visibility) {
        info.setVisibility(visibility);
    }

    public void setShareVisibility(int visibility) {
        share.setVisibility(visibility);
    }

    /**
     * A disabled button ignores clicks, so its track-change callback is not called.
     */
    public void enableNextButton(boolean enable) {
        next.setEnabled(enable);
    }

    public void enablePreviousButton(boolean enable) {
        previous.setEnabled(enable);
    }

    /**
     * Each setter below replaces the listener before it; passing null turns that callback off.
     */
    public void setVisibilityListener(PlayerControlView.VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setOnBitrateItemClickListener(BitrateAdapter.OnBitrateItemClickListener onBitrateItemClickListener) {
        this.onBitrateItemClickListener = onBitrateItemClickListener;
    }

    public void setOnPlayPauseListener(OnPlayPauseClickListener onPlayPauseClickListener) {
        this.onPlayPauseClickListener = onPlayPauseClickListener;
    }

    public void setOnFullscreenListener(OnFullscreenListener onFullscreenListener) {
        this.onFullscreenListener = onFullscreenListener;
    }

    public void setOnPlayNextListener(OnPlayNextListener onPlayNextListener) {
        this.onPlayNextListener = onPlayNextListener;
    }

    public void setOnTrackChangeClickListener(OnTrackChangeClickListener onTrackChangeClickListener) {
        this.onTrackChangeClickListener = onTrackChangeClickListener;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    /**
     * Called after the player and buttons have been updated.
     */
    public interface OnPlayPauseClickListener {
        void onPlayClicked();

        void onPauseClicked();
    }

    public interface OnFullscreenListener {
        void onFullscreenClicked(boolean isFullscreen);
    }

    /**
     * Called when the up next countdown finishes.
     */
    public interface OnPlayNextListener {
        void onPlayNext();
    }

    /**
     * Called only from enabled buttons; the control does not change tracks itself.
     */
    public interface OnTrackChangeClickListener {
        void onNextClicked();

        void onPreviousClicked();
    }

    public interface OnShareListener {
        void onShareClicked();
    }
}
