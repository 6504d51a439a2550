/*
 * Wires a call-to-action survey point into the display machinery. It supplies a fixed display
 * configuration, plus a content fragment and a submit fragment built from the same point, and
 * turns a submission into an answer action.
 */
package com.talsano.surveys.presentation.cta;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyCtaSurveyPoint;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SubmitFragment;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.presentation.base.SurveyPointDisplayer;

import java.util.List;

public class CtaDisplayer extends SurveyPointDisplayer<SurveyCtaSurveyPoint> {
    public CtaDisplayer(SurveyCtaSurveyPoint surveyPoint, DisplayEngine displayEngine) {
        super(surveyPoint, displayEngine);
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        // The same four flags are returned on every call, whatever the point holds.
        return new DisplayConfiguration(true, true, false, true);
    }

    @Override
    protected ContentFragment prepareContentFragment() {
        return CtaContentFragment.newInstance(surveyPoint);
    }

    @Override
    protected SubmitFragment prepareSubmitFragment(Context context) {
        return CtaSubmitFragment.newInstance(surveyPoint);
    }

    @NonNull
    @Override
    protected SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer answer, @Nullable List<SurveyAnswer> answers) {
        // The answers list is ignored. The action carries the single answer from the submit
        // fragment, null in the middle slot, and this point's id.
        return new SurveyAnswerAction(answer, null, surveyPoint.id);
    }

}
