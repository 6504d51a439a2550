/*
 * Connects a single-choice question point to the display engine. It supplies the display
 * configuration and creates the content fragment. It also turns the fragment's answer into an
 * action whose next question is looked up from the chosen answer's id.
 */
package com.talsano.surveys.presentation.question.single;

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

/**
 * A single-choice question displayer.
 */
public class QuestionSingleDisplayer extends SurveyPointDisplayer<SurveyQuestionSurveyPoint> {

    /**
     * The point and engine are handed to the base class, which holds the surveyPoint field read
     * below.
     */
    public QuestionSingleDisplayer(SurveyQuestionSurveyPoint surveyPoint, DisplayEngine displayEngine) {
        super(surveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        return new DisplayConfiguration(false, true, true, true);
    }

    @Override
    public ContentFragment prepareContentFragment() {
        // The fragment receives the point through its argument bundle (see newInstance) rather
        // than through a constructor.
        return QuestionSingleFragment.newInstance(surveyPoint);
    }

    /**
     * Only the first answer decides the next question. answers must hold at least one
     * entry. The single-choice fragment's getAnswer always returns exactly one.
     */
    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer surveyPointResponse, @Nullable List<SurveyAnswer> answers) {
        return new SurveyAnswerAction(answers,
                surveyPoint.findNextQuestionIdFromAnswer(answers.get(0).questionAnswerId),
                surveyPoint.id);
    }
}
