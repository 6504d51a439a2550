/*
 * Connects a question point to the date-entry screen: it builds the date fragment for the point
 * and turns the fragment's answers into the action that is submitted.
 */
package com.talsano.surveys.presentation.question.date;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.List;

public class QuestionDateDisplayer extends SurveyPointDisplayer<SurveyQuestionSurveyPoint> {

    public QuestionDateDisplayer(SurveyQuestionSurveyPoint surveyPoint, DisplayEngine engine) {
        super(surveyPoint, engine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        // Uses the same four-flag configuration as the multiple-choice displayer.
        return new DisplayConfiguration(false, true, true, true);
    }

    @Override
    public ContentFragment prepareContentFragment() {
        return QuestionDateFragment.newInstance(surveyPoint);
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer submitPointResult, @Nullable List<SurveyAnswer> answers) {
        // The answers collected by the fragment are passed through unchanged, tagged with this
        // point's id and no second value; submitPointResult is not used.
        return new SurveyAnswerAction(answers, null, surveyPoint.id);
    }

}
