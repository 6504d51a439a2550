/*
 * Checkbox drawable for multiple-choice items, showing the checkmark icon when checked and the
 * base class's empty box otherwise.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;

public class TalsanoCheckboxMultiDrawable extends TalsanoCheckboxDrawable {
    public TalsanoCheckboxMultiDrawable(Context context, ThemeColorScheme colorScheme) {
        super(context, colorScheme, R.drawable.ic_checkbox_checkmark);
    }
}
