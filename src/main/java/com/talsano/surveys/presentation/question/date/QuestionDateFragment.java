/*
 * Shows a tappable card that opens a date picker and keeps the chosen date so it can be checked
 * and submitted. In onActivityCreated the picker listener is created first, then the dialog is
 * built around it, the text field is filled, and any saved dialog state is applied last. On
 * rotation or recreation, onSaveInstanceState stores both the chosen date and the dialog's own
 * state, and they are read back in that same method. The answer is reported as a single entry
 * whose content is the date formatted as year-month-day.
 */
package com.talsano.surveys.presentation.question.date;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QuestionDateFragment extends ContentFragment {

    /**
     * Bundle keys for the fragment argument and for the two values saved across recreation.
     */
    private static final String SURVEY_POINT = "SURVEY_POINT";
    private static final String SELECTED_DATE = "SELECTED_DATE";
    private static final String DATE_PICKER_STATE = "QuestionDateFragment.internal_state";


    private TextView input;
    private CardView inputContainer;

    /**
     * Stays null until the user picks a date or one is restored; validateAnswer uses this to block
     * submission.
     */
    private @Nullable Date selectedDate = null;
    private @Nullable DatePickerDialog datePickerDialog = null;
    private @Nullable DatePickerDialog.OnDateSetListener dateListener = null;

    public static QuestionDateFragment newInstance(SurveyQuestionSurveyPoint surveyPoint) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(SURVEY_POINT, surveyPoint);
        QuestionDateFragment fragment = new QuestionDateFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_date, container, false);
        inputContainer = rootView.findViewById(R.id.talsano_pick_date);
        input = rootView.findViewById(R.id.talsano_date);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle restoredDatePickerState = null;
        Date datePickerStateDate = null;

        // The dialog is created further down in this method, so by the time a click arrives the
        // listener already has a dialog to show.
        inputContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                datePickerDialog.show();
            }
        });

        // Must be assigned before initDatePickerDialog, because the dialog constructor receives
        // this listener and keeps it.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // The month from DatePicker is zero-based, like Calendar's, so it is passed as is;
                // the hour and minute stay at the current time, which the saved format drops.
                calendar.set(year, month, day);

                setDate(calendar.getTime());
            }
        };

        if (savedInstanceState != null) {
            datePickerStateDate = (Date) savedInstanceState.getSerializable(SELECTED_DATE);
            restoredDatePickerState = savedInstanceState.getBundle(DATE_PICKER_STATE);
        }

        // The order matters: the dialog opens on the restored date (or today), setDate refreshes
        // the label, and the saved dialog state then overrides the dialog, so a picker that was
        // open before recreation can come back.
        initDatePickerDialog(datePickerStateDate);
        setDate(datePickerStateDate);
        restoreDatePickerDialogState(restoredDatePickerState);
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        inputContainer.setCardBackgroundColor(colorScheme.backgroundSecondary);
        input.setBackgroundColor(colorScheme.backgroundSecondary);
        input.setTextColor(colorScheme.textSecondary);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(SELECTED_DATE, selectedDate);
        // Relies on onActivityCreated having built the dialog before state is saved.
        outState.putBundle(DATE_PICKER_STATE, datePickerDialog.onSaveInstanceState());

        super.onSaveInstanceState(outState);
    }

    private void initDatePickerDialog(Date date) {
        Calendar calendar = Calendar.getInstance();
        // With no date, the calendar stays on the current day, so a new picker opens on today.
        if (date != null) {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(getContext(), R.style.Widget_Talsano_CalendarDialog, dateListener, year, month, day);
    }

    private void restoreDatePickerDialogState(Bundle savedState) {
        if (savedState == null) {
            return;
        }

        datePickerDialog.onRestoreInstanceState(savedState);
    }

    private void setDate(Date date) {
        // A null date leaves both the field and the label unchanged, which covers a first launch
        // with nothing restored.
        if (date == null) {
            return;
        }

        selectedDate = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are zero-based, so one is added before formatting; for example, Calendar
        // month 2 is shown as 3.
        input.setText(getString(R.string.talsano_question_date_full_format,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR)));
    }

    @Override
    public boolean validateAnswer() {
        if (selectedDate == null) {
            errorDisplayer.displayError(requireContext(), getString(R.string.talsano_error_select_date_option));

            return false;
        }
        return super.validateAnswer();
    }

    @SuppressLint("SimpleDateFormat")
    @Nullable
    @Override
    public List<SurveyAnswer> getAnswer() {
        SurveyAnswer answer = new SurveyAnswer();
        // Assumes validateAnswer has already passed, so selectedDate is set; the pattern gives a
        // four-digit year and a two-digit month and day, joined by hyphens.
        answer.content = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
        return Collections.singletonList(answer);
    }
}
