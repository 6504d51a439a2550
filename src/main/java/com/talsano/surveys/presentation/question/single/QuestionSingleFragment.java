/*
 * Shows a single-choice question's options in a list, checks that one is chosen, and reports it as
 * one SurveyAnswer. The survey point travels in the arguments bundle. onCreateView only finds the
 * list view, and onActivityCreated builds the adapter from the options, possibly shuffled, and the
 * colorScheme saved by applyColorScheme. validateAnswer and getAnswer both read the adapter's
 * selection. getAnswer expects validation to have passed, because it reads the selected item's
 * fields directly.
 */
package com.talsano.surveys.presentation.question.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler;

import java.util.Collections;
import java.util.List;

/**
 * Fragment that displays the content of a single-choice question ({@link SurveyQuestionSurveyPoint}).
 */
public class QuestionSingleFragment extends ContentFragment {

    /**
     * Bundle key shared by newInstance, which writes the point, and onActivityCreated, which reads
     * it back.
     */
    private static final String SURVEY_POINT = "SURVEY_POINT";

    private RecyclerView options;

    private QuestionSingleAdapter adapter;
    private SurveyQuestionSurveyPoint surveyPoint;
    private ThemeColorScheme colorScheme;

    @SuppressWarnings("WeakerAccess")
    public static QuestionSingleFragment newInstance(SurveyQuestionSurveyPoint surveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, surveyPoint);

        QuestionSingleFragment fragment = new QuestionSingleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_singlechoice, container, false);
        options = view.findViewById(R.id.options);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, surveyPoint stays null and no adapter is attached to the list.
        if (getArguments() != null) {
            surveyPoint = getArguments().getParcelable(SURVEY_POINT);
        }

        if (surveyPoint != null) {
            // colorScheme holds whatever applyColorScheme stored before this call. If
            // applyColorScheme has not run yet, the adapter and its holders receive null.
            adapter = new QuestionSingleAdapter(QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint), colorScheme);
            options.setAdapter(adapter);
        }
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public boolean validateAnswer() {
        // With nothing selected, an error is shown and the base class check is skipped. Otherwise
        // the base class result decides.
        if (adapter.getSelectedItem() == null) {
            errorDisplayer.displayError(requireContext(), getString(R.string.talsano_error_select_one_option));
            return false;
        }
        return super.validateAnswer();
    }

    @Override
    @Nullable
    public List<SurveyAnswer> getAnswer() {
        SurveyAnswer answer = new SurveyAnswer();
        // For options with a comment box, comment holds the text typed into that box, which the
        // holder's text watcher writes back. For other options it keeps whatever value the entity
        // already carried.
        answer.questionAnswerId = adapter.getSelectedItem().id;
        answer.content = adapter.getSelectedItem().comment;
        return Collections.singletonList(answer);
    }
}
