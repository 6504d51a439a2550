/*
 * Collects a free-text answer with a live character counter. newInstance puts the survey point in
 * the arguments, and onCreateView binds the input, its container and the counter.
 * onActivityCreated then takes the limit from the first answer's charLimit or a resource default,
 * caps the input with a LengthFilter, and keeps the counter in step through a TextWatcher.
 * applyColorScheme recolours the counter, input and backgrounds, and getAnswer wraps the typed
 * text in a one-element list.
 */
package com.talsano.surveys.presentation.question.text;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.theming.TalsanoInputBackgroundDrawable;

import java.util.Collections;
import java.util.List;

public class QuestionTextFragment extends ContentFragment {

    private static final String SURVEY_POINT = "SURVEY_POINT";

    private SurveyQuestionSurveyPoint surveyPoint;
    private EditText input;
    private View inputContainer;
    private TextView charCount;
    /**
     * Integer rather than int so a missing charLimit shows up as null; set once in
     * onActivityCreated and read by both the filter and setCharCount.
     */
    private Integer maxInputLength;

    public static QuestionTextFragment newInstance(SurveyQuestionSurveyPoint surveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, surveyPoint);
        QuestionTextFragment fragment = new QuestionTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_text, container, false);
        input = view.findViewById(R.id.talsano_text_input);
        inputContainer = view.findViewById(R.id.talsano_text_input_container);
        charCount = view.findViewById(R.id.talsano_char_count);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            surveyPoint = getArguments().getParcelable(SURVEY_POINT);
        }

        if (surveyPoint != null) {
            // Only the first answer is consulted for the limit.
            maxInputLength = surveyPoint.answers.get(0).charLimit;
            // For example, a null charLimit falls back to talsano_default_max_input_length.
            if (maxInputLength == null) {
                maxInputLength = getResources().getInteger(R.integer.talsano_default_max_input_length);
            }
            // setFilters replaces any filters already on the EditText, including ones set in the
            // layout.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
            // Shows the count for text already present, before the first edit fires the watcher.
            setCharCount(input.length());

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // This only refreshes the counter. The length filter keeps the text within
                    // the limit.
                    setCharCount(s.length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // The counter and the typed text share textSecondary; the underline's focused accent comes
        // from TalsanoInputBackgroundDrawable.
        charCount.setTextColor(colorScheme.textSecondary);
        input.setBackground(new TalsanoInputBackgroundDrawable(requireContext(), colorScheme));
        input.setTextColor(colorScheme.textSecondary);

        // The cast relies on the root of fragment_content_text being a CardView.
        CardView cardView = (CardView) getView();
        cardView.setCardBackgroundColor(colorScheme.backgroundSecondary);

        inputContainer.setBackgroundColor(colorScheme.backgroundSecondary);
    }

    private void setCharCount(int length) {
        // For example, 12 typed characters against a limit of 500 pass the arguments (12, 500) to
        // talsano_text_count.
        charCount.setText(getResources().getString(R.string.talsano_text_count, length, maxInputLength));
    }

    @Nullable
    @Override
    public List<SurveyAnswer> getAnswer() {
        SurveyAnswer answer = new SurveyAnswer();
        // The text is taken as typed, with no trimming, so an untouched input yields an empty
        // string.
        answer.content = input.getText().toString();
        // The one-element list is what QuestionTextDisplayer passes on as the multi-answer value.
        return Collections.singletonList(answer);
    }
}
