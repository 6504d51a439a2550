/*
 * Starts the app with TestApp.start against the stub server and checks the launch path: the splash
 * copies the config into static Constants fields, then WelcomeActivity shows a five-item bottom
 * grid whose active item follows the shown tab. The tests cover launch extras choosing the first
 * tab, switching tabs, the location prompt on a second start, recreating the main screen, and
 * retrying a failed config load. setUp resets the static fields before each test, because their
 * values would otherwise carry over from the previous start. Many expected values are read from
 * the server's data instead of being written into the test.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.fragment.bottom_menu.FollowFragment;
import com.zalvarel.telenor.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.models.MessageEvents;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.telenor.refactor.screens.splash.SplashActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.utility.Constants;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServerRule;

/**
 * The start as a user meets it: the splash, then the main screen with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Its data is a mutable JSON tree, and tests change it before a start, for example by removing
     * "config".
     */
    @Rule
    public StubServerRule server = new StubServerRule();


    @Before
    public void setUp() {
        // What the splash fills, as at a fresh process start.
        Constants.API_BASE_URL = "";
        // The first test asserts that the splash turns this flag back to true.
        Constants.ON_SPLASH_SYNCED = false;
    }

    @Test
    public void theSplashLoadsTheConfigAndTheNewsTabShowsTheFirstPageFromTheServer() throws Exception {
        // The "open_live_menu" extra has to survive into the main screen's intent and select the
        // Live item at index 2.
        Intent launch = new Intent().putExtra("action", "open_live_menu");
        WelcomeActivity activity = start(launch);

        // Equality with the config value from the server shows that the splash copied it into
        // Constants.
        assertEquals(server.get().data().getAsJsonObject("config").get("API_BASE_URL").getAsString(), Constants.API_BASE_URL);
        assertTrue(Constants.ON_SPLASH_SYNCED);
        assertTrue(activity.getIntent().hasExtra("action"));

        GridView grid = activity.getBottomGrid();
        List<String> titles = new ArrayList<>();
        // Collects the titles in adapter order, so the list below also checks the order of the
        // items.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((BottomMenu) grid.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(List.of("News", "Premium", "Live", "Follow", "Settings"), titles);

        // The launch extras reached the main screen: "open_live_menu" opened the Live tab.
        assertTrue(shownTab(activity) instanceof ChannelsFragment);
        assertTrue(((BottomMenu) grid.getAdapter().getItem(2)).isActive());
        // Back from Live returns to News at index 0 and makes News the active item.
        activity.onBackPressed();
        Fragment news = shownTab(activity);
        assertTrue(news instanceof MasterFeedFragment);
        assertTrue(((BottomMenu) grid.getAdapter().getItem(0)).isActive());

        ViewPager pager = news.getView().findViewById(R.id.viewpager);
        // The News pager has one page per entry in the server's "tabs" array, and page 1 is the
        // top stories tab.
        assertEquals(server.get().data().getAsJsonArray("tabs").size(), pager.getAdapter().getCount());
        assertEquals("Top Stories", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to hand out the view it found.
        RecyclerView[] feed = new RecyclerView[1];
        // Polls until the CategoryFragment for "topstories" has a view with a non-empty adapter,
        // since the page fills only after the server answers.
        waitFor(() -> {
            Fragment page = news.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CategoryFragment && "topstories".equals(tabOf(f))).findFirst().orElse(null);
            feed[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.feed);
            return feed[0] != null && feed[0].getAdapter() != null && feed[0].getAdapter().getItemCount() > 0;
        });
        // The first page is fetched with limit 15 and skip 0.
        assertTrue(server.get().requests().contains("GET /video?category=topstories&limit=15&skip=0"));
        // Measuring and laying out at 480 by 4000 makes the RecyclerView create its first child
        // views, so that getChildAt(0) is not null.
        feed[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed[0].layout(0, 0, 480, 4000);
        // Expected titles are the server's videos with category "topstories" in data order, and
        // the first row must show the first of them.
        List<String> expected = new ArrayList<>();
        for (JsonElement video : server.get().data().getAsJsonArray("videos")) {
            if (video.getAsJsonObject().get("category").getAsString().equals("topstories"))
                expected.add(video.getAsJsonObject().get("title").getAsString());
        }
        TextView firstTitle = feed[0].getChildAt(0).findViewById(R.id.title);
        assertEquals(expected.get(0), firstTitle.getText().toString());
    }

    /**
     * Reads the category of the TabsModel stored under ARGS_TAB, or returns null when the fragment
     * has no arguments.
     */
    private static String tabOf(Fragment fragment) {
        return fragment.getArguments() == null ? null
                : ((TabsModel) fragment.getArguments().getSerializable(CategoryFragment.ARGS_TAB)).getCategory();
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        WelcomeActivity activity = start(new Intent());
        GridView grid = activity.getBottomGrid();
        // Indexed by grid position: screens[i] is the fragment class that item i must show.
        Class<?>[] screens = {MasterFeedFragment.class, CategoryFragment.class, ChannelsFragment.class, FollowFragment.class, SettingsFragment.class};
        // Visits 1, 2, 3, 4 and then 0, so News is also reached by a click after leaving it, not
        // only shown at start.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            Fragment tab = shownTab(activity);
            assertTrue("tab " + i + " shows " + tab, screens[i].isInstance(tab));
            assertNotNull(tab.getView());
            // Exactly one item is active, and it is the one just clicked.
            for (int j = 0; j < 5; j++) {
                assertEquals(i == j, ((BottomMenu) grid.getAdapter().getItem(j)).isActive());
            }
        }
        // The Premium item opens a CategoryFragment whose tab category is the premium category
        // constant.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Constants.GOONJ_PLUS_CATEGORY, tabOf(shownTab(activity)));
    }

    @Test
    public void theSecondStartAsksOnceForTheLocationAndAGrantStartsTheSignalListener() throws Exception {
        // The first start shows no "Location" dialog.
        start(new Intent());
        assertEquals(0, locationPrompts());

        WelcomeActivity activity = start(new Intent());
        // The second start shows one prompt, with the message taken from the config's
        // LOCATION_PERMISSION_TEXT.
        assertEquals(1, locationPrompts());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(server.get().data().getAsJsonObject("config").get("LOCATION_PERMISSION_TEXT").getAsString(),
                shadowOf(prompt).getMessage().toString());
        // Agreeing to the prompt requests fine and then coarse location, in that order.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(request.requestedPermissions));

        // The phone grants it; the signal listener then reports the cell it is registered on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Feeds the grant back to the activity; 0 is PackageManager.PERMISSION_GRANTED for both
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // A registered LTE cell with rsrq -10 and rssnr 12; both values have to appear in the
        // "Util" log line that the signal listener writes.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
                Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrq(-10).setRssnr(12).build()).build()));
        assertTrue(ShadowLog.getLogsForTag("Util").stream().anyMatch(log -> log.msg.startsWith("quality -10, rssi -1, snr 12")));

        // Later starts ask no more (the request went out as an activity start, which is cleared).
        shadowOf(activity).clearNextStartedActivities();
        start(new Intent());
        start(new Intent());
        // Shown dialogs add up across starts within a test, so the count staying 1 means the two
        // later starts asked nothing.
        assertEquals(1, locationPrompts());
    }

    @Test
    public void theMainScreenRecreatedKeepsItsMenuAndTabSyncsAndLetsGoOfTheOldOnesSensor() throws Exception {
        // An accelerometer lets the main screen register a listener; the count stays 1 across
        // recreation, so the old instance's listener was removed and not added to.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        WelcomeActivity activity = start(new Intent().putExtra("action", "open_live_menu"));
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // Recreated on the Live tab by a change it does not handle itself, the catalogue not yet synced.
        Constants.ON_SPLASH_SYNCED = false;
        // Reads the shadow's private field "controller" by name, to recreate the very activity
        // that start() built.
        ActivityController<WelcomeActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // recreate() returns the new instance, and the checks below run on it, not on the old one.
        WelcomeActivity again = controller.recreate().get();
        assertTrue(shownTab(again) instanceof ChannelsFragment);
        GridView grid = again.getBottomGrid();
        for (int i = 0; i < 5; i++)
            assertEquals(i == 2, ((BottomMenu) grid.getAdapter().getItem(i)).isActive());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Counts exact matches of this request line, and the wait ends only when two have been
        // logged.
        waitFor(() -> server.get().requests().stream().filter("GET /video?&limit=20&skip=0"::equals).count() == 2);

        // "Follow More" leads to the Follow tab, and News opens again from the menu.
        EventBus.getDefault().post(new MessageEvents("add_more"));
        assertTrue(shownTab(again) instanceof FollowFragment);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(shownTab(again) instanceof MasterFeedFragment);
    }

    /**
     * Counts every shown dialog titled "Location" since the test began.
     */
    private static long locationPrompts() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> "Location".equals(shadowOf((AlertDialog) dialog).getTitle().toString())).count();
    }

    @Test
    public void aFailedConfigLoadOffersARetryThatStartsTheApp() throws Exception {
        // The removed config is kept so it can be put back before the retry.
        JsonElement config = server.get().data().remove("config");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Weak or no internet connection. Please try again later", shadowOf(dialog).getMessage().toString());
        // After a failed config load the splash stays and starts nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // The config is restored before the click, so the retried load succeeds and the splash
        // moves on.
        server.get().data().add("config", config);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
