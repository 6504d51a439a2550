/*
 * Hosts a multiple-choice question: it reads the survey point from its arguments, shows the
 * options (shuffled when the point asks for it) through QuestionMultipleAdapter, and turns the
 * adapter's selected options into answers. The colour scheme is only stored here and is then
 * handed to the adapter.
 */
package com.talsano.surveys.presentation.question.multiple;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler;

import java.util.ArrayList;
import java.util.List;

public class QuestionMultipleFragment extends ContentFragment {

    private static final String SURVEY_POINT = "SURVEY_POINT";

    private RecyclerView options;
    private SurveyQuestionSurveyPoint surveyPoint;
    private QuestionMultipleAdapter adapter;

    private ThemeColorScheme colorScheme;

    public static QuestionMultipleFragment newInstance(SurveyQuestionSurveyPoint surveyPoint) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(SURVEY_POINT, surveyPoint);
        QuestionMultipleFragment fragment = new QuestionMultipleFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_singlechoice, container, false);
        options = rootView.findViewById(R.id.options);
        // Turning off the item animator stops the cross-fade that RecyclerView would otherwise run
        // each time the adapter calls notifyItemChanged on a toggle.
        options.setItemAnimator(null);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            surveyPoint = getArguments().getParcelable(SURVEY_POINT);
        }

        if (surveyPoint != null) {
            // A new adapter, with a fresh shuffle and no selections, is built every time this
            // runs; it receives whatever colour scheme applyColorScheme has stored by this point.
            adapter = new QuestionMultipleAdapter(QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint), colorScheme);
            options.setNestedScrollingEnabled(false);
            options.setAdapter(adapter);
        }
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // Only stored for the adapter; nothing is recoloured here.
        this.colorScheme = colorScheme;
    }

    @Nullable
    @Override
    public List<SurveyAnswer> getAnswer() {
        // Gives one answer for each selected option, in click order, with the option's id and its
        // comment text; if nothing is selected the list is empty.
        List<SurveyAnswer> answers = new ArrayList<>();
        for (QuestionPointAnswer selected : adapter.getSelectedItems()) {
            SurveyAnswer answer = new SurveyAnswer();
            answer.questionAnswerId = selected.id;
            answer.content = selected.comment;
            answers.add(answer);

        }
        return answers;
    }

}
