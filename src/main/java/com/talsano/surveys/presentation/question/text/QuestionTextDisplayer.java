/*
 * Adapts a free-text question point to the shared displayer base. It uses a fixed display
 * configuration and shows a QuestionTextFragment as content. Its answer action carries the
 * multi-answer list with no next-question id, leaving what follows to whoever handles the
 * SurveyAnswerAction.
 */
package com.talsano.surveys.presentation.question.text;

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

public class QuestionTextDisplayer extends SurveyPointDisplayer<SurveyQuestionSurveyPoint> {

    public QuestionTextDisplayer(SurveyQuestionSurveyPoint surveyQuestionSurveyPoint, DisplayEngine displayEngine) {
        super(surveyQuestionSurveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        // The flags differ from the smiley scale's in the second and fourth positions; their
        // meaning lives in DisplayConfiguration.
        return new DisplayConfiguration(false, true, true, true);
    }

    @Override
    protected ContentFragment prepareContentFragment() {
        return QuestionTextFragment.newInstance(surveyPoint);
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer surveyAnswerSingle, @Nullable List<SurveyAnswer> surveyAnswerMulti) {
        // surveyAnswerSingle is ignored; the list, such as the one-element list from
        // QuestionTextFragment.getAnswer, is passed on with a null next-question id.
        return new SurveyAnswerAction(
                surveyAnswerMulti,
                null,
                surveyPoint.id
        );
    }
}
