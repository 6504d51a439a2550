/*
 * Builds, in code, a vertical layout of a label TextView over a single-line EditText, coloured
 * from a theme scheme. applyColorScheme must run before clearError, since clearError reads the
 * stored scheme to reset the label; setError replaces the label colour with the library's error
 * colour.
 */
package com.talsano.surveys.widgets;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.theming.TalsanoInputBackgroundDrawable;

/**
 * A form field: its label above a one-line input. An error colours the label.
 */
public class TalsanoInput extends LinearLayout {

    private final TextView label;
    private final EditText input;
    private ThemeColorScheme colorScheme;

    public TalsanoInput(Context context) {
        super(context);
        setOrientation(VERTICAL);
        label = new TextView(context);
        input = new EditText(context);
        input.setSingleLine(true);
        addView(label);
        // The input takes the full width and only the height its content needs.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    /**
     * A variation or flag given without its class (e.g. TYPE_TEXT_VARIATION_EMAIL_ADDRESS) is a
     * text one.
     */
    public void setInputType(int inputType) {
        // A class already set, such as TYPE_CLASS_NUMBER, is kept as given; only values with no
        // class bits get TYPE_CLASS_TEXT added.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        input.setInputType(inputType);
    }

    public void applyColorScheme(ThemeColorScheme colorScheme) {
        // Kept for clearError, which restores the label colour from it.
        this.colorScheme = colorScheme;
        label.setTextColor(colorScheme.textSecondary);
        input.setTextColor(colorScheme.textPrimary);
        input.setHintTextColor(colorScheme.textSecondary);
        input.setBackground(new TalsanoInputBackgroundDrawable(getContext(), colorScheme));
    }

    public String getText() {
        return input.getText().toString();
    }

    /**
     * Only the label changes colour; the input text and background keep their themed look.
     */
    public void setError() {
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.talsano_error));
    }

    public void clearError() {
        label.setTextColor(colorScheme.textSecondary);
    }
}
