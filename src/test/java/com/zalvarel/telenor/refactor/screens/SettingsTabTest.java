/*
 * Drives the app end to end under Robolectric against a stub HTTP server, starting from the
 * welcome activity and going through the Settings tab, the payment screen's number and OTP
 * dialogs, subscribing, unsubscribing and the status polling alarm. Each test starts the activity
 * with TestApp.start and switches tabs by clicking bottom-grid cells. It waits on asynchronous
 * replies with TestApp.waitFor, then checks toasts, dialogs, the stub server's recorded requests
 * and data, and the GoonjPrefs flags that hold the subscription state. The helpers at the end
 * chain these steps: settings and paymentFromSettings reach the screens, verifyNumber and
 * subscribeByCarrierNumber take the two paths through the payment dialogs, and played builds the
 * video page to read the stream given to its player.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zalvarel.telenor.TestApp;
import com.talsano.surveys.SurveyActivity;
import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.GeoRestrictedActivity;
import com.zalvarel.telenor.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.fragment.bottom_menu.PaymentOptionFragment;
import com.zalvarel.telenor.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.receivers.PaywallSubscriptionReceiver;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServerRule;

/**
 * The Settings tab, the payment screen and the subscription state, from the app's start. The app is
 * created when the test starts it, so the survey SDK finds the server already running.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTabTest {

    /**
     * The 11-digit number each flow enters; the refusal test varies its prefix and length to get
     * numbers that are refused. Tests that seed the carrier number store it as "92" followed by
     * its digits after the leading 0, so "03412345678" becomes "923412345678", and the app is
     * expected to show it back in this 11-digit form.
     */
    private static final String NUMBER = "03412345678";

    /**
     * JUnit rule that runs the stub server for each test. server.get() returns the running
     * instance: tests edit its data() JSON before or during a flow and read requests(), which
     * records each call as "METHOD path".
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void settingsTabShowsTheSurveyQualityAndVersionAndTheQualityReachesThePlayer() throws Exception {
        WelcomeActivity activity = start(new Intent());
        // The survey SDK logs "Surveys saved" after it stores what it fetched from the stub.
        // Waiting for this log before opening Settings lets the survey the tab starts be found
        // below.
        waitFor(() -> ShadowLog.getLogsForTag("Talsano").stream().anyMatch(log -> log.msg.equals("Surveys saved")));
        View settings = settings(activity).getView();

        Intent survey = null;
        // Polls up to 50 times and advances the main looper 200 ms each time, which gives the
        // survey activity up to 10 s of simulated time to start. getNextStartedActivity consumes
        // the intent, so the loop stops at the first one it sees.
        for (int i = 0; i < 50 && survey == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            survey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(survey);
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("Auto", text(settings, R.id.quality));
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, text(settings, R.id.version));

        settings.findViewById(R.id.qualityLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup group = dialog.findViewById(R.id.group);
        // The quality dialog has four choices and starts on the first, which matches the "Auto"
        // label checked above. Clicking the fourth and confirming must both show "High" and store
        // it as the global bitrate.
        assertEquals(4, group.getChildCount());
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
        group.getChildAt(3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("High", text(settings, R.id.quality));
        assertEquals("High", new GoonjPrefs(activity).getGlobalBitrate());

        // The next video plays in the chosen quality.
        View row = newsVideo(activity);
        // fileOf maps the row's title back to the stub's file_name, which the stream URL is built
        // from.
        String file = fileOf(text(row, R.id.title));
        String uri = playedUri(activity, row.findViewById(R.id.thumbMainLayout));
        // The expected prefix is the VOD streaming link for the file, then "_high", then the
        // extension Constants derives from the file name. startsWith accepts anything the URL
        // carries after that.
        assertTrue(uri, uri.startsWith(Constants.getNewVodStreamingLink(file) + "_high" + Constants.getExtension(file)));
    }

    @Test
    public void termsAndPrivacyOpenTheServersPages() throws Exception {
        WelcomeActivity activity = start(new Intent());
        View settings = settings(activity).getView();
        // Each pair is the value the tab puts in the "page" extra and the path the WebView must
        // load under API_BASE_URL. Index i matches rows[i].
        String[][] pages = {{"terms", "/pages/terms"}, {"privacy policy", "/pages/privacy"}};
        int[] rows = {R.id.termsAndConditions, R.id.privacyPolicy};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(TermsAndPrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("page"));
            // The started intent is only recorded, so the page activity is built from it by hand
            // to see which URL it loads.
            TermsAndPrivacyPolicyActivity terms = Robolectric.buildActivity(TermsAndPrivacyPolicyActivity.class, intent).setup().get();
            WebView web = terms.findViewById(R.id.termsAndPrivacyPolicy);
            assertEquals(Constants.API_BASE_URL + pages[i][1], shadowOf(web).getLastLoadedUrl());
            // Robolectric's WebView loads and finishes nothing by itself, so the client's
            // onPageFinished is called directly. The asserts that follow expect this call to show
            // the web view and hide the progress bar.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, terms.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void anUnpaidNumberIsVerifiedByOtpAndStaysUnsubscribed() throws Exception {
        WelcomeActivity activity = start(new Intent());
        PaymentOptionFragment payment = paymentFromSettings(activity);
        // Opening the payment screen sends the header-enrichment request to the stub's /he path,
        // even though this test seeds no carrier number.
        assertTrue(server.get().requests().contains("GET /he"));
        // The first package is the one selected, and its price is shown.
        assertEquals("Daily Subscription @ Rs. 5", text(payment.getView(), R.id.packageDetails));

        // verifyNumber enters NUMBER, types the OTP the stub recorded and returns the subscription
        // dialog.
        AlertDialog subscribe = verifyNumber(payment);
        assertEquals(Constants.SUBSCRIPTION_SCREEN_MESSAGE, text(subscribe, R.id.subscriptionScreenMessage));
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The number is not marked paid, so the stub refuses the payment and the app shows this
        // toast.
        waitFor(() -> "Payment failed to process!".equals(ShadowToast.getTextOfLatestToast()));

        // The stub stored the attempt under the number with the first package, "daily", which was
        // selected by default.
        JsonObject record = server.get().data().getAsJsonObject("subscribers").getAsJsonObject(NUMBER);
        assertEquals("daily", record.get("package").getAsString());
        GoonjPrefs prefs = new GoonjPrefs(activity);
        // After the failed payment the subscribed and processing flags are both false, but OTP
        // validation is kept, so a retry does not need a new code.
        assertFalse(prefs.isSubscribed());
        assertFalse(prefs.isPaymentProcessing());
        assertTrue(prefs.isOtpValidated());
        // The dialog offers the subscription again instead of thanking the user.
        assertTrue(subscribe.isShowing());
        assertEquals(View.VISIBLE, subscribe.findViewById(R.id.subscriptionLayout).getVisibility());
        assertTrue(subscribe.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void aNumberMarkedPaidSubscribesAndThePremiumVideoPlays() throws Exception {
        WelcomeActivity activity = start(new Intent());
        // premiumVideo opens the Premium tab and returns its first laid-out row.
        View row = premiumVideo(activity);
        String file = fileOf(text(row, R.id.title));
        row.findViewById(R.id.thumbMainLayout).performClick();
        // A non-subscriber who taps a premium video gets the payment screen in place of the tab,
        // not the player.
        Fragment screen = shownTab(activity);
        assertTrue(screen instanceof PaymentOptionFragment);
        PaymentOptionFragment payment = (PaymentOptionFragment) screen;
        // The payment screen loads its packages asynchronously; the price text containing "Rs."
        // shows they have arrived.
        waitFor(() -> text(payment.getView(), R.id.packageDetails).contains("Rs."));

        AlertDialog subscribe = verifyNumber(payment);
        // Marking the number paid after OTP verification but before confirming makes the
        // subscription request succeed.
        server.get().markPaid(NUMBER);
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On success the subscription dialog closes; on failure it stays open, as the unpaid test
        // shows.
        waitFor(() -> !subscribe.isShowing());
        GoonjPrefs prefs = new GoonjPrefs(activity);
        assertTrue(prefs.isSubscribed());
        assertFalse(prefs.isPaymentProcessing());
        assertEquals("daily", prefs.getSelectedPackage());

        // Confirming the success dialog opens the video tapped before paying, passed as a
        // serialized Video extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file, ((Video) intent.getSerializableExtra("videoObject")).getFileName());
        // played builds the video page and returns the URI its player was given.
        String uri = played(intent);
        assertTrue(uri, uri.startsWith(Constants.getNewVodStreamingLink(file)));
    }

    @Test
    public void aNumberThatIsNotTelenorsOrNotElevenDigitsAndAWrongOtpAreRefused() throws Exception {
        WelcomeActivity activity = start(new Intent());
        PaymentOptionFragment payment = paymentFromSettings(activity);
        payment.getView().findViewById(R.id.mobileCredit).performClick();
        AlertDialog numberDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each pair is a number and the toast it must raise: a number with another carrier's
        // prefix, one that is a digit short, and one that is a digit long.
        String[][] refused = {
                {"03001234567", "Unsupported network. Please enter Telenor number."},
                {"0341234567", "Invalid number. Please check and enter again."},
                {"034123456789", "Invalid number. Please check and enter again."}};
        for (String[] number : refused) {
            ((EditText) numberDialog.findViewById(R.id.mobileNum)).setText(number[0]);
            numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(number[1], ShadowToast.getTextOfLatestToast());
            assertTrue(numberDialog.isShowing());
            // lastOtp stays null for each refused number, so none of them reached the stub's OTP
            // step, and the dialog stays open for another try.
            assertNull(server.get().lastOtp(number[0]));
        }

        ((EditText) numberDialog.findViewById(R.id.mobileNum)).setText(NUMBER);
        numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !numberDialog.isShowing());
        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        String otp = server.get().lastOtp(NUMBER);
        ((EditText) otpDialog.findViewById(R.id.otp)).setText(otp.equals("0000") ? "0001" : "0000");
        otpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Failed to validate OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(otpDialog.isShowing());
        // After a wrong code the entry layout stays visible and the validation layout stays
        // hidden, so the user can retry in the same dialog.
        assertEquals(View.VISIBLE, otpDialog.findViewById(R.id.otpLayout).getVisibility());
        assertEquals(View.GONE, otpDialog.findViewById(R.id.validationLayout).getVisibility());
        assertFalse(new GoonjPrefs(activity).isOtpValidated());
        assertFalse(new GoonjPrefs(activity).isSubscribed());
    }

    @Test
    public void theCarriersNumberSkipsTheOtpAndAnUnpaidOneIsOfferedTheSubscription() throws Exception {
        // Seeding he_msisdn makes the stub's /he reply carry the number with the "92" prefix:
        // 03412345678 is stored as 923412345678.
        server.get().data().addProperty("he_msisdn", "92" + NUMBER.substring(1));
        WelcomeActivity activity = start(new Intent());
        PaymentOptionFragment payment = paymentFromSettings(activity);
        // The carrier number must be handled before Mobile Credit is tapped, or the dialog would
        // open empty.
        awaitCarrierNumber();

        payment.getView().findViewById(R.id.mobileCredit).performClick();
        AlertDialog numberDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The number dialog is prefilled with the local 11-digit form of the carrier number.
        assertEquals(NUMBER, ((EditText) numberDialog.findViewById(R.id.mobileNum)).getText().toString());
        numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog has the subscription layout, which means the number was
        // accepted without an OTP dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.subscriptionLayout) != null);

        // The number was checked with a status request, and no sendOtp post was made.
        assertTrue(server.get().requests().contains("GET /user/status?msisdn=" + NUMBER));
        assertFalse(server.get().requests().stream().anyMatch(r -> r.startsWith("POST /user/sendOtp")));
        assertFalse(new GoonjPrefs(activity).isSubscribed());
    }

    @Test
    public void aSubscriberUnsubscribesAndSwitchesAutoRenewalBackOn() throws Exception {
        server.get().data().addProperty("he_msisdn", "92" + NUMBER.substring(1));
        // Marking the number paid before start makes the status check report an existing
        // subscriber, so subscribeByCarrierNumber ends on the already-subscriber message.
        server.get().markPaid(NUMBER);
        WelcomeActivity activity = start(new Intent());
        subscribeByCarrierNumber(paymentFromSettings(activity));
        GoonjPrefs prefs = new GoonjPrefs(activity);
        assertTrue(prefs.isSubscribed());
        assertTrue(prefs.isAutoRenewal());

        // Ok leaves the payment screen for the Settings tab, whose row now offers to unsubscribe.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // shownTab returns the fragment now displayed, which after Ok is the Settings tab again.
        View settings = ((SettingsFragment) shownTab(activity)).getView();
        assertEquals("Unsubscribe", text(settings, R.id.subsStateTxt));
        settings.findViewById(R.id.subStatusLayout).performClick();
        AlertDialog unsubscribe = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the unsubscribe dialog calls the server and closes the dialog when the reply
        // arrives.
        unsubscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !unsubscribe.isShowing());
        assertEquals("Unsubscribed", ShadowToast.getTextOfLatestToast());
        // The unsubscribe request carries the value GoonjPrefs stores as enc in its path.
        assertTrue(server.get().requests().contains("GET /user/unsubscribe/" + prefs.getEnc()));
        // Unsubscribing only turns auto-renewal off: the user stays subscribed, and the row
        // switches to "Subscribe Now".
        assertFalse(prefs.isAutoRenewal());
        assertTrue(prefs.isSubscribed());
        assertEquals("Subscribe Now", text(settings, R.id.subsStateTxt));

        settings.findViewById(R.id.subStatusLayout).performClick();
        AlertDialog resubscribe = ShadowAlertDialog.getLatestAlertDialog();
        // A user who is subscribed with auto-renewal off gets a resubscribe prompt with
        // SUB_AFTER_UNSUB, not the payment screen.
        assertEquals(Constants.SUB_AFTER_UNSUB, text(resubscribe, R.id.message));
        resubscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs.isAutoRenewal());
        assertEquals("Unsubscribe", text(settings, R.id.subsStateTxt));
        // The stub records auto_renewal as true again for the number, so the change reached the
        // server as well as the prefs.
        assertTrue(server.get().data().getAsJsonObject("subscribers").getAsJsonObject(NUMBER).get("auto_renewal").getAsBoolean());
    }

    @Test
    public void anAnswerWithoutItsFieldsClosesTheUnsubscribeAndResubscribeDialogsWithAMessage() throws Exception {
        // A second local server answers 200 with only a message field. API_BASE_URL is pointed at
        // it later, and the finally block restores the field and stops the server, because
        // Constants is static and other tests read it.
        HttpServer busy = TestApp.answeringServer(200, "{\"message\":\"Try later\"}");
        server.get().data().addProperty("he_msisdn", "92" + NUMBER.substring(1));
        server.get().markPaid(NUMBER);
        WelcomeActivity activity = start(new Intent());
        String api = Constants.API_BASE_URL;
        try {
            subscribeByCarrierNumber(paymentFromSettings(activity));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            View settings = ((SettingsFragment) shownTab(activity)).getView();
            // The switch happens only after subscribing, so the earlier calls still reach the stub
            // server.
            Constants.API_BASE_URL = "http://127.0.0.1:" + busy.getAddress().getPort();
            settings.findViewById(R.id.subStatusLayout).performClick();
            AlertDialog unsubscribe = ShadowAlertDialog.getLatestAlertDialog();
            unsubscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !unsubscribe.isShowing());
            // A reply without the fields the app expects counts as a failure: it shows a toast,
            // closes the dialog and leaves the row on "Unsubscribe".
            assertEquals("Un-subscription Failed", ShadowToast.getTextOfLatestToast());
            assertEquals("Unsubscribe", text(settings, R.id.subsStateTxt));

            // Turning auto-renewal off locally makes the row open the resubscribe prompt even
            // though the unsubscribe failed.
            new GoonjPrefs(activity).setAutoRenewal(false);
            settings.findViewById(R.id.subStatusLayout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the prompt shows a wait dialog. It stays open until the reply is handled
            // and then closes with the failure toast.
            AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(wait.isShowing());
            waitFor(() -> !wait.isShowing());
            assertEquals("Failed to switch on auto renewal!", ShadowToast.getTextOfLatestToast());
        } finally {
            Constants.API_BASE_URL = api;
            busy.stop(0);
        }
    }

    @Test
    public void thePollingAlarmKeepsAPaidSubscriberAndEndsAnUnpaidOne() throws Exception {
        server.get().data().addProperty("he_msisdn", "92" + NUMBER.substring(1));
        server.get().markPaid(NUMBER);
        WelcomeActivity activity = start(new Intent());
        // Tapping a premium row opens the payment screen, so the flow below ends by starting the
        // video page.
        premiumVideo(activity).findViewById(R.id.thumbMainLayout).performClick();
        subscribeByCarrierNumber((PaymentOptionFragment) shownTab(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The started video page is built for real because its setup is expected to schedule the
        // status alarm that fireStatusAlarm finds through its context.
        VideoLandingScreenActivity video = Robolectric.buildActivity(VideoLandingScreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GoonjPrefs prefs = new GoonjPrefs(activity);
        // Setting the processing flag gives the first poll an effect the test can see: the flag is
        // cleared once the status reply is handled.
        prefs.setPaymentProcessing(true);

        fireStatusAlarm(video);
        waitFor(() -> !prefs.isPaymentProcessing());
        assertTrue(prefs.isSubscribed());

        // The carrier stops charging the number: the next poll ends the subscription.
        server.get().data().getAsJsonObject("subscribers").getAsJsonObject(NUMBER).addProperty("paid", false);
        // The second poll finds the number unpaid, clears the subscription, shows "Billing
        // Failed!" and finishes the video page.
        fireStatusAlarm(video);
        waitFor(() -> !prefs.isSubscribed());
        assertEquals("Billing Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    @Test
    public void aGatewayTimeoutOpensTheGeoRestrictedScreenAndBackLeaves() throws Exception {
        // A local server that answers with a gateway timeout; setting HE_URL in the stub's config
        // makes the app send its header-enrichment request there.
        HttpServer blocked = TestApp.gatewayTimeoutServer();
        try {
            server.get().data().getAsJsonObject("config").addProperty("HE_URL", "http://127.0.0.1:" + blocked.getAddress().getPort() + "/he");
            WelcomeActivity activity = start(new Intent());
            // Tapping the subscription row of a user who is not subscribed starts the enrichment
            // call whose timeout opens the geo-restricted screen.
            settings(activity).getView().findViewById(R.id.subStatusLayout).performClick();
            // The Settings tab's survey may start first.
            Intent[] next = new Intent[1];
            // Each poll takes the next started intent and skips others, such as the survey, until
            // one targets GeoRestrictedActivity. The one-slot array lets the lambda pass that
            // intent out.
            waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && GeoRestrictedActivity.class.getName().equals(next[0].getComponent().getClassName()));

            GeoRestrictedActivity geo = Robolectric.buildActivity(GeoRestrictedActivity.class, next[0]).setup().get();
            // Back on the geo-restricted screen finishes it and does not return to the app.
            geo.onBackPressed();
            assertTrue(geo.isFinishing());
        } finally {
            blocked.stop(0);
        }
    }

    // ---- helpers

    private static SettingsFragment settings(WelcomeActivity activity) {
        // The bottom grid's cell at index 4 is the Settings tab; performItemClick takes the cell
        // view, its position and its id, all 4 here.
        GridView grid = activity.getBottomGrid();
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        return (SettingsFragment) shownTab(activity);
    }

    /** Settings, the subscription row of a user who is not subscribed, then the payment screen once its packages are in. */
    private static PaymentOptionFragment paymentFromSettings(WelcomeActivity activity) throws InterruptedException {
        View settings = settings(activity).getView();
        // Precondition: the user is not subscribed, otherwise the row would read "Unsubscribe" and
        // would not open the payment screen.
        assertEquals("Subscribe Now", text(settings, R.id.subsStateTxt));
        settings.findViewById(R.id.subStatusLayout).performClick();
        Fragment screen = shownTab(activity);
        assertTrue(String.valueOf(screen), screen instanceof PaymentOptionFragment);
        // The price text containing "Rs." shows the asynchronously loaded packages are in; the
        // String.valueOf message above names the fragment that was shown if the cast would fail.
        waitFor(() -> text(screen.getView(), R.id.packageDetails).contains("Rs."));
        return (PaymentOptionFragment) screen;
    }

    /** Mobile Credit, the number, the OTP the server sent: returns the subscription dialog shown next. */
    private AlertDialog verifyNumber(PaymentOptionFragment payment) throws InterruptedException {
        // Mobile Credit opens the number dialog; the helper then confirms NUMBER and waits for the
        // dialog to close.
        payment.getView().findViewById(R.id.mobileCredit).performClick();
        AlertDialog numberDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) numberDialog.findViewById(R.id.mobileNum)).setText(NUMBER);
        numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !numberDialog.isShowing());
        assertEquals("OTP sent!", ShadowToast.getTextOfLatestToast());

        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) otpDialog.findViewById(R.id.otp)).setText(server.get().lastOtp(NUMBER));
        // Confirms the code the stub recorded for NUMBER, which makes validation succeed.
        otpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !otpDialog.isShowing());
        assertEquals("Number Verified!", ShadowToast.getTextOfLatestToast());
        // The dialog shown after validation must contain the subscription layout, whose positive
        // button callers click to pay.
        AlertDialog subscribe = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(subscribe.findViewById(R.id.subscriptionLayout));
        return subscribe;
    }

    /** The carrier's number is confirmed as shown; the server finds it billed. */
    private void subscribeByCarrierNumber(PaymentOptionFragment payment) throws InterruptedException {
        // Packages and the carrier number must both have arrived before Mobile Credit is tapped,
        // so the dialog opens prefilled.
        waitFor(() -> text(payment.getView(), R.id.packageDetails).contains("Rs."));
        awaitCarrierNumber();
        payment.getView().findViewById(R.id.mobileCredit).performClick();
        // The number dialog is confirmed as it was prefilled, without typing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done once the latest dialog's message starts with the already-subscriber text; a dialog
        // without a message view does not count.
        waitFor(() -> {
            TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
            return message != null && message.getText().toString().startsWith("You are already a subscriber");
        });
    }

    /** The header-enrichment answer has had time to arrive. */
    private void awaitCarrierNumber() throws InterruptedException {
        // The request is recorded before the app handles the reply. The 300 ms real sleep lets the
        // network thread deliver it, and idling the main looper then runs the handling posted to
        // it.
        waitFor(() -> server.get().requests().contains("GET /he"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Premium tab's first video row, laid out. */
    private static View premiumVideo(WelcomeActivity activity) throws InterruptedException {
        GridView grid = activity.getBottomGrid();
        // The cell at index 1 of the bottom grid is the Premium tab; the title check confirms the
        // first row is a premium video.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        View row = firstRow(shownTab(activity));
        assertTrue(text(row, R.id.title).startsWith("Premium:"));
        return row;
    }

    /** The first video row of the News tab's second page. */
    private static View newsVideo(WelcomeActivity activity) throws InterruptedException {
        GridView grid = activity.getBottomGrid();
        // The cell at index 0 is the News tab; its pager's second page is expected to hold the
        // topstories category.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Fragment news = shownTab(activity);
        ((ViewPager) news.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        Fragment[] page = new Fragment[1];
        // The pager creates child fragments as pages are shown, so this waits for the one whose
        // ARGS_TAB model has the category "topstories".
        waitFor(() -> (page[0] = news.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && "topstories".equals(
                        ((TabsModel) f.getArguments().getSerializable(CategoryFragment.ARGS_TAB)).getCategory()))
                .findFirst().orElse(null)) != null);
        return firstRow(page[0]);
    }

    /**
     * Waits for the feed's adapter to have items, then measures and lays out the RecyclerView at
     * 480 by 4000 px by hand, because it is not attached to a window; without layout,
     * getChildAt(0) would have no row to return.
     */
    private static View firstRow(Fragment screen) throws InterruptedException {
        RecyclerView[] feed = new RecyclerView[1];
        waitFor(() -> screen.getView() != null
                && (feed[0] = screen.getView().findViewById(R.id.feed)).getAdapter() != null
                && feed[0].getAdapter().getItemCount() > 0);
        feed[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed[0].layout(0, 0, 480, 4000);
        return feed[0].getChildAt(0);
    }

    /**
     * Looks up the title in the stub's videos array; an unknown title fails the test with the
     * title as the message.
     */
    private String fileOf(String title) {
        for (JsonElement video : server.get().data().getAsJsonArray("videos")) {
            if (video.getAsJsonObject().get("title").getAsString().equals(title))
                return video.getAsJsonObject().get("file_name").getAsString();
        }
        throw new AssertionError(title);
    }

    /** Taps the row, opens the video page it starts and gives the stream it plays. */
    private static String playedUri(WelcomeActivity activity, View row) {
        // Clicking the row must start the video page, which played then builds to read the stream.
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), intent.getComponent().getClassName());
        return played(intent);
    }

    private static String played(Intent intent) {
        // setup runs the activity through create, start and resume, and idling the looper lets
        // posted work run. The player's media source URI is the stream the app plays.
        VideoLandingScreenActivity video = Robolectric.buildActivity(VideoLandingScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleExoPlayer player = (SimpleExoPlayer) ExoPlayerManagerForPlayerActivity.get(video).getPlayer();
        return player.getMediaSource().getUri().toString();
    }

    /** Fires the premium page's status alarm, as the alarm clock would. */
    private static void fireStatusAlarm(Context context) {
        // Finds the alarm whose PendingIntent targets PaywallSubscriptionReceiver; alarms without
        // an operation are skipped.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && PaywallSubscriptionReceiver.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
        assertNotNull(alarm);
        // fireAlarm delivers the alarm's PendingIntent, which runs the subscription status poll.
        alarms.fireAlarm(alarm);
    }

    private static String text(View root, int id) {
        // Casts to TextView, so an id that is missing, or a view that is not a text view, fails
        // with an exception rather than an assertion.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        // Same lookup as the View overload, searching the dialog's window instead of a view tree.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
