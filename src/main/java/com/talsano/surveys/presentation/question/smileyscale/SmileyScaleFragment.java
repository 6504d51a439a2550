/*
 * Shows up to five smiley faces for a survey question and submits the answer of the face tapped.
 * newInstance stores the point as a parcelable argument, and onCreateView binds the five
 * ImageViews. onActivityCreated must come after those bindings: it keys the point's answers by
 * possibleAnswer, hides the two extreme faces when there are exactly three answers, and attaches
 * click listeners. A tap looks its face label up in that map and hands a SurveyAnswer holding the
 * matched answer's id to submitListener.
 */
package com.talsano.surveys.presentation.question.smileyscale;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;
import com.talsano.surveys.presentation.base.SubmitFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyScaleFragment extends SubmitFragment {

    /**
     * Bundle key shared by newInstance, which writes the point, and onActivityCreated, which reads
     * it back.
     */
    private static final String SURVEY_POINT = "SURVEY_POINT";

    private ImageView extremelyUnsatisfiedFace;
    private ImageView unsatisfiedFace;
    private ImageView neutralFace;
    private ImageView happyFace;
    private ImageView extremelyHappyFace;
    /**
     * Answers keyed by their possibleAnswer text; filled in onActivityCreated and read at click
     * time by every face listener.
     */
    private Map<String, QuestionPointAnswer> questionPointAnswerMap;

    public static SmileyScaleFragment newInstance(SurveyQuestionSurveyPoint surveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, surveyPoint);
        SmileyScaleFragment fragment = new SmileyScaleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is attached by the fragment
        // machinery, not here.
        View view = inflater.inflate(R.layout.fragment_submit_smiley, container, false);
        extremelyUnsatisfiedFace = view.findViewById(R.id.talsano_smile_extremely_unsatisfied);
        unsatisfiedFace = view.findViewById(R.id.talsano_smile_unsatisfied);
        neutralFace = view.findViewById(R.id.talsano_smile_neutral);
        happyFace = view.findViewById(R.id.talsano_smile_happy);
        extremelyHappyFace = view.findViewById(R.id.talsano_smile_extremely_happy);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is wired, so the faces show but have no click listeners.
        if(getArguments() == null) return;
        SurveyQuestionSurveyPoint surveyPoint = getArguments().getParcelable(SURVEY_POINT);
        if (surveyPoint != null) {
            questionPointAnswerMap = convertAnswersToMap(surveyPoint.answers);
            hideRatingsWhenDoesntHaveExtremelyOnes(questionPointAnswerMap.size());
            setOnClickListeners();
        }
    }

    private Map<String, QuestionPointAnswer> convertAnswersToMap(List<QuestionPointAnswer> questionPointAnswerList) {
        // Presized to the answer count; if two answers share a possibleAnswer, the later one
        // overwrites the earlier, since put replaces the value.
        Map<String, QuestionPointAnswer> questionPointAnswerMap = new HashMap<>(questionPointAnswerList.size());
        for (int i = 0; i < questionPointAnswerList.size(); i++) {
            QuestionPointAnswer questionPointAnswer = questionPointAnswerList.get(i);
            questionPointAnswerMap.put(questionPointAnswer.possibleAnswer, questionPointAnswer);
        }
        return questionPointAnswerMap;
    }

    private void hideRatingsWhenDoesntHaveExtremelyOnes(int size) {
        // For example, three answers leave only Unsatisfied, Neutral and Happy visible, while
        // five, or any other count, leave all faces shown.
        if (size == 3) {
            extremelyUnsatisfiedFace.setVisibility(View.GONE);
            extremelyHappyFace.setVisibility(View.GONE);
        }
    }

    private void setOnClickListeners() {
        // These labels are the lookup keys into questionPointAnswerMap, so they must match
        // possibleAnswer values exactly; tapping neutralFace, for instance, looks up "Neutral".
        List<Pair<ImageView, String>> imageViewStickerTypeList = Arrays.asList(
                Pair.create(extremelyUnsatisfiedFace, "Extremely unsatisfied"),
                Pair.create(unsatisfiedFace, "Unsatisfied"),
                Pair.create(neutralFace, "Neutral"),
                Pair.create(happyFace, "Happy"),
                Pair.create(extremelyHappyFace, "Extremely happy")
        );
        for (int i = 0; i < imageViewStickerTypeList.size(); i++) {
            ImageView imageView = imageViewStickerTypeList.get(i).first;
            // Declared final so the anonymous listener below can capture it; each face gets its
            // own label.
            final String smileyScaleType = imageViewStickerTypeList.get(i).second;
            imageView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // The map is read when the click happens, not when the listener is made, so it
                    // uses the map built in onActivityCreated.
                    onSmileyClicked(questionPointAnswerMap.get(smileyScaleType));
                }
            });
        }
    }

    private void onSmileyClicked(QuestionPointAnswer questionPointAnswer) {
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        // Only questionAnswerId is set, which is the field
        // SmileyScaleDisplayer.resolveAnswerAction reads to find the next question.
        surveyAnswer.questionAnswerId = questionPointAnswer.id;
        submitListener.onSubmit(surveyAnswer);
    }

    /**
     * Left empty, so the faces keep their layout-defined look whatever the theme.
     */
    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {

    }
}
