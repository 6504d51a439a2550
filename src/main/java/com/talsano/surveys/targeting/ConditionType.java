/*
 * String values for survey condition types, checked by lint through @StringDef;
 * ConditionToggleFactory builds a toggle for each of these except KNOWN_USER, and skips any other
 * string.
 */
package com.talsano.surveys.targeting;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        ConditionType.USER_ATTRIBUTES,
        ConditionType.SCREEN,
        ConditionType.EVENT,
        ConditionType.LOCALE,
        ConditionType.PLATFORM,
        ConditionType.KNOWN_USER,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ConditionType {
    String USER_ATTRIBUTES = "user_attributes";
    String SCREEN = "screen";
    String EVENT = "event";
    String LOCALE = "locale";
    String PLATFORM = "platform";
    String KNOWN_USER = "known_user";
}
