/*
 * Shows an error message as a short Android Toast in the given context.
 */
package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.widget.Toast;

public class ErrorDisplayer {
    public void displayError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
