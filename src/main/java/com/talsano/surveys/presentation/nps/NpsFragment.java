/*
 * Shows eleven score buttons and submits the tapped score at once. onCreateView collects the
 * buttons in order, so a button's list position is its score. onActivityCreated fills the two end
 * labels from the point's first answer and wires the click listeners. applyColorScheme paints
 * every button with the accent colour. The score reaches submitListener as decimal text, which
 * NpsDisplayer parses back.
 */
package com.talsano.surveys.presentation.nps;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.NpsSurveyAnswer;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyNpsSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;
import com.talsano.surveys.presentation.base.SubmitFragment;

import java.util.Arrays;
import java.util.List;

public class NpsFragment extends SubmitFragment {
    /**
     * Bundle key that newInstance writes the point under and onActivityCreated reads it back from.
     */
    private static final String SURVEY_POINT = "SURVEY_POINT";

    private SurveyNpsSurveyPoint npsPoint;

    private TextView scoreLeftDescription;
    private TextView scoreRightDescription;
    /**
     * Position in this list equals the score the button stands for, 0 through 10.
     */
    private List<View> scores;

    public static NpsFragment newInstance(SurveyNpsSurveyPoint surveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, surveyPoint);

        NpsFragment fragment = new NpsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_nps, container, false);

        scoreLeftDescription = view.findViewById(R.id.talsano_nps_left_text);
        scoreRightDescription = view.findViewById(R.id.talsano_nps_right_text);

        // Order matters: the button at position i submits score i in applyOnClicks.
        scores = Arrays.asList(
                view.findViewById(R.id.talsano_score_0),
                view.findViewById(R.id.talsano_score_1),
                view.findViewById(R.id.talsano_score_2),
                view.findViewById(R.id.talsano_score_3),
                view.findViewById(R.id.talsano_score_4),
                view.findViewById(R.id.talsano_score_5),
                view.findViewById(R.id.talsano_score_6),
                view.findViewById(R.id.talsano_score_7),
                view.findViewById(R.id.talsano_score_8),
                view.findViewById(R.id.talsano_score_9),
                view.findViewById(R.id.talsano_score_10)
        );

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            npsPoint = getArguments().getParcelable(SURVEY_POINT);
        }
        if (npsPoint != null) {
            // Only the first answer's left and right texts are used; get(0) throws if the list is
            // empty.
            NpsSurveyAnswer firstAnswer = npsPoint.answers.get(0);
            scoreLeftDescription.setText(firstAnswer.leftText);
            scoreRightDescription.setText(firstAnswer.rightText);
        }
        // Listeners are wired even when no point was found.
        applyOnClicks();
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // One drawable instance is shared by all eleven buttons, so a later change to it would
        // show on each.
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(colorScheme.accent);

        for (View score : scores) {
            score.setBackground(shape);
        }

        // getView must be non-null here, so this runs after onCreateView.
        getView().setBackgroundColor(colorScheme.backgroundSecondary);
        scoreLeftDescription.setTextColor(colorScheme.textPrimary);
        scoreRightDescription.setTextColor(colorScheme.textPrimary);
    }

    private void applyOnClicks() {
        for (int i = 0; i < scores.size(); i++) {
            // A final copy of the loop index that the anonymous listener can capture.
            final int scoreIndex = i;
            scores.get(i).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    onScoreClicked(scoreIndex);
                }
            });
        }
    }

    private void onScoreClicked(int scoreIndex) {
        SurveyAnswer answer = new SurveyAnswer();
        // Tapping talsano_score_7 sends content "7"; no separate confirm step follows.
        answer.content = Integer.toString(scoreIndex);
        submitListener.onSubmit(answer);
    }
}
