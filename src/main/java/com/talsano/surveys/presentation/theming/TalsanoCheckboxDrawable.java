/*
 * Base for themed checkbox drawables: when checked it shows the subclass's icon tinted with the
 * accent colour, and otherwise an empty box tinted backgroundPrimary. Subclasses only choose the
 * checked icon.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;

abstract class TalsanoCheckboxDrawable extends StateListDrawable {
    TalsanoCheckboxDrawable(Context context, ThemeColorScheme colorScheme, @DrawableRes int iconId) {
        Drawable checked = ContextCompat.getDrawable(context, iconId);
        // SRC_ATOP paints the colour only over the icon's opaque pixels, keeping its shape.
        checked.setColorFilter(colorScheme.accent, PorterDuff.Mode.SRC_ATOP);

        Drawable unchecked = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_empty);
        unchecked.setColorFilter(colorScheme.backgroundPrimary, PorterDuff.Mode.SRC_ATOP);

        addState(
                new int[]{android.R.attr.state_checked},
                checked
        );

        // StateListDrawable picks the first matching entry, and this empty set matches everything,
        // so it must be added after the checked state or the checked icon would never show.
        addState(
                new int[]{},
                unchecked
        );
    }
}
