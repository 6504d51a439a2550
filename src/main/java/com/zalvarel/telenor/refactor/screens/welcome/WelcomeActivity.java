/*
 * Hosts the app's main screen, a five-item bottom menu whose selection swaps tab fragments through
 * the screen navigator. currentItem tracks the open tab across taps, back presses and recreation.
 * A fresh launch builds the menu, may show the terms dialog, and opens News or Live depending on
 * the launch extras. Later intents, event-bus messages and the Follow tip move between tabs
 * through enableMenuIndex. Around this it stops or releases the shared media player at lifecycle
 * points, and switches orientation and full screen from sensor angles and configuration changes.
 * It also asks for location permission based on a stored counter, syncs data when the splash did
 * not, and starts or cancels a repeating subscription-check alarm on each resume.
 */
package com.zalvarel.telenor.refactor.screens.welcome;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.interfaces.SyncingCompleteListener;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.models.MessageEvents;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.receivers.CheckSubscriptionServiceReceiver;
import com.zalvarel.telenor.refactor.commons.views.BaseActivity;
import com.zalvarel.telenor.refactor.fragmenthelper.FragmentWrapper;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.zalvarel.telenor.refactor.screens.splash.SplashActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.UpdateTopicsChannelsAnchorsAndPrograms;
import com.zalvarel.telenor.utility.Utility;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.dormelor.pattern.analyzer.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WelcomeActivity extends BaseActivity implements FragmentWrapper, WelcomeView.Listener {

    /**
     * One-shot back handler a tab can register; onBackPressed calls it once and then clears it, so
     * a tab must register again to catch the next press.
     */
    public interface IOnBackPressed {
        void onBackPressed();
    }

    /**
     * Receives each configuration change after the activity has toggled full screen for the new
     * orientation.
     */
    public interface OnConfigurationChanged {
        void onConfigChanged(Configuration newConfig);
    }


    public GridView bottomMenuGrid;
    private GoonjPrefs prefs;
    /**
     * Index of the open tab, 0 to 4 in menu order. It is written by changeFragment, saved in
     * onSaveInstanceState and restored in onCreate, and while it is non-zero a back press returns
     * to News.
     */
    private int currentItem = 0;
    private IOnBackPressed iOnBackPressed;
    private WelcomeViewImpl welcomeView;
    private ScreenNavigator screenNavigator;
    private OnConfigurationChanged onConfigurationChanged;
    private OrientationEventListener orientationEventListener;
    /**
     * The order matters: isLocationPermissionGranted reads index 0 as fine and index 1 as coarse
     * location.
     */
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to askLocationPermission.
     */
    private final int LOCATION_REQUEST_CODE =1012;

    public void setOnConfigurationChanged(OnConfigurationChanged onConfigurationChanged) {
        this.onConfigurationChanged = onConfigurationChanged;
    }

    public void setOnBackPressedListener(IOnBackPressed listener) {
        this.iOnBackPressed = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts locked to portrait; the orientation listener may later switch to sensor or
        // landscape while a player wants it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        welcomeView = getCompositionRoot().getViewFactory().getWelcomeViewImpl(null, 0);
        setContentView(welcomeView.getRootView());
        screenNavigator = getCompositionRoot().getScreensNavigator();
        // init() runs only on a fresh launch; after recreation the fragment manager brings the
        // shown tab back, so only the menu, its listener and prefs are set up again, with the
        // saved tab highlighted.
        if (savedInstanceState == null) {
            init();

            // The counter is read before it is adjusted. If it stands at 2 and an update is
            // flagged, this launch adjusts it by +1 to 3, so the next fresh launch runs the
            // permission check and then, without the flag, adjusts it by -1 back to 2.
            if (prefs != null){
                if (prefs.getLocationPermissionCounter() == 3){
                    if (!isLocationPermissionGranted())
                        openLocationPermissionDialog();
                    else
                        startMobilityService();
                }
                // The update flag is cleared after its +1 so the bump applies once; every other
                // fresh launch adjusts by -1.
                if (prefs.isNewUpdate()){
                    prefs.increaseLocationPermissionCounter(1);
                    prefs.setNewUpdate(false);
                }else{
                    prefs.increaseLocationPermissionCounter(-1);
                }


            }

        } else {
            bottomMenuGrid = welcomeView.getBottomMenu();
            welcomeView.registerListener(this);
            prefs = new GoonjPrefs(this);
            populateBottomMenuGrid();
            // Restores the index saved by onSaveInstanceState so the highlighted item matches the
            // tab brought back; populateBottomMenuGrid had just reset currentItem to 0.
            currentItem = savedInstanceState.getInt("currentItem");
            changeMenu(currentItem, null);
        }
        // Set up on both fresh and restored starts; onDestroy disables it.
        setOrientationEventListener();

        // When the splash has not synced, the sync runs here. On completion it records the sync
        // time and then fetches the latest videos.
        if (!Constants.ON_SPLASH_SYNCED) {
            (new UpdateTopicsChannelsAnchorsAndPrograms(this, new SyncingCompleteListener() {
                @Override
                public void onSyncingComplete() {
                    prefs.setLastSyncedTime();

                    // Requests the first 20 videos (limit 20, skip 0) and stores the raw response
                    // string in prefs.
                    new RestClient(WelcomeActivity.this, Constants.API_BASE_URL + "/video?" + Constants.LIMIT_QUERY + "20" + Constants.SKIP + "0", "GET", null, new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String result) {
                            prefs.setLatestVideos(result);
                        }

                        // A failed request is ignored, so whatever video list prefs already held
                        // stays in place.
                        @Override
                        public void onFailed(int code, String errorMessage) {

                        }
                    }).executeReq();
                }
            })).updatePrefsForTopicsAnchorsChannelsAndPrograms();
        }

        // The launch intent goes through the same action handling as intents delivered later to
        // onNewIntent.
        checkForUrl(getIntent());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForUrl(intent);
    }

    /**
     * Acts only on an "action" extra: "open_live_menu" selects Live at once, while "open_tab"
     * opens the tab held in Constants.TAB_INDEX one second later; any other value does nothing.
     */
    private void checkForUrl(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("action")) {
                String action = intent.getExtras().getString("action");
                if (action.equals("open_live_menu")) {
                    // Index 2 is the Live tab in the bottom menu order of populateBottomMenuGrid().
                    enableMenuIndex(2);
                } else if (action.equals("open_tab")) {
                    //added a short delay to ensure the app is completely loaded and binded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Constants.TAB_INDEX is read when the runnable runs, not when it is
                            // posted.
                            screenNavigator.toTabChange(Constants.TAB_INDEX);
                        }
                    }, 1000);

                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs on every resume, so the alarm follows the current subscription and paywall state.
        startSubscriptionCheck();
        // An empty base URL means there is no configuration to call the API with, so the task is
        // cleared and restarted at the splash screen and this activity is finished.
        if (Constants.API_BASE_URL.isEmpty()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The order of the items is the order of the tab indices: 0 News, 1 Premium, 2 Live, 3 Follow,
     * 4 Settings. Each item holds its on and off icons.
     */
    private void populateBottomMenuGrid() {
        // Resets the selection to News so the first tab shown matches the highlighted item.
        currentItem = 0;
        List<BottomMenu> bottomMenuItemModels = new ArrayList<>();
        bottomMenuItemModels.add(new BottomMenu("News", new int[]{R.drawable.ic_news_on, R.drawable.ic_news_off}, null, true));
        bottomMenuItemModels.add(new BottomMenu("Premium", new int[]{R.drawable.ic_premium_on, R.drawable.ic_premium_off}, null, false));
        bottomMenuItemModels.add(new BottomMenu("Live", new int[]{R.drawable.ic_live_on, R.drawable.ic_live_off}, null, false));
        bottomMenuItemModels.add(new BottomMenu("Follow", new int[]{R.drawable.ic_follow_on, R.drawable.ic_follow_off}, null, false));
        bottomMenuItemModels.add(new BottomMenu("Settings", new int[]{R.drawable.ic_settings_on, R.drawable.ic_settings_off}, null, false));

        welcomeView.bindBottomMenu(bottomMenuItemModels);
    }

    /**
     * Fresh-launch setup: binds the menu and registers this activity as its listener before
     * choosing the first tab, so the terms dialog and the tab switch both see a ready grid and
     * prefs.
     */
    private void init() {

        bottomMenuGrid = welcomeView.getBottomMenu();
        welcomeView.registerListener(this);

        prefs = new GoonjPrefs(this);
        populateBottomMenuGrid();
        if (prefs.isFirstTime())
            showTermsAndConditionsBox();

        // A live-link launch passes ID and LINK on to the Live fragment as arguments and opens
        // that tab directly.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("IS_LIVE_LINK")) {
            Bundle bundle = new Bundle();
            bundle.putString("ID", getIntent().getExtras().getString("ID"));
            bundle.putString("LINK", getIntent().getExtras().getString("LINK"));
            // currentItem is 0 at this point, so the Live switch is not skipped as a repeat.
            changeMenu(2, bundle);
        } else {
            // News is opened directly instead of through onItemClick, because currentItem is
            // already 0 and onItemClick would skip it; the analytics event is sent here for the
            // same reason.
            ReportEvent.getInstance(this).newsTabView();
            changeFragment(0, null);
        }


    }


    /**
     * Navigates to the fragment for index 0 to 4 and then records the index as current. An index
     * outside that range navigates nowhere but is still stored.
     */
    private void changeFragment(int index, Bundle bundle) {
        // Releases the shared player first so playback in the old tab does not continue into the
        // new one.
        ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();

        switch (index) {
            case 0:
                screenNavigator.toMasterFeedFragment(bundle);
                break;
            case 1:
                screenNavigator.toGoonjPlus(bundle);
                break;
            case 2:
                screenNavigator.toChannelsFragment(bundle);
                break;
            case 3:
                screenNavigator.toFollowFragment(bundle);
                break;
            case 4:
                screenNavigator.toSettingsFragment(bundle);
                break;
            default:
                break;
        }
        currentItem = index;

    }

    /**
     * Highlights the item at position and opens its tab; the bundle becomes the tab's arguments.
     */
    public void changeMenu(int position, Bundle bundle) {
        welcomeView.changeMenu(position, bundle);
    }

    @Override
    public void onBottomMenuClicked(int position, BottomMenu bottomMenuItem, Bundle bundle) {
        onItemClick(position, bundle);
    }

    /**
     * A passed-in bundle is reused and gains "videoObject" (only when video is non-null) and
     * "feed", so the caller's bundle is changed too. "feed" is always written, even when category
     * is null.
     */
    public void openPaymentScreen(Video video, String category, Bundle arguments) {
        Bundle bundle = arguments != null ? arguments : new Bundle();
        if (video != null)
            bundle.putSerializable("videoObject", video);
        bundle.putString("feed", category);
        screenNavigator.toPaymentScreen(bundle);
    }

    /**
     * Asks the view each time rather than returning the cached bottomMenuGrid field.
     */
    public GridView getBottomGrid() {
        return welcomeView.getBottomMenu();
    }

    @Override
    public FrameLayout getFragmentFrame() {
        return welcomeView.getFragmentFrame();
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void setOrientationEventListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {
                // Reacts only near sideways angles. The bounds are exclusive, so for 90 the range
                // is 81 to 99: 95 passes, 100 does not.
                if (epsilonCheck(angle, 90, 10) || epsilonCheck(angle, 270, 10)) {
                    // Follows the sensor only when the player asks for it and the user has
                    // auto-rotate on; otherwise it locks to whichever orientation the
                    // configuration already has.
                    if (ExoPlayerManagerForPlayerActivity.get(WelcomeActivity.this).shouldSwitchOnSensor()
                            && Utility.isAutoRotateOn(WelcomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }

            }

            private boolean epsilonCheck(int a, int b, int epsilon) {
                return a > b - epsilon && a < b + epsilon;
            }
        };
        orientationEventListener.enable();
    }


    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currentItem != 0) {
            enableMenuIndex(0);
        } else if (iOnBackPressed != null) {
            iOnBackPressed.onBackPressed();
            // Cleared after one use, so the next press falls through to the default back behaviour
            // unless the tab registers again.
            iOnBackPressed = null;
        } else {
            ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();
            super.onBackPressed();
        }
    }

    public void enableMenuIndex(int index) {
        // Index must be 0 to 4. The item is highlighted, but onItemClick does nothing if that tab
        // is already current.
        changeMenu(index, null);
    }


    /**
     * Landscape hides the bottom menu and the system bars; portrait brings both back. The grid is
     * null-checked because it is assigned only in onCreate.
     */
    private void fullScreen(boolean enabled) {
        if (enabled) {
            if (bottomMenuGrid != null) bottomMenuGrid.setVisibility(View.GONE);
            hideSystemUI();
        } else {
            if (bottomMenuGrid != null) {
                bottomMenuGrid.setVisibility(View.VISIBLE);
            }
            showSystemUI();
        }
    }

    private void hideSystemUI() {
        // Enables sticky immersive mode.
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(// Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations; showSystemUI
        // clears it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    // Shows the system bars by removing all the flags except for the stable layout flag.
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Does nothing unless Constants.LOCATION_LIB_ENABLED is set; otherwise it schedules the
     * location service and its refresh.
     */
    private void startMobilityService() {
        if (Constants.LOCATION_LIB_ENABLED) {
            Util pattern = new Util(this);
            pattern.scheduleLocationService();
            pattern.scheduleRefresh();
        }
    }

    private boolean isLocationPermissionGranted() {
        // Both fine and coarse location must be granted.
        boolean isAccessFineLocationGranted =  ContextCompat.checkSelfPermission(this, PERMISSIONS[0])==PackageManager.PERMISSION_GRANTED;
        boolean isAccessCoarseLocationGranted = ContextCompat.checkSelfPermission(this, PERMISSIONS[1])==PackageManager.PERMISSION_GRANTED;
        return isAccessFineLocationGranted && isAccessCoarseLocationGranted;
    }

    /**
     * The buttons are taken after show() because an AlertDialog creates them only then. Setting
     * the button listeners directly replaces the dialog's auto-dismiss, so each handler dismisses
     * explicitly.
     */
    private void openLocationPermissionDialog(){
        AlertDialog dialog = DialogManager.getLocationPermissionDialog(this);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
        // Agreeing records the event and then starts the system permission request, whose answer
        // arrives in onRequestPermissionsResult.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportEvent.getInstance(WelcomeActivity.this).agreeToShareLocation();
                askLocationPermission();
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportEvent.getInstance(WelcomeActivity.this).disagreeToShareLocation();
                dialog.dismiss();
            }
        });
    }

    private void askLocationPermission(){
        ActivityCompat.requestPermissions(WelcomeActivity.this, PERMISSIONS,LOCATION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST_CODE){
            // After a denial the explaining dialog opens again; the flow ends only when both
            // permissions are granted or the user taps the negative button.
            if (! isLocationPermissionGranted())
                openLocationPermissionDialog();
            else
                startMobilityService();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape check goes first so the menu and system bars are already set when the
        // registered listener reacts.
        fullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (onConfigurationChanged != null)
            onConfigurationChanged.onConfigChanged(newConfig);
    }


    @Override
    protected void onPause() {
        // Playback is stopped but not released, and the screen wake lock is dropped; the player is
        // released on destroy, on a tab change or on the final back press.
        super.onPause();
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(this).stop();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate's restore branch under the same key.
        outState.putInt("currentItem", currentItem);
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks, which would otherwise keep arriving after the activity is gone.
        orientationEventListener.disable();
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();
        super.onDestroy();
    }

    private void moveToTermsAndPrivacyPolicyPage(String page) {
        Intent intent = new Intent(this, TermsAndPrivacyPolicyActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * Shown on the first launch. The terms and privacy links open the policy screen while the
     * dialog stays up, and the dialog cannot be cancelled, so the user must pick Agree or
     * Disagree.
     */
    private void showTermsAndConditionsBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setCancelable(false);
        View v = getLayoutInflater().inflate(R.layout.terms_and_conditions_dialog, null);
        TextView termsTv = v.findViewById(R.id.termsAndConditions);
        TextView privacyTv = v.findViewById(R.id.privacyPolicies);

        termsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTermsAndPrivacyPolicyPage("terms");

            }
        });

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTermsAndPrivacyPolicyPage("privacy policy");
            }
        });

        builder.setView(v);

        builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag keeps the dialog from showing on later launches.
                prefs.setFirstTime(false);
                ReportEvent.getInstance(WelcomeActivity.this).agree();
                // The Follow tip is shown only once and only if the fourth menu cell is already
                // laid out. getChildAt returns null before the grid is drawn.
                if (!prefs.isFollowTabTipDisplayed() && bottomMenuGrid != null && bottomMenuGrid.getChildAt(3) != null) {
                    // Tapping the highlighted cell opens the Follow tab. The tip is marked as
                    // shown right after being started, so it appears at most once.
                    TapTargetView.showFor(WelcomeActivity.this,
                            TapTarget.forView(bottomMenuGrid.getChildAt(3),
                                    "Follow your favorite anchors, programs, and topics")
                                    .outerCircleColor(R.color.darkColorPrimary)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.bottomSheetBackground)
                                    .cancelable(true)
                                    .drawShadow(true)
                                    .targetRadius(60)
                                    .tintTarget(false),
                            new TapTargetView.Listener() {
                                @Override
                                public void onTargetClick(TapTargetView view) {
                                    super.onTargetClick(view);
                                    enableMenuIndex(3);
                                }
                            });
                    prefs.setFollowTabTipDisplayed(true);

                }

            }
        });

        builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportEvent.getInstance(WelcomeActivity.this).disagree();
                // Disagreeing closes this activity and leaves the first-time flag set, so the
                // dialog returns on the next launch.
                finish();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Each case ignores a tap on the tab that is already open, and otherwise sends that tab's view
     * event and switches fragments.
     */
    private void onItemClick(int position, Bundle bundle) {
        switch (position) {
            case 0:
                if (currentItem != 0) {
                    ReportEvent.getInstance(this).newsTabView();
                    changeFragment(0, bundle);
                }
                break;
            case 1:
                if (currentItem != 1) {
                    ReportEvent.getInstance(this).goonjPlusView();
                    changeFragment(1, bundle);
                }
                break;
            case 2:
                if (currentItem != 2) {
                    ReportEvent.getInstance(this).liveTabView();
                    changeFragment(2, bundle);
                }
                break;
            case 3:
                if (currentItem != 3) {
                    ReportEvent.getInstance(this).followTabView();
                    changeFragment(3, bundle);
                }

                break;
            case 4:
                if (currentItem != 4) {
                    ReportEvent.getInstance(this).settingsTabView();
                    changeFragment(4, bundle);
                }
                break;
            // Any other position falls back to News without sending an analytics event.
            default:
                if (currentItem != 0)
                    changeFragment(0, bundle);
                break;
        }
    }

    private void startSubscriptionCheck() {
        // The subscription check runs on a repeating alarm only for subscribed users while the
        // paywall is on. In every other case the alarm is cancelled.
        if (prefs != null && prefs.isSubscribed() && Constants.IS_PAYWALL_ENABLED) {
            startsAlarmManager();
        } else {
            cancelAlarManager();
        }
    }

    /**
     * The PendingIntent is rebuilt with the same receiver, action and request code, so it matches
     * the one the alarm was set with and cancel can find it.
     */
    private void cancelAlarManager() {
        PendingIntent pendingIntent = getPendingIntent();

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            // The shared flag is cleared only when the AlarmManager service was obtained.
            Constants.isCheckingMainSubscriptionStatus = false;
            am.cancel(pendingIntent);
        }
    }

    private void startsAlarmManager() {
        // Cancels any earlier alarm first so repeated resumes replace the schedule instead of
        // stacking a second one.
        cancelAlarManager();
        PendingIntent pendingIntent = getPendingIntent();

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            Utility.log("Alarm started");
            Constants.isCheckingMainSubscriptionStatus = true;
            // The first check fires one interval from now and then repeats every interval on
            // wall-clock time, waking the device if needed.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.CHECK_SUBS_STATUS_INTERVAL, Constants.CHECK_SUBS_STATUS_INTERVAL, pendingIntent);
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intentBroadCast = new Intent(this, CheckSubscriptionServiceReceiver.class);
        intentBroadCast.setAction("CUSTOM_BROADCAST_ACTION");
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // extras instead of creating another.
        return PendingIntent.getBroadcast(this, 1258, intentBroadCast, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events reach this activity only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(this).stop();
    }

    @Subscribe
    public void onEvent(MessageEvents event) {
        // An "add_more" message opens the Follow tab; other messages are ignored.
        if (event.getMessage().equals("add_more")) {
            enableMenuIndex(3);
        }
    }
}
