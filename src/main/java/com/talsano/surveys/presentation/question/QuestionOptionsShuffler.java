/*
 * Decides the order in which a question point's answer options are shown. When randomization is
 * off it returns the point's own answer list, not a copy; otherwise it shuffles a new copy.
 */
package com.talsano.surveys.presentation.question;

import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionOptionsShuffler {

    public static List<QuestionPointAnswer> shuffleListIfNecessary(SurveyQuestionSurveyPoint surveyPoint) {
        List<QuestionPointAnswer> answers = surveyPoint.answers;
        if (!surveyPoint.randomizeAnswers) {
            return answers;
        }
        List<QuestionPointAnswer> result = new ArrayList<>(answers);
        // When randomizeExceptLast is set, the final answer is taken out before the shuffle and
        // appended again from the original list, so it always stays last; this needs at least one
        // answer.
        if (surveyPoint.randomizeExceptLast) {
            result.remove(result.size() - 1);
        }
        Collections.shuffle(result);
        if (surveyPoint.randomizeExceptLast) {
            result.add(answers.get(answers.size() - 1));
        }
        return result;
    }
}
