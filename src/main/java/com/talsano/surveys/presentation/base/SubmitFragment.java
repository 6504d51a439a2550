/*
 * Base class for the fragment holding a survey point's submit control; it keeps the listener that
 * receives submissions and applies the SurveyActivity color scheme once the host activity is
 * created.
 */
package com.talsano.surveys.presentation.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.SurveyActivity;
import com.talsano.surveys.entities.ThemeColorScheme;

public abstract class SubmitFragment extends Fragment {

    /**
     * This is null until setSubmitListener is called, and subclasses invoke it from their click
     * handlers.
     */
    protected SubmitListener submitListener;

    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyColorScheme(((SurveyActivity) requireActivity()).getDisplayEngine().getColorScheme());
    }

    protected abstract void applyColorScheme(ThemeColorScheme colorScheme);
}
