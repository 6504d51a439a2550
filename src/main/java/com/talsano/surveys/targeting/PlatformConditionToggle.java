/*
 * Fixed at construction: passes only if the platform list contains exactly "android",
 * case-sensitive, so ["ios"] blocks the survey for good.
 */
package com.talsano.surveys.targeting;

import androidx.annotation.NonNull;

import java.util.List;

public class PlatformConditionToggle extends ConditionToggle {

    private static final String ANDROID_PLATFORM = "android";

    PlatformConditionToggle(List<String> platforms, @NonNull Listener conditionToggleListener) {
        super(conditionToggleListener);
        conditionPassed = platforms.contains(ANDROID_PLATFORM);
    }

    @Override
    void clear() {}
}
