/*
 * Builds a themed button background: a rounded rectangle filled with the accent colour, with a
 * ripple in backgroundSecondary drawn inside a mask of the same shape. Each part comes from a
 * static helper because the arguments to super must be computed before the instance exists. The
 * content and the mask both come from createButtonShape, so the ripple keeps to the button's
 * rounded corners.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TalsanoButtonRippleDrawable extends RippleDrawable {
    public TalsanoButtonRippleDrawable(Context context, ThemeColorScheme colorScheme) {
        super(
                createColorStateList(colorScheme),
                createContentDrawable(context, colorScheme),
                createMaskDrawable(context)
        );
    }

    private static ColorStateList createColorStateList(ThemeColorScheme colorScheme) {
        // A single empty state set matches every state, so the ripple is backgroundSecondary
        // whether pressed, focused or otherwise.
        int[][] states = new int[][]{
                new int[]{}
        };

        int[] colors = new int[]{
                colorScheme.backgroundSecondary,
        };

        return new ColorStateList(states, colors);
    }

    private static Drawable createContentDrawable(Context context, ThemeColorScheme colorScheme) {
        GradientDrawable drawable = createButtonShape(context);
        // The accent fill is the button's visible face, and the ripple is drawn over it.
        drawable.setColor(colorScheme.accent);

        return drawable;
    }

    private static Drawable createMaskDrawable(Context context) {
        GradientDrawable drawable = createButtonShape(context);
        // For a RippleDrawable mask only the alpha counts, so any opaque colour such as black just
        // marks the area the ripple may cover.
        drawable.setColor(Color.BLACK);

        return drawable;
    }

    @NonNull
    private static GradientDrawable createButtonShape(Context context) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setShape(GradientDrawable.RECTANGLE);
        // getDimension returns the radius already converted to pixels for the device density.
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.talsano_button_radius));

        return drawable;
    }
}
