/*
 * Base class for the fragment that shows a survey point's content inside SurveyActivity; it
 * fetches the activity's error displayer and color scheme once the activity exists.
 */
package com.talsano.surveys.presentation.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.SurveyActivity;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;

import java.util.List;

public abstract class ContentFragment extends Fragment {

    protected ErrorDisplayer errorDisplayer;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a SurveyActivity; errorDisplayer stays null until this
        // callback has run.
        errorDisplayer = ((SurveyActivity) requireActivity()).getErrorDisplayer();
        applyColorScheme(((SurveyActivity) requireActivity()).getDisplayEngine().getColorScheme());
    }

    protected abstract void applyColorScheme(ThemeColorScheme colorScheme);

    /**
     * By default validation always passes and no answer list is supplied; subclasses may override
     * both.
     */
    public boolean validateAnswer() {
        return true;
    }

    @Nullable
    public List<SurveyAnswer> getAnswer() {
        return null;
    }

}
