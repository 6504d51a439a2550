/*
 * Lists the allowed string values for a call-to-action answer type; the @StringDef with SOURCE
 * retention lets lint flag other strings at build time and leaves nothing at runtime.
 */
package com.talsano.surveys.surveys;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({CtaSurveyAnswerType.EMPTY, CtaSurveyAnswerType.SOCIAL, CtaSurveyAnswerType.BUTTON_LINK,
        CtaSurveyAnswerType.BUTTON_NEXT, CtaSurveyAnswerType.BUTTON_CLOSE})
public @interface CtaSurveyAnswerType {
    String EMPTY = "empty";
    String SOCIAL = "social_cta";
    String BUTTON_LINK = "button_link";
    String BUTTON_NEXT = "button_next";
    String BUTTON_CLOSE = "button_close";
}
