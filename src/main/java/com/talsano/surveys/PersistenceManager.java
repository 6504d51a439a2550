package com.talsano.surveys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.BehaviourObservable;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.traits.UserTrait;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the surveys of the last config (in a file) and the ids of the surveys already seen (in
 * preferences). Observers are called on the main thread and get the current value when they
 * subscribe.
 */
public class PersistenceManager {
    private static final String PREFERENCES = "talsano_surveys";
    private static final String SEEN_SURVEY_IDS = "seen_survey_ids";
    private static final String SURVEYS_FILE = "talsano_surveys.bin";

    private final SharedPreferences preferences;
    private final File surveysFile;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Observable<List<Survey>> surveysObservable = new BehaviourObservable<>();
    private final Observable<Set<String>> seenSurveysObservable = new BehaviourObservable<>();
    private final Observable<List<UserTrait>> traitsObservable = new BehaviourObservable<>();

    PersistenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        surveysFile = new File(context.getFilesDir(), SURVEYS_FILE);
        // The stored surveys are targeted at once, before the config is loaded again.
        List<Survey> storedSurveys = loadSurveys();
        if (storedSurveys != null) {
            // With no readable file nothing is sent, so survey observers get nothing until the
            // first saved config.
            surveysObservable.notifyObservers(storedSurveys);
        }
        seenSurveysObservable.notifyObservers(loadSeenSurveyIds());
        // The app sets no user traits.
        traitsObservable.notifyObservers(Collections.<UserTrait>emptyList());
    }

    /**
     * Runs on a worker thread; the observers get the list on the main thread.
     */
    void saveSurveys(final List<Survey> surveys) throws IOException {
        // The file is overwritten whole; if writing throws, the IOException reaches the caller and
        // observers are not notified.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(surveysFile))) {
            // Written as an ArrayList copy, which is Serializable whatever list type the caller
            // passes; the elements must be Serializable too.
            out.writeObject(new ArrayList<>(surveys));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Observers get the caller's list, not the copy written to the file.
                surveysObservable.notifyObservers(surveys);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<Survey> loadSurveys() {
        if (!surveysFile.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(surveysFile))) {
            // Only the List cast is checked here; the element type is not checked until an element
            // is used.
            return (List<Survey>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable (written by another version): the next config replaces it.
            return null;
        }
    }

    public Observable<List<Survey>> observeSurveys() {
        return surveysObservable;
    }

    public Set<String> loadSeenSurveyIds() {
        // Copied because the set getStringSet returns must not be modified, and markSurveySeen
        // adds to what this returns.
        return new HashSet<>(preferences.getStringSet(SEEN_SURVEY_IDS, Collections.<String>emptySet()));
    }

    public void markSurveySeen(String surveyId) {
        Set<String> seenSurveyIds = loadSeenSurveyIds();
        seenSurveyIds.add(surveyId);
        preferences.edit().putStringSet(SEEN_SURVEY_IDS, seenSurveyIds).apply();
        // An id already seen stores and notifies the same set again. apply writes in the
        // background, so observers may run before the write ends.
        seenSurveysObservable.notifyObservers(seenSurveyIds);
    }

    public Observable<Set<String>> observeSeenSurveys() {
        return seenSurveysObservable;
    }

    public Observable<List<UserTrait>> observeTraits() {
        return traitsObservable;
    }
}
