/*
 * Lists the allowed string values for a question's answer type; with SOURCE retention only lint
 * checks them at build time, and a String annotated with it still accepts any value at runtime.
 */
package com.talsano.surveys.surveys;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({QuestionSurveyAnswerType.MULTIPLE, QuestionSurveyAnswerType.SINGLE, QuestionSurveyAnswerType.TEXT,
        QuestionSurveyAnswerType.DATE, QuestionSurveyAnswerType.SMILEY_SCALE})
public @interface QuestionSurveyAnswerType {
    String MULTIPLE = "multiple";
    String SINGLE = "single";
    String TEXT = "text";
    String DATE = "date";
    String SMILEY_SCALE = "smiley_scale";
}
