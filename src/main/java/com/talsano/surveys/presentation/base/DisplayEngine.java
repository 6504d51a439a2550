/*
 * Runs one survey through SurveyActivity on the main thread. showSurvey may be called from any
 * thread and only posts startSurvey, which records the survey as seen locally and at the API and
 * launches the activity. The activity then calls attach, and showPoint builds a displayer and its
 * fragments for the current point. Each submit comes back through onAnswered, which sends the
 * answer and picks the next point or ends the survey. The survey, point index, displayer and
 * activity are shared across these calls and across activity recreation, and every API call goes
 * through send, which only logs its failures.
 */
package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.talsano.surveys.PersistenceManager;
import com.talsano.surveys.SurveyActivity;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyCtaSurveyPoint;
import com.talsano.surveys.entities.SurveyFormSurveyPoint;
import com.talsano.surveys.entities.SurveyNpsSurveyPoint;
import com.talsano.surveys.entities.SurveyPoint;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.presentation.cta.CtaDisplayer;
import com.talsano.surveys.presentation.form.FormDisplayer;
import com.talsano.surveys.presentation.nps.NpsDisplayer;
import com.talsano.surveys.presentation.question.date.QuestionDateDisplayer;
import com.talsano.surveys.presentation.question.multiple.QuestionMultipleDisplayer;
import com.talsano.surveys.presentation.question.single.QuestionSingleDisplayer;
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleDisplayer;
import com.talsano.surveys.presentation.question.text.QuestionTextDisplayer;
import com.talsano.surveys.surveys.QuestionSurveyAnswerType;
import com.talsano.surveys.utils.Consumer;
import com.talsano.surveys.utils.SimpleAsyncTask;

import java.util.concurrent.Callable;

/**
 * Shows one survey at a time in SurveyActivity, point after point, and tells the API that it was
 * seen, answered and closed.
 */
public class DisplayEngine {

    private final Context context;
    private final TalsanoApi talsanoApi;
    private final PersistenceManager persistenceManager;
    private final Logger logger;
    /**
     * Posts work onto the main looper, where all the survey state below is read and changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Set as soon as a survey is accepted, so another one arriving meanwhile is dropped. */
    private volatile boolean showingSurvey;
    // The fields below are used on the main thread only.
    @Nullable private Survey survey;
    /**
     * Index into survey.points of the point on screen; it outlives activity recreation so attach
     * can rebind to it.
     */
    private int pointIndex;
    /**
     * Displayer of the current point, kept while the activity is recreated so restored fragments
     * can be rejoined to it; null after endSurvey.
     */
    private SurveyPointDisplayer<?> displayer;
    /**
     * Null between detach and the next attach; showPoint then only records the point for the next
     * attach to draw.
     */
    @Nullable private SurveyActivity activity;

    public DisplayEngine(Context context, TalsanoApi talsanoApi, PersistenceManager persistenceManager, Logger logger) {
        this.context = context;
        this.talsanoApi = talsanoApi;
        this.persistenceManager = persistenceManager;
        this.logger = logger;
    }

    /**
     * Read from any thread, which is why showingSurvey is volatile; it is true from showSurvey
     * until endSurvey.
     */
    public boolean isShowingSurvey() {
        return showingSurvey;
    }

    /**
     * May be called from any thread (a screen delay runs on a Timer thread).
     */
    public void showSurvey(final Survey survey) {
        // Set before the post, so a caller on another thread sees the engine busy even before
        // startSurvey has run.
        showingSurvey = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startSurvey(survey);
            }
        });
    }

    @Nullable
    public ThemeColorScheme getColorScheme() {
        return survey == null ? null : survey.theme;
    }

    /**
     * Called by SurveyActivity once its views exist. A recreated activity passes the fragments it
     * restored, which get their listener again; a new one gets the current point.
     */
    public void attach(SurveyActivity activity, @Nullable ContentFragment contentFragment, @Nullable SubmitFragment submitFragment) {
        this.activity = activity;
        // No restored submit fragment means a fresh activity, so the point at pointIndex (0 right
        // after startSurvey) is built from scratch.
        if (submitFragment == null) {
            showPoint(pointIndex);
        } else {
            // Restored fragments already hold their views and state; they only need their listener
            // and content link back, and the header is drawn again.
            displayer.attachFragments(contentFragment, submitFragment);
            activity.showHeader(survey.points.get(pointIndex), displayer.getDisplayConfiguration());
        }
    }

    public void detach(SurveyActivity activity) {
        // Only the attached activity clears the reference, so an old instance detaching after its
        // replacement attached leaves the new one in place.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * The user closed the survey before its end.
     */
    public void closeSurvey() {
        // The id is copied because endSurvey clears survey before the request may run.
        final String surveyId = survey.id;
        send(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                talsanoApi.sendClosedEvent(surveyId);
                return null;
            }
        });
        endSurvey();
    }

    void onAnswered(final SurveyAnswerAction action) {
        // Copied for the same reason: showPoint or endSurvey below can replace or clear survey
        // before the request runs.
        final String surveyId = survey.id;
        send(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                talsanoApi.sendAnswer(surveyId, action);
                return null;
            }
        });

        // Example with four points and index 1 on screen: a null nextQuestionId gives 2; an id
        // matching the point at index 0 jumps back to 0; an id not in the list gives -1 and, like
        // answering the last index 3, ends the survey.
        int next = pointIndex + 1;
        if (action.nextQuestionId != null) {
            next = indexOfPoint(action.nextQuestionId);
        }
        if (next >= 0 && next < survey.points.size()) {
            showPoint(next);
        } else {
            endSurvey();
        }
    }

    private void startSurvey(final Survey survey) {
        this.survey = survey;
        pointIndex = 0;
        // Stored locally before the request, so it is recorded even if the seen event fails and is
        // only logged.
        persistenceManager.markSurveySeen(survey.id);
        send(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                talsanoApi.sendSeenEvent(survey.id);
                return null;
            }
        });
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an activity;
        // the activity calls attach once its views exist.
        context.startActivity(new Intent(context, SurveyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showPoint(int index) {
        // Index and displayer are updated before the activity check, so a later attach shows this
        // point.
        pointIndex = index;
        SurveyPoint point = survey.points.get(index);
        displayer = createDisplayer(point);
        if (activity == null) {
            return;
        }
        // The listener is attached before the fragments are shown, so a submit from them reaches
        // this displayer.
        ContentFragment contentFragment = displayer.prepareContentFragment();
        SubmitFragment submitFragment = displayer.prepareSubmitFragment(activity);
        displayer.attachFragments(contentFragment, submitFragment);
        activity.showHeader(point, displayer.getDisplayConfiguration());
        activity.showFragments(contentFragment, submitFragment);
    }

    /**
     * Linear search by point id; returns the first match, or -1 when no point has that id.
     */
    private int indexOfPoint(long pointId) {
        for (int i = 0; i < survey.points.size(); i++) {
            if (survey.points.get(i).getId() == pointId) {
                return i;
            }
        }
        return -1;
    }

    private void endSurvey() {
        // Clearing showingSurvey lets the next showSurvey through; the activity is finished only
        // if one is attached.
        survey = null;
        displayer = null;
        showingSurvey = false;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * CTA, form and NPS points are matched by class; any other point is taken as a question and
     * chosen by its answer type, and an unknown type throws IllegalArgumentException.
     */
    private SurveyPointDisplayer<?> createDisplayer(SurveyPoint point) {
        if (point instanceof SurveyCtaSurveyPoint) {
            return new CtaDisplayer((SurveyCtaSurveyPoint) point, this);
        }
        if (point instanceof SurveyFormSurveyPoint) {
            return new FormDisplayer((SurveyFormSurveyPoint) point, this);
        }
        if (point instanceof SurveyNpsSurveyPoint) {
            return new NpsDisplayer((SurveyNpsSurveyPoint) point, this);
        }
        SurveyQuestionSurveyPoint question = (SurveyQuestionSurveyPoint) point;
        switch (question.answerType) {
            case QuestionSurveyAnswerType.SINGLE:
                return new QuestionSingleDisplayer(question, this);
            case QuestionSurveyAnswerType.MULTIPLE:
                return new QuestionMultipleDisplayer(question, this);
            case QuestionSurveyAnswerType.TEXT:
                return new QuestionTextDisplayer(question, this);
            case QuestionSurveyAnswerType.DATE:
                return new QuestionDateDisplayer(question, this);
            case QuestionSurveyAnswerType.SMILEY_SCALE:
                return new SmileyScaleDisplayer(question, this);
            default:
                throw new IllegalArgumentException("Unknown answer type " + question.answerType);
        }
    }

    /**
     * Hands the request to SimpleAsyncTask with no success callback; any exception it reports goes
     * to the logger, so API failures are only logged here.
     */
    private void send(Callable<Void> request) {
        SimpleAsyncTask.fromCallable(request).run(
                null,
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.logException(e);
                    }
                });
    }
}
