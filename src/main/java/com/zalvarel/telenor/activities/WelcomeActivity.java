package com.zalvarel.telenor.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.BottomMenuAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.fragment.bottom_menu.FollowFragment;
import com.zalvarel.telenor.fragment.bottom_menu.LiveFeedFragment;
import com.zalvarel.telenor.fragment.bottom_menu.MasterFeedFragment;
import com.zalvarel.telenor.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.telenor.interfaces.SyncingCompleteListener;
import com.zalvarel.telenor.models.BottomMenuItemModel;
import com.zalvarel.telenor.models.MessageEvents;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.receivers.CheckSubscriptionServiceReceiver;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.UpdateTopicsChannelsAnchorsAndPrograms;
import com.zalvarel.telenor.utility.Utility;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.dormelor.pattern.analyzer.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WelcomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public interface IOnBackPressed {
        void onBackPressed();
    }

    public interface OnConfigurationChanged {
        void onConfigChanged(Configuration newConfig);
    }


    public GridView bottomMenuGrid;
    private GoonjPrefs prefs;
    private int currentItem = 0;
    private BottomMenuAdapter bottomNavigationAdapter;
    private IOnBackPressed iOnBackPressed;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private Fragment[] bottomNavigationFragments;
    private ArrayList<BottomMenuItemModel> bottomMenuItemModels;
    private OnConfigurationChanged onConfigurationChanged;
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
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
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_welcome);
        // init() runs only on a fresh launch; after recreation prefs, the menu grid and the
        // fragment array stay null, so later code must tolerate that (startSubscriptionCheck
        // checks prefs for null).
        if (savedInstanceState == null) {
            init();

            if (prefs != null){
                // The location prompt appears only when the counter equals exactly 3 at launch,
                // then the counter moves below it, so the prompt is not repeated on every start.
                if (prefs.getLocationPermissionCounter() == 3){
                    if (!isLocationPermissionGranted())
                        openLocationPermissionDialog();
                    else
                        startMobilityService();
                }
                // After an update the counter goes up by one, otherwise down by one each launch.
                // For example, a counter of 2 becomes 3 after an update, so the next launch shows
                // the prompt; that launch decrements it back to 2.
                if (prefs.isNewUpdate()){
                    prefs.increaseLocationPermissionCounter(1);
                    prefs.setNewUpdate(false);
                }else{
                    prefs.increaseLocationPermissionCounter(-1);
                }


            }

        }
        setOrientationEventListener();

        // The splash screen may already have synced; only if it did not does this activity refresh
        // topics, anchors, channels and programs, then cache the first 20 videos.
        if (!Constants.ON_SPLASH_SYNCED) {
            (new UpdateTopicsChannelsAnchorsAndPrograms(this, new SyncingCompleteListener() {
                @Override
                public void onSyncingComplete() {
                    // This callback uses prefs, which is set only when init() ran, so a recreated
                    // activity with unsynced data would dereference null here.
                    prefs.setLastSyncedTime();

                    new RestClient(WelcomeActivity.this, Constants.API_BASE_URL + "/video?" + Constants.LIMIT_QUERY + "20" + Constants.SKIP + "0", "GET", null, new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String result) {
                            prefs.setLatestVideos(result);
                        }

                        @Override
                        public void onFailed(int code, String errorMessage) {

                        }
                    }).executeReq();
                }
            })).updatePrefsForTopicsAnchorsChannelsAndPrograms();
        }

        checkForUrl(getIntent());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForUrl(intent);
    }

    /**
     * Handles the "action" extra for both the launch intent and later intents delivered through
     * onNewIntent. An "action" extra with a null value would throw here.
     */
    private void checkForUrl(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("action")) {
                String action = intent.getExtras().getString("action");
                if (action.equals("open_live_menu")) {
                    // Index 1 is the Live tab, matching the order of bottomNavigationFragments and
                    // bottomMenuItemModels.
                    enableMenuIndex(1);
                } else if (action.equals("open_tab")) {
                    //added a short delay to ensure the app is completely loaded and binded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MasterFeedFragment) bottomNavigationFragments[0]).updateTab(Constants.TAB_INDEX);
                        }
                    }, 1000);

                }

            }
        }
    }

    /**
     * The fragment order must match the menu order from populateBottomMenuGrid(): News, Live,
     * Follow, Settings. Indexes 0 to 3 are used for both arrays.
     */
    private void initFragments() {
        bottomNavigationFragments = new Fragment[]{
                new MasterFeedFragment(),
                new LiveFeedFragment(),
                new FollowFragment(),
                new SettingsFragment()
        };

        fragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startSubscriptionCheck();
        // An empty base URL means the app state was lost, for example after the process was
        // killed. The task is cleared and the app restarts at the splash screen so configuration
        // loads again.
        if (Constants.API_BASE_URL.isEmpty()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void populateBottomMenuGrid() {
        // Resets the selection to News so changeFragment() clears the right item when the first
        // tab is shown.
        currentItem = 0;
        bottomMenuItemModels = new ArrayList<>();
        bottomMenuItemModels.add(new BottomMenuItemModel("News", R.drawable.ic_news_on, true));
        bottomMenuItemModels.add(new BottomMenuItemModel("Live", R.drawable.ic_live_off, false));
        bottomMenuItemModels.add(new BottomMenuItemModel("Follow", R.drawable.ic_follow_off, false));
        bottomMenuItemModels.add(new BottomMenuItemModel("Settings", R.drawable.ic_settings_off, false));

        bottomNavigationAdapter = new BottomMenuAdapter(this, bottomMenuItemModels);
        bottomMenuGrid.setAdapter(bottomNavigationAdapter);
    }

    private void init() {

        bottomMenuGrid = findViewById(R.id.bottomMenuGrid);
        bottomMenuGrid.setOnItemClickListener(this);

        prefs = new GoonjPrefs(this);
        populateBottomMenuGrid();
        initFragments();
        if (prefs.isFirstTime())
            showTermsAndConditionsBox();

        // A live-link launch passes ID and LINK on to the Live fragment as arguments and opens
        // that tab directly. Arguments must be set before the fragment is attached.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("IS_LIVE_LINK")) {
            Fragment fragment = bottomNavigationFragments[1];
            Bundle bundle = new Bundle();
            bundle.putString("ID", getIntent().getExtras().getString("ID"));
            bundle.putString("LINK", getIntent().getExtras().getString("LINK"));
            fragment.setArguments(bundle);
            bottomNavigationFragments[1] = fragment;
            changeFragment(1);
        } else {
            ReportEvent.getInstance(this).newsTabView();
            changeFragment(0);
        }


    }


    /**
     * Releases any playing video before swapping tabs, so playback does not continue in a fragment
     * that is being removed.
     */
    private void changeFragment(int index) {
        ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();

        // Both branches commit the same replace. If the state was already saved, commit() throws
        // IllegalStateException and the transaction is retried allowing state loss, so the tab
        // still switches.
        try {
            if (currentFragment != null) {

                fragmentManager.beginTransaction().replace(R.id.mainFrame, bottomNavigationFragments[index]).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.mainFrame, bottomNavigationFragments[index]).commit();
            }
        } catch (IllegalStateException illegalStateException) {
            fragmentManager.beginTransaction().replace(R.id.mainFrame, bottomNavigationFragments[index]).commitAllowingStateLoss();
        }

        currentFragment = bottomNavigationFragments[index];
        // The old item is deselected using currentItem before currentItem is updated at the end;
        // reordering these lines would leave two tabs highlighted.
        bottomMenuItemModels.get(currentItem).setSelected(false);
        bottomMenuItemModels.get(index).setSelected(true);
        setBottomMenuIcons(index);
        bottomNavigationAdapter.notifyDataSetChanged();
        currentItem = index;

    }

    private int getOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    private void setOrientationEventListener() {
        OrientationEventListener orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {
                // Reacts only within 10 degrees of 90 or 270, meaning the device is held sideways.
                // For example, 85 passes, while 80 and 100 fail because the bounds are exclusive.
                if (epsilonCheck(angle, 90, 10) || epsilonCheck(angle, 270, 10)) {
                    // Free sensor rotation is allowed only when the player allows it and system
                    // auto-rotate is on. Otherwise the orientation is pinned to the current one.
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
        // Back first leaves landscape, then returns to the News tab, then lets the current
        // fragment handle it once, and only then closes the activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currentItem != 0) {
            enableMenuIndex(0);
        } else if (iOnBackPressed != null) {
            iOnBackPressed.onBackPressed();
            // The listener is cleared after one use, so the fragment must register it again to
            // intercept the next back press.
            iOnBackPressed = null;
        } else {
            ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();
            super.onBackPressed();
        }
    }

    public void enableMenuIndex(int index) {
        // Index must be 0 to 3. The selected flag is set early, but onItemClick does nothing if
        // that tab is already current.
        bottomMenuItemModels.get(index).setSelected(true);
        onItemClick(index);
    }


    /**
     * Landscape hides the bottom menu and system bars; portrait restores them.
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

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    // Shows the system bars by removing all the flags except for the stable layout flag.
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_VISIBLE;
       decorView.setSystemUiVisibility(flag);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void startMobilityService() {
        if (Constants.LOCATION_LIB_ENABLED) {
            Util pattern = new Util(this);
            pattern.scheduleLocationService();
            pattern.scheduleRefresh();
        }
    }

    private boolean isLocationPermissionGranted() {
        // A value of 0 is PackageManager.PERMISSION_GRANTED. Both fine and coarse location must be
        // granted.
        boolean isAccessFineLocationGranted =  ContextCompat.checkSelfPermission(this, PERMISSIONS[0])==0;
        boolean isAccessCoarseLocationGranted = ContextCompat.checkSelfPermission(this, PERMISSIONS[1])==0;
        return isAccessFineLocationGranted && isAccessCoarseLocationGranted;
    }

    private void openLocationPermissionDialog(){
        // The button listeners are set after show(), because an AlertDialog creates its buttons
        // only when shown. Replacing the listeners also stops the dialog from closing
        // automatically, so dismiss() is called by hand.
        AlertDialog dialog = DialogManager.getLocationPermissionDialog(this);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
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
            // If the user denies the permission, the explanation dialog opens again. This repeats
            // until they grant it or press the negative button.
            if (! isLocationPermissionGranted())
                openLocationPermissionDialog();
            else
                startMobilityService();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (onConfigurationChanged != null)
            onConfigurationChanged.onConfigChanged(newConfig);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(this).stop();

    }

    @Override
    protected void onDestroy() {
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();
        super.onDestroy();
    }

    private void moveToTermsAndPrivacyPolicyPage(String page) {
        Intent intent = new Intent(this, TermsAndPrivacyPolicyActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    private void showTermsAndConditionsBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        // Not cancelable, so the user must press Agree or Disagree. Disagree closes the activity.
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
                prefs.setFirstTime(false);
                ReportEvent.getInstance(WelcomeActivity.this).agree();
                // The Follow tip is shown only once and only if the third menu cell is already
                // laid out. getChildAt returns null before the grid is drawn.
                if (!prefs.isFollowTabTipDisplayed() && bottomMenuGrid != null && bottomMenuGrid.getChildAt(2) != null) {
                    TapTargetView.showFor(WelcomeActivity.this,
                            TapTarget.forView(bottomMenuGrid.getChildAt(2),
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
                                    enableMenuIndex(2);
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
                finish();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        onItemClick(position);
    }

    private void onItemClick(int position) {
        switch (position) {
            case 0:
                if (currentItem != 0) {
                    ReportEvent.getInstance(this).newsTabView();
                    changeFragment(0);
                }
                break;
            case 1:
                if (currentItem != 1) {
                    ReportEvent.getInstance(this).liveTabView();
                    changeFragment(1);
                }
                break;
            case 2:
                if (currentItem != 2) {
                    ReportEvent.getInstance(this).followTabView();
                    changeFragment(2);
                }

                break;
            case 3:
                if (currentItem != 3) {
                    ReportEvent.getInstance(this).settingsTabView();
                    changeFragment(3);
                }
                break;
            // An out-of-range position falls back to the News tab without reporting an event.
            default:
                if (currentItem != 0)
                    changeFragment(0);
                break;
        }
    }

    private void setBottomMenuIcons(int index) {
        switch (index) {
            case 0:
                bottomMenuItemModels.get(0).setIcon(R.drawable.ic_news_on);
                bottomMenuItemModels.get(1).setIcon(R.drawable.ic_live_off);
                bottomMenuItemModels.get(2).setIcon(R.drawable.ic_follow_off);
                bottomMenuItemModels.get(3).setIcon(R.drawable.ic_settings_off);
                break;
            case 1:
                bottomMenuItemModels.get(0).setIcon(R.drawable.ic_news_off);
                bottomMenuItemModels.get(1).setIcon(R.drawable.ic_live_on);
                bottomMenuItemModels.get(2).setIcon(R.drawable.ic_follow_off);
                bottomMenuItemModels.get(3).setIcon(R.drawable.ic_settings_off);
                break;
            case 2:
                bottomMenuItemModels.get(0).setIcon(R.drawable.ic_news_off);
                bottomMenuItemModels.get(1).setIcon(R.drawable.ic_live_off);
                bottomMenuItemModels.get(2).setIcon(R.drawable.ic_follow_on);
                bottomMenuItemModels.get(3).setIcon(R.drawable.ic_settings_off);
                break;
            case 3:
                bottomMenuItemModels.get(0).setIcon(R.drawable.ic_news_off);
                bottomMenuItemModels.get(1).setIcon(R.drawable.ic_live_off);
                bottomMenuItemModels.get(2).setIcon(R.drawable.ic_follow_off);
                bottomMenuItemModels.get(3).setIcon(R.drawable.ic_settings_on);
                break;
            default:
                break;
        }
    }

    private void startSubscriptionCheck() {
        // The subscription check runs on a repeating alarm only for subscribed users while the
        // paywall is on. In every other case, including a null prefs after recreation, the alarm
        // is cancelled.
        if (prefs != null && prefs.isSubscribed() && Constants.IS_PAYWALL_ENABLED) {
            startsAlarmManager();
        } else {
            cancelAlarManager();
        }
    }

    private void cancelAlarManager() {
        PendingIntent pendingIntent = getPendingIntent();

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            Constants.isCheckingMainSubscriptionStatus = false;
            am.cancel(pendingIntent);
        }
    }

    private void startsAlarmManager() {
        // The alarm is cancelled before it is set again, so each resume reschedules it. The first
        // check runs one interval from now, not immediately.
        cancelAlarManager();
        PendingIntent pendingIntent = getPendingIntent();

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            Utility.log("Alarm started");
            Constants.isCheckingMainSubscriptionStatus = true;
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.CHECK_SUBS_STATUS_INTERVAL, Constants.CHECK_SUBS_STATUS_INTERVAL, pendingIntent);
        }
    }

    /**
     * Cancel and start must build an equivalent PendingIntent, with the same receiver, action and
     * request code 1258, or cancel() will not match the alarm that was set.
     */
    private PendingIntent getPendingIntent() {
        Intent intentBroadCast = new Intent(this, CheckSubscriptionServiceReceiver.class);
        intentBroadCast.setAction("CUSTOM_BROADCAST_ACTION");
        return PendingIntent.getBroadcast(this, 1258, intentBroadCast, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so "add_more" events are received
        // only while the activity is visible.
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
        // An "add_more" message opens the Follow tab.
        if (event.getMessage().equals("add_more")) {
            onItemClick(2);
        }
    }
}
