/*
 * Runs the Talsano survey SDK end to end against a stub server. start initialises the SDK and
 * waits for the surveys to be saved. showSurvey fires an event and opens the SurveyActivity it
 * starts, and events reads the survey events the server has received. The view helpers click and
 * read views by id or text, and each step runs the main looper so every screen change is settled
 * before the next assertion. One test drives ScreenConditionToggle directly with its own screen
 * store.
 */
package com.talsano.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.targeting.CurrentScreensStore;
import com.talsano.surveys.targeting.ScreenConditionToggle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubserver.StubServerRule;

// The SDK through its own calls, in a plain Application: the app's AppController starts it too.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalsanoTest {

    /**
     * Path prefix under which the stub server serves the survey config.
     */
    private static final String WORKSPACE = "/workspaces/local-workspace/";

    @Rule public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initLoadsTheConfigAndStoresItsSurveys() {
        start();

        // The request log holds method and path together, so the config fetch is matched as one
        // string.
        assertTrue(server.get().requests().contains("GET " + WORKSPACE + "mobile_surveys.json"));
        // The config asked for the installed event, which reaches the server.
        waitUntil(() -> events("installed").size() == 1);

        List<String> storedIds = new ArrayList<>();
        // The assertions right below need the observer to be called at once with the stored list.
        new PersistenceManager(app).observeSurveys().addObserver(surveys -> {
            for (Survey survey : surveys) {
                storedIds.add(survey.id);
            }
        });
        assertEquals(8, storedIds.size());
        // Eight surveys are stored, and settings-feedback comes first.
        assertEquals("settings-feedback", storedIds.get(0));
    }

    @Test
    public void settingsTabEventShowsTheSurveyWaitingForIt() {
        start();
        Talsano.invokeEvent("SearchTabClicked");
        idle();
        // SearchTabClicked starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        SurveyActivity activity = showSurvey("SettingsTabClicked");

        assertEquals("Is the Settings screen easy to use?", text(activity, R.id.talsano_survey_title));
        assertEquals("It takes a minute.", text(activity, R.id.talsano_survey_introduction));
    }

    @Test
    public void everyPointTypeIsAnsweredInTurnAndTheEndClosesTheScreen() {
        start();
        SurveyActivity activity = showSurvey("SettingsTabClicked");

        // Single choice: no option chosen is refused.
        click(activity, R.id.submit_button);
        // The refusal shows a toast and keeps the same question on screen.
        assertEquals("Please choose an option.", ShadowToast.getTextOfLatestToast());
        assertEquals("Is the Settings screen easy to use?", text(activity, R.id.talsano_survey_title));
        clickText(activity, "Yes");
        click(activity, R.id.submit_button);

        assertEquals("Which sections do you use?", text(activity, R.id.talsano_survey_title));
        clickText(activity, "News");
        // With Other ticked, the comment input is shown, and its text goes out as a second answer
        // (see the "Weather" check below).
        clickText(activity, "Other");
        ((EditText) visible(activity, R.id.talsano_comment_input)).setText("Weather");
        click(activity, R.id.submit_button);

        assertEquals("What would you improve?", text(activity, R.id.talsano_survey_title));
        // Text past the answer's limit is cut at the limit.
        ((EditText) activity.findViewById(R.id.talsano_text_input)).setText("a".repeat(250));
        // A 250-character text is cut to 200, so the counter reads the limit over the limit.
        assertEquals("200 / 200", text(activity, R.id.talsano_char_count));
        ((EditText) activity.findViewById(R.id.talsano_text_input)).setText("Bigger fonts");
        assertEquals("12 / 200", text(activity, R.id.talsano_char_count));
        click(activity, R.id.submit_button);

        // Date: no date picked is refused.
        assertEquals("Since when do you use the app?", text(activity, R.id.talsano_survey_title));
        click(activity, R.id.submit_button);
        assertEquals("Please pick a date.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.talsano_pick_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, since DatePicker months count from 0; the screen shows 15.03.2024 and
        // the answer is sent as 2024-03-15.
        dialog.updateDate(2024, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15.03.2024", text(activity, R.id.talsano_date));
        click(activity, R.id.submit_button);

        assertEquals("How satisfied are you?", text(activity, R.id.talsano_survey_title));
        // The smiley click answers and moves on by itself, with no submit click.
        click(activity, R.id.talsano_smile_happy);

        assertEquals("How likely are you to recommend the app to a friend?", text(activity, R.id.talsano_survey_title));
        assertEquals("Not likely", text(activity, R.id.talsano_nps_left_text));
        // A score click also answers at once, and the score is sent as the text "9".
        click(activity, R.id.talsano_score_9);

        // Form (security info first, confirmation between the fields): an empty required field,
        // then an unticked confirmation, are refused.
        assertEquals("May we contact you?", text(activity, R.id.talsano_survey_title));
        assertEquals("We only use these details to reply to you.", text(activity, R.id.talsano_security_info));
        click(activity, R.id.submit_button);
        assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());
        // The form's text fields come in the order first name, then e-mail, as the answers at
        // index 0 and 1 show.
        List<EditText> fields = findAll(activity.findViewById(R.id.talsano_form_container), EditText.class);
        fields.get(0).setText("Ana");
        fields.get(1).setText("ana@example.com");
        click(activity, R.id.submit_button);
        assertEquals("Please tick the confirmation.", ShadowToast.getTextOfLatestToast());
        findAll(activity.findViewById(R.id.talsano_form_container), CheckBox.class).get(0).setChecked(true);
        click(activity, R.id.submit_button);

        assertEquals("Thank you!", text(activity, R.id.title));
        assertEquals("Read more", text(activity, R.id.submit_button));
        // The end screen stays open until its button is clicked.
        assertFalse(activity.isFinishing());
        click(activity, R.id.submit_button);
        assertTrue(activity.isFinishing());

        // There is one answered event per point, eight in all, with point ids 101 to 108 in the
        // order answered.
        waitUntil(() -> events("answered").size() == 8);
        List<JsonObject> answered = events("answered");
        long pointId = 101;
        for (JsonObject event : answered) {
            assertEquals("settings-feedback", event.get("surveyId").getAsString());
            assertEquals(pointId++, event.getAsJsonObject("body").get("pointId").getAsLong());
        }
        // Choice answers carry a questionAnswerId, and free answers carry content; the date goes
        // out as ISO text.
        assertEquals(1011, answer(answered, 0, 0).get("questionAnswerId").getAsLong());
        assertEquals(1021, answer(answered, 1, 0).get("questionAnswerId").getAsLong());
        assertEquals("Weather", answer(answered, 1, 1).get("content").getAsString());
        assertEquals("Bigger fonts", answer(answered, 2, 0).get("content").getAsString());
        assertEquals("2024-03-15", answer(answered, 3, 0).get("content").getAsString());
        assertEquals(1054, answer(answered, 4, 0).get("questionAnswerId").getAsLong());
        assertEquals("9", answer(answered, 5, 0).get("content").getAsString());
        assertEquals("first_name", answer(answered, 6, 0).get("answerType").getAsString());
        assertEquals("Ana", answer(answered, 6, 0).get("content").getAsString());
        assertEquals("ana@example.com", answer(answered, 6, 1).get("content").getAsString());
        // The end point's answer records that its button was clicked.
        assertTrue(answer(answered, 7, 0).get("ctaSuccess").getAsBoolean());
    }

    @Test
    public void anAnswerNamingAPointSkipsToIt() {
        start();
        SurveyActivity activity = showSurvey("SettingsTabClicked");

        clickText(activity, "No");
        click(activity, R.id.submit_button);

        // Answering No jumps straight to the end screen, where the question title is hidden.
        assertEquals("Thank you!", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.talsano_survey_title).getVisibility());
    }

    @Test
    public void seenAndClosedReachTheServer() {
        start();
        SurveyActivity activity = showSurvey("SettingsTabClicked");
        // Opening the survey sends one seen event for it.
        waitUntil(() -> events("seen").size() == 1);
        assertEquals("settings-feedback", events("seen").get(0).get("surveyId").getAsString());

        click(activity, R.id.talsano_close);

        assertTrue(activity.isFinishing());
        waitUntil(() -> events("closed").size() == 1);
        assertEquals("settings-feedback", events("closed").get(0).get("surveyId").getAsString());
        // Closing sends a closed event but no answered events.
        assertTrue(events("answered").isEmpty());
    }

    @Test
    public void aSurveySeenOnceIsNotShownAgain() {
        start();
        click(showSurvey("SettingsTabClicked"), R.id.talsano_close);

        // The same event, fired after the survey was seen and closed, starts nothing.
        Talsano.invokeEvent("SettingsTabClicked");
        idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void platformUserAttributeScreenLocaleAndChanceConditionsGate() {
        start();

        // Platform: of the two surveys waiting for this event, only the one listing android.
        click(showSurvey("PlatformCheck"), R.id.talsano_close);
        // Locale: the device speaks English (Robolectric's default en-US).
        click(showSurvey("LocaleCheck"), R.id.talsano_close);
        // No user traits are set and no screen is entered, so these never pass.
        Talsano.invokeEvent("PremiumCheck");
        Talsano.invokeEvent("ScreenCheck");
        // A 0 % survey is never drawn.
        for (int i = 0; i < 300; i++) {
            Talsano.invokeEvent("ChanceCheck");
        }
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only the two shown surveys were closed.
        waitUntil(() -> events("closed").size() == 2);
        List<String> seen = new ArrayList<>();
        for (JsonObject event : events("seen")) {
            seen.add(event.get("surveyId").getAsString());
        }
        // The seen events name the platform survey, then the locale survey, in the order they were
        // shown.
        assertEquals(List.of("android-and-ios", "english-speakers"), seen);
    }

    @Test
    public void aScreenConditionHoldsOnlyWhileItsScreenIsShown() {
        CurrentScreensStore screens = new CurrentScreensStore();
        List<Boolean> toggled = new ArrayList<>();
        // Player is the one listed screen, and the runnable adds to toggled, so toggled counts its
        // calls.
        ScreenConditionToggle toggle = new ScreenConditionToggle(List.of("Player"), 0, new Timer(true),
                screens.observeCurrentScreens(), () -> toggled.add(true));

        screens.userEntersScreen("Player");
        // Entering Player, a listed screen, makes the condition pass.
        assertTrue(toggle.conditionPassed);
        screens.userLeavesScreen("Player");
        screens.userEntersScreen("Settings");
        // Leaving it and entering an unlisted screen makes the condition fail again.
        assertFalse(toggle.conditionPassed);

        // A cleared toggle no longer follows the screens.
        toggle.clear();
        screens.userEntersScreen("Player");
        assertFalse(toggle.conditionPassed);
        // Over the entry, the leave and the re-entry after clearing, the runnable ran exactly
        // once.
        assertEquals(1, toggled.size());
    }

    // --- helpers

    private void start() {
        // The save is awaited through the "Surveys saved" log line under tag Talsano, and the idle
        // after it runs what was posted meanwhile.
        Talsano.init(app);
        waitUntil(() -> ShadowLog.getLogsForTag("Talsano").stream().anyMatch(log -> log.msg.equals("Surveys saved")));
        idle();
    }

    private SurveyActivity showSurvey(String event) {
        Talsano.invokeEvent(event);
        idle();
        // The started intent is taken from the shadow application and must name SurveyActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no survey shown for " + event, intent);
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the SDK's intent, since
        // Robolectric does not launch started activities itself.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper for a second of its clock (also past the click debounce). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitUntil(BooleanSupplier condition) {
        // The 10-second deadline is in real time, because work on other threads, such as the stub
        // server, needs wall-clock time; so each turn drains the main looper and sleeps 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private List<JsonObject> events(String name) {
        List<JsonObject> result = new ArrayList<>();
        // Locks the server object while reading its data; an absent surveyEvents entry gives an
        // empty list.
        synchronized (server.get()) {
            JsonElement events = server.get().data().get("surveyEvents");
            if (events != null) {
                for (JsonElement event : events.getAsJsonArray()) {
                    // Keeps the events whose event field equals the name, in the order the server
                    // stored them.
                    if (event.getAsJsonObject().get("event").getAsString().equals(name)) {
                        result.add(event.getAsJsonObject());
                    }
                }
            }
        }
        return result;
    }

    private static JsonObject answer(List<JsonObject> answered, int point, int index) {
        // point indexes the answered events, and index indexes the answers array in that event's
        // body.
        return answered.get(point).getAsJsonObject("body").getAsJsonArray("answers").get(index).getAsJsonObject();
    }

    private static String text(SurveyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(SurveyActivity activity, int id) {
        // performClick returns false when the view has no click listener, so a dead view fails
        // here; the idle also passes the click debounce.
        assertTrue(visible(activity, id).performClick());
        idle();
    }

    private static View visible(SurveyActivity activity, int id) {
        // Searches the whole decor view and returns the first view with the id that is shown, so
        // hidden views with the same id are skipped.
        for (View view : findAll(activity.getWindow().getDecorView(), View.class)) {
            if (view.getId() == id && view.isShown()) {
                return view;
            }
        }
        // When nothing matches, the failure names the id's resource entry.
        throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id));
    }

    /** Clicks the clickable view that holds the text, as a tap on it would. */
    private static void clickText(SurveyActivity activity, String text) {
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text) && view.isShown()) {
                View target = view;
                // Climbs from the text to the nearest ancestor with a click listener, which is the
                // view a tap would reach.
                while (!target.hasOnClickListeners()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no text " + text);
    }

    /**
     * Depth-first, parent before children, with the root itself included when it matches.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                result.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return result;
    }
}
