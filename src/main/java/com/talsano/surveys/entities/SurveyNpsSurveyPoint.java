package com.talsano.surveys.entities;

import java.util.List;

public class SurveyNpsSurveyPoint extends SurveyPoint {
    /** Score ranges; the first one also gives the texts at both ends of the scale. */
    public List<NpsSurveyAnswer> answers;

    /**
     * The point the score's range leads to, or null for the next one in order.
     */
    public Long findNextQuestionIdFromAnswer(int score) {
        for (NpsSurveyAnswer answer : answers) {
            // With overlapping ranges the first one wins; a score in no range, or an empty list,
            // gives null.
            if (score >= answer.scoreFrom && score <= answer.scoreTo) {
                return answer.nextQuestionId;
            }
        }
        return null;
    }
}
