/*
 * Writes SDK messages to logcat under one tag: debug level for messages and error level for
 * exceptions.
 */
package com.talsano.surveys.helpers;

import android.util.Log;

public class Logger {
    private static final String TAG = "Talsano";

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
