/*
 * Tests the custom control view that a PlayerView creates around a real SimpleExoPlayer. Each test
 * registers a listener that appends a short string to the shared calls list. It then clicks the
 * control's buttons, or fakes the end of playback, and compares the list with the expected order.
 * Timed behaviour such as the up-next countdown is driven by advancing the main looper's clock.
 */
package com.zalvarel.telenor.exo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPlayerControlViewTest {

    private PlayerView playerView;
    private CustomPlayerControlView controller;
    private SimpleExoPlayer player;
    /**
     * A fresh list for each test instance. The expected strings in the assertions are joined from
     * it in call order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        playerView = new PlayerView(activity);
        activity.setContentView(playerView);
        // A real player with default renderers, track selector and load control. No media is ever
        // set, so states are driven by hand.
        player = ExoPlayerFactory.newSimpleInstance(activity, new DefaultRenderersFactory(activity), new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);
        controller = playerView.getController();
        // Runs the work posted by attaching the player, so button visibility reflects the player's
        // state before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullscreenButtonTogglesAndTellsItsListener() {
        controller.setOnFullscreenListener(isFullscreen -> calls.add("fullscreen " + isFullscreen));
        TextView button = controller.findViewById(R.id.exo_fullscreen);

        // The first click enters fullscreen and relabels the button. The second click leaves
        // fullscreen, giving the second listener call.
        button.performClick();
        assertEquals("Exit fullscreen", button.getText().toString());
        button.performClick();
        // Rotating back sets the state without the listener; the next click goes fullscreen again.
        controller.setFullscreen(false);
        button.performClick();

        assertEquals("[fullscreen true, fullscreen false, fullscreen true]", calls.toString());
    }

    @Test
    public void nextPreviousPlayPauseAndShareCallTheirListeners() {
        controller.setOnTrackChangeClickListener(new CustomPlayerControlView.OnTrackChangeClickListener() {
            @Override
            public void onNextClicked() {
                calls.add("next");
            }

            @Override
            public void onPreviousClicked() {
                calls.add("previous");
            }
        });
        controller.setOnPlayPauseListener(new CustomPlayerControlView.OnPlayPauseClickListener() {
            @Override
            public void onPlayClicked() {
                calls.add("play " + player.getPlayWhenReady());
            }

            @Override
            public void onPauseClicked() {
                // The pause listener sees playWhenReady already false, and the play listener sees
                // it true. So the control changes the player before it calls its listener.
                calls.add("pause " + player.getPlayWhenReady());
            }
        });
        controller.setOnShareListener(() -> calls.add("share"));
        player.setPlayWhenReady(true);
        shadowOf(Looper.getMainLooper()).idle();
        // While playing, the play button is hidden in favour of pause.
        assertEquals(View.GONE, controller.findViewById(R.id.exo_play).getVisibility());

        controller.findViewById(R.id.exo_next).performClick();
        controller.findViewById(R.id.exo_prev).performClick();
        controller.findViewById(R.id.exo_pause).performClick();
        assertEquals(View.VISIBLE, controller.findViewById(R.id.exo_play).getVisibility());
        controller.findViewById(R.id.exo_play).performClick();
        controller.findViewById(R.id.exo_share).performClick();

        assertEquals("[next, previous, pause false, play true, share]", calls.toString());
    }

    @Test
    public void endOfVideoCountsDownThenAsksForTheNextOne() {
        controller.setOnPlayNextListener(() -> calls.add("play next"));
        controller.setUpNextTitle("Evening bulletin");
        end();
        TextView upNext = controller.findViewById(R.id.exo_up_next);
        assertEquals(View.VISIBLE, upNext.getVisibility());
        // The countdown starts at five seconds and shows the title set beforehand.
        assertEquals("Up next in 5 s: Evening bulletin", upNext.getText().toString());

        // Four seconds in, nothing has fired yet. Two more seconds (six in all) pass the
        // five-second mark, so play next fires once and the banner hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[play next]", calls.toString());
        assertEquals(View.GONE, upNext.getVisibility());
    }

    @Test
    public void cancelledCountdownPlaysNothing() {
        controller.setOnPlayNextListener(() -> calls.add("play next"));
        end();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Cancelled two seconds in; the further ten seconds pass the original end, yet no call is
        // made.
        controller.cancelCountdownTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void qualityListPicksOneBitrateAndResets() {
        controller.setOnBitrateItemClickListener((bitRatesModel, pos) -> calls.add(bitRatesModel.getBitrate() + " " + pos));
        RecyclerView list = controller.findViewById(R.id.exo_bitrate_list);
        controller.findViewById(R.id.exo_quality).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        layout();

        // Item 2 is Medium. Its click reports the model and the position, closes the list, and
        // marks only that entry as selected.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("[Medium 2]", calls.toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("[false, false, true, false]", selection(list));

        // Reset clears the mark from all four entries.
        controller.resetBitrateSelection();
        assertEquals("[false, false, false, false]", selection(list));
    }

    @Test
    public void tapOnThePlayerShowsAndHidesTheControls() {
        List<Integer> visibilities = new ArrayList<>();
        controller.setVisibilityListener(visibilities::add);
        // The first tap hides the controls and the second shows them again. The listener gets each
        // new visibility in turn.
        playerView.performClick();
        playerView.performClick();
        assertEquals("[" + View.GONE + ", " + View.VISIBLE + "]", visibilities.toString());
        assertEquals(View.VISIBLE, controller.getVisibility());
    }

    // The player reports that the media has ended.
    private void end() {
        // Calls the analytics listeners directly with STATE_ENDED and playWhenReady true, since no
        // media is loaded that could really end.
        for (AnalyticsListener listener : player.getAnalyticsCollector().getListeners())
            listener.onPlayerStateChanged(new AnalyticsListener.EventTime(0), true, Player.STATE_ENDED);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.findViewById(R.id.exo_pause).getVisibility() == View.VISIBLE);
    }

    private void layout() {
        playerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        playerView.layout(0, 0, 1080, 1920);
    }

    // Which qualities show as selected, read off the open list.
    private String selection(RecyclerView list) {
        // Reopens the list if a pick closed it, because a hidden list lays out no item views to
        // read.
        if (list.getVisibility() != View.VISIBLE)
            controller.findViewById(R.id.exo_quality).performClick();
        layout();
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView item = (TextView) list.findViewHolderForAdapterPosition(i).itemView;
            // An entry counts as selected when its text colour equals the bitrate_selected colour.
            selected.add(item.getCurrentTextColor() == list.getContext().getColor(R.color.bitrate_selected));
        }
        return selected.toString();
    }
}
