/*
 * Checkbox drawable for single-choice items, showing the circle icon when checked and the base
 * class's empty box otherwise.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;

public class TalsanoCheckboxSingleDrawable extends TalsanoCheckboxDrawable {
    public TalsanoCheckboxSingleDrawable(Context context, ThemeColorScheme colorScheme) {
        super(context, colorScheme, R.drawable.ic_checkbox_circle);
    }
}
