/*
 * Plays one video on a landing screen and keeps it in step with the lifecycle, orientation and
 * subscription status. onCreate reads the video and the category feed list from intent extras,
 * builds the view through the composition root and plays the video; onNewIntent replays with the
 * new intent's video. Each play passes through playVideo, which may start the repeating alarm,
 * counts a watch for pre-roll ads, asks the view to play and then fires analytics. The view's
 * callbacks are registered in onStart and removed in onStop, which also stops the player.
 * onDestroy releases the player, cancels the alarm and clears the static subscription listener
 * that onStatus answers.
 */
package com.zalvarel.telenor.refactor.screens.videoscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.views.BaseActivity;
import com.zalvarel.telenor.refactor.paywall.GoonjAlarmManager;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.Utility;

import java.util.List;

public class VideoLandingScreenActivity extends BaseActivity implements Utility.OnSubscriptionStatusListener, MyVideoView.Listener {

    /**
     * Intent extra keys: ARGS_VIDEO carries a serializable Video and ARGS_FEED_LIST a serializable
     * list of them; an ARGS_FEED value of "premium" turns on the repeating alarm.
     */
    public static final String ARGS_VIDEO = "videoObject";
    public static final String ARGS_FEED = "feed";
    /**
     * ARGS_PROGRAM is used twice: as the "tab" value that selects the programs event, and as the
     * key whose string is sent as the category in the other event.
     */
    public static final String ARGS_PROGRAM = "programs";
    public static final String ARGS_SPORTS = "sports";
    public static final String ARGS_HEADLINES = "headlines";
    public static final String ARGS_FEED_LIST = "feed_list";

    /**
     * Built once in onCreate; every layout, player and prefs access in this class goes through it.
     */
    private MyVideoView mVideoView;
    private Video mCurrentVideo = null;
    /**
     * Handed to the view factory once in onCreate and not read anywhere else here.
     */
    private List<Video> mCurrentCatVideos;

    /**
     * Set only in onConfigurationChanged, so it stays false until the first configuration change,
     * even when the activity starts in landscape.
     */
    private boolean isFull = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra gives null when the key is absent, and that null is then passed on
        // to playVideo and the view.
        mCurrentVideo = (Video) getIntent().getSerializableExtra(ARGS_VIDEO);
        mCurrentCatVideos = (List<Video>) getIntent().getSerializableExtra(ARGS_FEED_LIST);

        mVideoView = getCompositionRoot().getViewFactory().getVideoViewImpl(null, mCurrentCatVideos);
        setContentView(mVideoView.getRootView());

        // Playback starts before the ads view is bound and before this activity registers for
        // subscription status.
        playVideo(mCurrentVideo);
        mVideoView.bindAdsView();
        ReportEvent.getInstance(VideoLandingScreenActivity.this).shootLandingPageView();
        // Static registration; onDestroy clears it, and so do the first-time success branch and
        // the failure branches of onStatus.
        Utility.setOnSubscriptionStatusListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with unregisterListener in onStop, so the view's back and click callbacks reach
        // this activity only while it is started.
        mVideoView.registerListener(this);
    }

    private void playVideo(Video video) {

        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(ARGS_FEED)
                && getIntent().getExtras().getString(ARGS_FEED).equals("premium")) {
            // Started only for the premium feed; it is cancelled in onDestroy and in the final
            // success, expiry and failure branches of onStatus.
            GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).startRepeatingAlarm();
        }

        // Incremented on every play, including each replay from onNewIntent.
        PreRollAdsManager.getDefault(VideoLandingScreenActivity.this).increaseWatchCounterByOne();
        mVideoView.playVideo(video, true);

        // The try covers only analytics, so an exception here is printed and the video the view
        // already started keeps playing.
        try {

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tab")) {
                // Example: tab "programs" with a non-null program sends the programs event; tab
                // "sports", or "programs" with a null program, sends the category event using
                // whatever string is stored under the "programs" key, possibly null.
                if (getIntent().getExtras().getString("tab").equals(ARGS_PROGRAM) && video.getProgram() != null) {
                    ReportEvent.getInstance(VideoLandingScreenActivity.this).shootLandingPageProgramsPlay("program", video.getProgram());
                } else {
                    ReportEvent.getInstance(VideoLandingScreenActivity.this).shootLandingPageCategoryPlay(getIntent().getExtras().getString(ARGS_PROGRAM));
                }
            }

            // Sent on every play, whether or not a "tab" extra is present.
            ReportEvent.getInstance(VideoLandingScreenActivity.this).shootLivePlusVodPlay();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is kept, so extras checks in playVideo and back read it; the feed list
        // stays as it was.
        setIntent(intent);
        // Only the video is replaced; playVideo then reads the premium and tab extras from this
        // new intent.
        mCurrentVideo = (Video) intent.getSerializableExtra(ARGS_VIDEO);
        playVideo(mCurrentVideo);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The wake lock is released and the player stopped here, not released; release happens in
        // onBackPressed and onDestroy.
        mVideoView.unregisterListener(this);
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(VideoLandingScreenActivity.this).stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape, including undefined, counts as leaving fullscreen.
        isFull = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFullScreen(mVideoView.getPlayerView(), isFull);
    }

    private void hideSystemUI() {
        // Lays content out behind the status and navigation bars and hides both; with
        // IMMERSIVE_STICKY a swipe shows them briefly without leaving this mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The same flag is cleared in showSystemUI, so the two methods must stay paired.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void showSystemUI() {
        // Replaces every earlier flag with LAYOUT_STABLE alone, which drops the hide and
        // fullscreen flags that hideSystemUI set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Resizes the player view and its frame to the same size so the frame never crops the player:
     * screen height in fullscreen, the configured PLAYER_HEIGHT converted from dp otherwise. With
     * a null playerView nothing changes, not even the player manager's fullscreen state.
     */
    public void setFullScreen(View playerView, boolean isFull) {

        if (playerView != null) {
            if (isFull) {
                hideSystemUI();
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.getHeight(VideoLandingScreenActivity.this);
                mVideoView.getPlayerFrame().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoView.getPlayerFrame().getLayoutParams().height = Utility.getHeight(VideoLandingScreenActivity.this);
                // The back arrow is hidden in fullscreen, so back there comes only from the system
                // back action.
                mVideoView.getBackArrow().setVisibility(View.GONE);
                // Sent only when entering fullscreen, not when leaving it.
                ReportEvent.getInstance(VideoLandingScreenActivity.this).shootLandingPageFullscreen();
            } else {
                showSystemUI();
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.dpToPx(VideoLandingScreenActivity.this, mVideoView.getConfigurations().PLAYER_HEIGHT);
                mVideoView.getPlayerFrame().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoView.getPlayerFrame().getLayoutParams().height = Utility.dpToPx(VideoLandingScreenActivity.this, mVideoView.getConfigurations().PLAYER_HEIGHT);
                mVideoView.getBackArrow().setVisibility(View.VISIBLE);
            }
            // The player manager learns the new mode only after both layouts have been resized.
            ExoPlayerManagerForPlayerActivity.get(VideoLandingScreenActivity.this).setFullscreen(isFull);
        }
    }

    @Override
    public void onBackPressed() {
        // The controller's countdown is cancelled before the player is released; the same order is
        // used in onDestroy.
        if (ExoPlayerManagerForPlayerActivity.get(VideoLandingScreenActivity.this).getPlayerView()
                != null) {
            mVideoView.getPlayerView().getController().cancelCountdownTimer();
            ExoPlayerManagerForPlayerActivity.get(VideoLandingScreenActivity.this).releasePlayer();
        }
        ReportEvent.getInstance(VideoLandingScreenActivity.this).shootLandingPageBack();
        // Launched with "isGoonjActivity" set, back opens WelcomeActivity and finishes this
        // activity before the default back handling runs.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isGoonjActivity")) {
            startActivity(new Intent(VideoLandingScreenActivity.this, WelcomeActivity.class));
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (ExoPlayerManagerForPlayerActivity.get(VideoLandingScreenActivity.this).getPlayerView()
                != null) {
            mVideoView.getPlayerView().getController().cancelCountdownTimer();
            ExoPlayerManagerForPlayerActivity.get(VideoLandingScreenActivity.this).releasePlayer();
        }
        // Cancelled unconditionally, whether or not a premium play ever started it.
        GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).cancelAlarm();
        Utility.setOnSubscriptionStatusListener(null);
        super.onDestroy();
    }


    @Override
    public void onStatus(int code) {
        if (code == 200) {
            // Subscription Successful
            if (!mVideoView.getPrefs().isSubscribed()) {
                Utility.Toast(VideoLandingScreenActivity.this, "You are billed successfully!");
                Utility.setOnSubscriptionStatusListener(null);
                GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).cancelAlarm();
            }
            mVideoView.getPrefs()
                    .setSubscribed(true);
            mVideoView.getPrefs()
                    .setPaymentProcessing(false);
        } else if (code == 202) {
            // Payment processing
            GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).startRepeatingAlarm();
            mVideoView.getPrefs()
                    .setSubscribed(true);
            mVideoView.getPrefs()
                    .setPaymentProcessing(true);
        } else if (code == 400) {
            // Subscription Expiration
            mVideoView.getPrefs()
                    .setSubscribed(false);
            mVideoView.getPrefs()
                    .setPaymentProcessing(false);

            AlertDialog mDialog = DialogManager.getSimpleMessageDialog(VideoLandingScreenActivity.this);
            // An AlertDialog creates its views and buttons when shown, so show() has to come
            // before findViewById and getButton.
            mDialog.show();
            TextView mMessage = (TextView) mDialog.findViewById(R.id.message);
            mMessage.setText("Your subscription to Sports+ has expired!");
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.light_blue));
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This replaces the button's default dismiss: pressing it closes the
                            // activity.
                            finish();
                        }
                    });
            // Playback stops right away while the dialog stays up; the alarm is cancelled after.
            mVideoView.getPlayerView().getPlayer().stop();
            GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).cancelAlarm();
        } else if (code == 401) {
            // Codes 401 and 402 only write prefs: both mark subscribed, 402 also marks payment as
            // processing, and neither touches the alarm or the listener.
            mVideoView.getPrefs()
                    .setSubscribed(true);
            mVideoView.getPrefs()
                    .setPaymentProcessing(false);
        } else if (code == 402) {
            mVideoView.getPrefs()
                    .setSubscribed(true);
            mVideoView.getPrefs()
                    .setPaymentProcessing(true);
        } else if (code == 422) {
            // Codes 422, 403 and 415 take identical steps: unsubscribe, toast, drop the listener,
            // cancel the alarm, clear processing and finish. Any code not listed here changes
            // nothing.
            mVideoView.getPrefs()
                    .setSubscribed(false);
            Utility.Toast(this, "Billing Failed!");
            Utility.setOnSubscriptionStatusListener(null);
            GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).cancelAlarm();
            mVideoView.getPrefs()
                    .setPaymentProcessing(false);
            finish();
        } else if (code == 403) {
            mVideoView.getPrefs()
                    .setSubscribed(false);
            Utility.Toast(VideoLandingScreenActivity.this, "Billing Failed!");
            Utility.setOnSubscriptionStatusListener(null);
            GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).cancelAlarm();
            mVideoView.getPrefs()
                    .setPaymentProcessing(false);
            finish();
        } else if (code == 415) {
            mVideoView.getPrefs()
                    .setSubscribed(false);
            Utility.Toast(VideoLandingScreenActivity.this, "Billing Failed!");
            Utility.setOnSubscriptionStatusListener(null);
            GoonjAlarmManager.getInstance(VideoLandingScreenActivity.this).cancelAlarm();
            mVideoView.getPrefs()
                    .setPaymentProcessing(false);
            finish();
        }
    }

    @Override
    public void onBackButtonClicked() {
        // The view's back arrow takes the same path as the system back action, so player release,
        // analytics and the welcome redirect all apply.
        onBackPressed();
    }

    @Override
    public void onVideoClick(Video video) {

    }
}
