/*
 * Creates themed button backgrounds, in every case a TalsanoButtonRippleDrawable built from the
 * context and colour scheme.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talsano.surveys.entities.ThemeColorScheme;

public final class TalsanoButtonDrawableFactory {

    /**
     * Private constructor: only the static method is meant to be used.
     */
    private TalsanoButtonDrawableFactory() {
    }

    /**
     * The app's minimum API level (21) always has RippleDrawable.
     */
    public static Drawable createButtonDrawable(Context context, ThemeColorScheme colorScheme) {
        return new TalsanoButtonRippleDrawable(context, colorScheme);
    }
}
