// Stand-in for ExoPlayer's SimpleExoPlayer: keeps the prepared source, play-when-ready, state and
// position, and reports state changes to its analytics listeners on the main looper. It decodes nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements ExoPlayer {

    /** Duration of media whose length is not known (nothing is decoded, so it never is). */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AnalyticsCollector analyticsCollector = new AnalyticsCollector();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private long positionSetAtMs;
    private int preparation;
    private boolean released;

    SimpleExoPlayer() {
    }

    public AnalyticsCollector getAnalyticsCollector() {
        return analyticsCollector;
    }

    /** Buffers at once, then is ready on the main looper; a null source fails as a player would. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releasePeriod();
        if (resetPosition) {
            windowIndex = 0;
            setPosition(0);
        }
        this.mediaSource = mediaSource;
        final int current = ++preparation;
        if (mediaSource == null) {
            setState(STATE_IDLE);
            final AnalyticsListener.EventTime eventTime = eventTime();
            handler.post(() -> {
                for (AnalyticsListener listener : analyticsCollector.getListeners()) {
                    listener.onPlayerError(eventTime, new ExoPlaybackException("No media source"));
                }
            });
            return;
        }
        setState(STATE_BUFFERING);
        // Becomes READY on the next main-looper turn without loading any media, unlike ExoPlayer,
        // which waits for buffered data. A stop or a newer prepare before then changes
        // preparation, so this stale post does nothing.
        handler.post(() -> {
            if (current == preparation && !released) setState(STATE_READY);
        });
    }

    /** The source last prepared, or null after stop or release; read by tests. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        setPosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        setPosition(positionMs);
    }

    /** Advances with the clock while ready and playing. */
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            // The position is extrapolated from the elapsed-realtime clock and grows without
            // bound. This stub never enters STATE_ENDED.
            return positionMs + SystemClock.elapsedRealtime() - positionSetAtMs;
        }
        return positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getDuration() {
        // Always TIME_UNSET here, even when ready, whereas ExoPlayer reports the media's length
        // once it is known.
        return TIME_UNSET;
    }

    @Override
    public void stop() {
        preparation++;
        releasePeriod();
        mediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        released = true;
    }

    private void releasePeriod() {
        if (mediaSource == null || released) return;
        final AnalyticsListener.EventTime eventTime = eventTime();
        handler.post(() -> {
            for (AnalyticsListener listener : analyticsCollector.getListeners()) {
                listener.onMediaPeriodReleased(eventTime);
            }
        });
    }

    private void setState(int state) {
        if (playbackState == state) return;
        setPosition(getCurrentPosition());
        playbackState = state;
        notifyStateChanged();
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionSetAtMs = SystemClock.elapsedRealtime();
    }

    private void notifyStateChanged() {
        if (released) return;
        final AnalyticsListener.EventTime eventTime = eventTime();
        final boolean playWhenReady = this.playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (AnalyticsListener listener : analyticsCollector.getListeners()) {
                listener.onPlayerStateChanged(eventTime, playWhenReady, state);
            }
        });
    }

    private AnalyticsListener.EventTime eventTime() {
        return new AnalyticsListener.EventTime(getCurrentPosition());
    }
}
