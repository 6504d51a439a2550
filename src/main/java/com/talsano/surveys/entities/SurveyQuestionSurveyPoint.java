package com.talsano.surveys.entities;

import com.talsano.surveys.surveys.QuestionSurveyAnswerType;

import java.util.List;

public class SurveyQuestionSurveyPoint extends SurveyPoint {
    @QuestionSurveyAnswerType public String answerType;
    public List<QuestionPointAnswer> answers;
    public boolean randomizeAnswers;
    public boolean randomizeExceptLast;

    /**
     * The point the chosen answer leads to, or null for the next one in order.
     */
    public Long findNextQuestionIdFromAnswer(Long questionAnswerId) {
        for (QuestionPointAnswer answer : answers) {
            // A null id matches nothing, and an id not in the list also gives null, the same as no
            // branch.
            if (questionAnswerId != null && answer.id == questionAnswerId) {
                return answer.nextQuestionId;
            }
        }
        return null;
    }
}
