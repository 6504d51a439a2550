/*
 * Adapts a smiley-scale question point to the shared displayer base. It supplies a fixed display
 * configuration and builds a SmileyScaleFragment as the submit fragment. It turns the single
 * answer that fragment submits into an action whose next question is looked up from the tapped
 * answer's id, so branching depends on which face was chosen.
 */
package com.talsano.surveys.presentation.question.smileyscale;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SubmitFragment;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.List;

public class SmileyScaleDisplayer extends SurveyPointDisplayer<SurveyQuestionSurveyPoint> {

    public SmileyScaleDisplayer(SurveyQuestionSurveyPoint surveyQuestionSurveyPoint, DisplayEngine displayEngine) {
        super(surveyQuestionSurveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        // The same four flags apply to every smiley-scale point; what each flag controls is
        // defined by DisplayConfiguration.
        return new DisplayConfiguration(false, false, true, false);
    }

    @Override
    protected SubmitFragment prepareSubmitFragment(Context context) {
        return SmileyScaleFragment.newInstance(surveyPoint);
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer surveyAnswerSingle, @Nullable List<SurveyAnswer> surveyAnswerMulti) {
        // Only the single answer is used and surveyAnswerMulti is ignored; its questionAnswerId,
        // the id of the tapped QuestionPointAnswer, goes to findNextQuestionIdFromAnswer, and
        // surveyPoint.id tags the action with the current point.
        return new SurveyAnswerAction(
                surveyAnswerSingle,
                surveyPoint.findNextQuestionIdFromAnswer(surveyAnswerSingle.questionAnswerId),
                surveyPoint.id
        );
    }
}
