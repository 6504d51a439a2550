/*
 * Lets the display engine show an NPS point. It builds an NpsFragment as the submit fragment and
 * returns a fixed display configuration. It also turns the chosen score into an answer action that
 * carries the next question id the point maps that score to.
 */
package com.talsano.surveys.presentation.nps;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyNpsSurveyPoint;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SubmitFragment;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.List;

public class NpsDisplayer extends SurveyPointDisplayer<SurveyNpsSurveyPoint> {

    public NpsDisplayer(SurveyNpsSurveyPoint surveyPoint, DisplayEngine displayEngine) {
        super(surveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        return new DisplayConfiguration(
                false,
                false,
                true,
                false
        );
    }

    @Override
    protected SubmitFragment prepareSubmitFragment(Context context) {
        return NpsFragment.newInstance(surveyPoint);
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer answer, @Nullable List<SurveyAnswer> answers) {
        // Stays null whenever the lookup below does not complete.
        Long nextQuestionId = null;
        try {
            // NpsFragment sends the score as decimal text, so "7" is parsed to 7 and looked up.
            // Any exception, whether from a null answer, non-numeric content or the lookup itself,
            // is swallowed and leaves the id null.
            nextQuestionId = surveyPoint.findNextQuestionIdFromAnswer(Integer.parseInt(answer.content));
        } catch (Exception e) {
            // NOOP
        }
        // Passes the single answer, not the list, unlike FormDisplayer.
        return new SurveyAnswerAction(answer, nextQuestionId, surveyPoint.id);
    }
}
