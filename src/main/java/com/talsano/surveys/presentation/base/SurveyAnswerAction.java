package com.talsano.surveys.presentation.base;

import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;

import java.util.Collections;
import java.util.List;

/**
 * What answering a point gives: the answers to send and where the survey goes next.
 */
public class SurveyAnswerAction {
    public final List<SurveyAnswer> answers;
    /** The point to show next; null for the next one in order. */
    @Nullable public final Long nextQuestionId;
    /**
     * The point that was answered, not the one shown next.
     */
    public final long pointId;

    public SurveyAnswerAction(SurveyAnswer answer, @Nullable Long nextQuestionId, long pointId) {
        // One answer is wrapped in an immutable one-element list.
        this(Collections.singletonList(answer), nextQuestionId, pointId);
    }

    public SurveyAnswerAction(List<SurveyAnswer> answers, @Nullable Long nextQuestionId, long pointId) {
        // Stored as given, not copied.
        this.answers = answers;
        this.nextQuestionId = nextQuestionId;
        this.pointId = pointId;
    }
}
