/*
 * Builds an input background that draws its stroke in the accent colour while focused and in
 * textSecondary otherwise. Each state gets its own layered rectangle, stroked at
 * talsano_input_underline_width and inset as described in createUnderline.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;

public class TalsanoInputBackgroundDrawable extends StateListDrawable {
    public TalsanoInputBackgroundDrawable(Context context, ThemeColorScheme colorScheme) {
        addState(
                new int[]{android.R.attr.state_focused},
                createUnderline(context, colorScheme.accent)
        );

        // Added after the focused entry because StateListDrawable takes the first match and this
        // empty set matches any state.
        addState(
                new int[]{},
                createUnderline(context, colorScheme.textSecondary)
        );
    }

    /**
     * Builds a fresh drawable on each call, so the two states never share one instance.
     */
    private Drawable createUnderline(Context context, @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();

        // getDimensionPixelSize rounds the dimension to whole pixels, as setStroke needs an int
        // width.
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.talsano_input_underline_width);

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, color);

        // The single-layer LayerDrawable exists only so the stroked rectangle can be given the
        // insets below.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});
        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.talsano_input_counter_width);

        // Insets the rectangle by talsano_input_counter_width on the left, top and right, and
        // leaves it flush with the bottom edge.
        layerDrawable.setLayerInset(0, horizontalPadding, horizontalPadding, horizontalPadding, 0);

        return layerDrawable;
    }
}
