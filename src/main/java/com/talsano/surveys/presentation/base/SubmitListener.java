/*
 * Callback that receives a submitted answer, or null when the submission carries none.
 */
package com.talsano.surveys.presentation.base;

import androidx.annotation.Nullable;

import com.talsano.surveys.entities.SurveyAnswer;

public interface SubmitListener {
    void onSubmit(@Nullable SurveyAnswer answer);
}
