package com.talsano.surveys.presentation.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyPoint;

import java.util.List;

/**
 * Makes the fragments of one survey point and turns a submit into a SurveyAnswerAction for the
 * DisplayEngine.
 */
public abstract class SurveyPointDisplayer<T extends SurveyPoint> implements SubmitListener {

    protected final T surveyPoint;
    private final DisplayEngine displayEngine;
    /**
     * Kept so onSubmit can validate the content and read its answers. Null for points without
     * content.
     */
    @Nullable private ContentFragment contentFragment;

    public SurveyPointDisplayer(T surveyPoint, DisplayEngine displayEngine) {
        this.surveyPoint = surveyPoint;
        this.displayEngine = displayEngine;
    }

    public abstract DisplayConfiguration getDisplayConfiguration();

    /**
     * Null when the point has no content area.
     */
    protected ContentFragment prepareContentFragment() {
        return null;
    }

    protected SubmitFragment prepareSubmitFragment(Context context) {
        // The default submit area is a button labelled talsano_submit. Points whose answer is
        // itself the submit override this.
        return DefaultSubmitFragment.newInstance(context.getString(R.string.talsano_submit));
    }

    @NonNull
    protected abstract SurveyAnswerAction resolveAnswerAction(@Nullable SurveyAnswer answer, @Nullable List<SurveyAnswer> answers);

    /**
     * Joins the point's fragments, new or restored with the activity, to this displayer.
     */
    void attachFragments(@Nullable ContentFragment contentFragment, SubmitFragment submitFragment) {
        // Replaces any earlier fragment, so after recreation the displayer works with the restored
        // instances.
        this.contentFragment = contentFragment;
        submitFragment.setSubmitListener(this);
    }

    @Override
    public void onSubmit(@Nullable SurveyAnswer answer) {
        // An invalid answer has shown its error; the point stays.
        if (contentFragment != null && !contentFragment.validateAnswer()) {
            return;
        }
        // Without a content fragment, answers is null and only the submitted answer is passed on.
        displayEngine.onAnswered(resolveAnswerAction(answer, contentFragment == null ? null : contentFragment.getAnswer()));
    }
}
