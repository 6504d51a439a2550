/*
 * Builds a two-entry colour list for option text from the theme; ColorStateList takes the first
 * state set that matches and the empty set matches anything, so the selected entry has to come
 * first.
 */
package com.talsano.surveys.presentation.theming;

import android.content.res.ColorStateList;

import com.talsano.surveys.entities.ThemeColorScheme;

/**
 * Option text: accent while selected, textSecondary otherwise.
 */
public class SelectableTextColorStates extends ColorStateList {
    public SelectableTextColorStates(ThemeColorScheme colorScheme) {
        super(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        colorScheme.accent,
                        colorScheme.textSecondary
                }
        );
    }
}
