/*
 * The six packed ARGB colours of a survey theme, filled by TalsanoApi's ThemeDeserializer and
 * applied by SurveyActivity.
 */
package com.talsano.surveys.entities;

import androidx.annotation.ColorInt;

import java.io.Serializable;

public class ThemeColorScheme implements Serializable {
    @ColorInt public int accent;
    @ColorInt public int textAccent;
    @ColorInt public int textPrimary;
    @ColorInt public int textSecondary;
    @ColorInt public int backgroundPrimary;
    @ColorInt public int backgroundSecondary;
}
