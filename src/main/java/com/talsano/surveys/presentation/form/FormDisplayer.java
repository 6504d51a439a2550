/*
 * Lets the display engine show a form survey point. It builds a FormFragment for the point and
 * returns a fixed display configuration. It also turns the list of answers the fragment collects
 * into one answer action tagged with the point's id.
 */
package com.talsano.surveys.presentation.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyFormSurveyPoint;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.List;

public class FormDisplayer extends SurveyPointDisplayer<SurveyFormSurveyPoint> {
    public FormDisplayer(SurveyFormSurveyPoint surveyPoint, DisplayEngine displayEngine) {
        super(surveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        // Each call returns a new, fixed configuration; nothing here depends on the point's
        // contents.
        return new DisplayConfiguration(
                false,
                true,
                true,
                true
        );
    }

    @Override
    protected ContentFragment prepareContentFragment() {
        return FormFragment.newInstance(surveyPoint);
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer answer, @Nullable List<SurveyAnswer> answers) {
        // The single answer is ignored and the whole list is passed on. The next-question id is
        // null, unlike NpsDisplayer, which computes one from the answer.
        return new SurveyAnswerAction(answers, null, surveyPoint.getId());
    }
}
