/*
 * Builds a form at runtime from the point's field list and reads it back. generateForm walks the
 * fields once. Text-style fields become TalsanoInput children of formContainer. A confirmation
 * field becomes a checkbox held in confirmationView, which is appended after all inputs. Security
 * info fills a TextView already in the layout. validateAnswer and getAnswer walk the same list
 * again, advancing a separate counter only for text fields, so they rely on child order matching
 * field order. Views are coloured from colorScheme, which applyColorScheme stores, so the form
 * relies on that call having happened before generateForm runs.
 */
package com.talsano.surveys.presentation.form;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyFormField;
import com.talsano.surveys.entities.SurveyFormSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.theming.TalsanoCheckboxMultiDrawable;
import com.talsano.surveys.widgets.TalsanoInput;

import java.util.ArrayList;
import java.util.List;

public class FormFragment extends ContentFragment {
    /**
     * Bundle key that newInstance writes the point under and onActivityCreated reads it back from.
     */
    private static final String SURVEY_POINT = "SURVEY_POINT";

    private LinearLayout formContainer;
    private SurveyFormSurveyPoint formPoint;
    private ThemeColorScheme colorScheme;
    /**
     * Stays null when the point has no confirmation field; if there are several, each overwrites
     * the last, and only the final one is added.
     */
    private View confirmationView;

    public static FormFragment newInstance(SurveyFormSurveyPoint surveyPoint) {
        // The point travels in the fragment arguments rather than a field, so the framework can
        // recreate the fragment with it.
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, surveyPoint);

        FormFragment fragment = new FormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_content_form, container, false);
        formContainer = view.findViewById(R.id.talsano_form_container);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, or no point in them, formPoint stays null and the form is left empty.
        if (getArguments() != null) {
            formPoint = getArguments().getParcelable(SURVEY_POINT);
        }
        if (formPoint != null) {
            generateForm();
            // The confirmation is added after generateForm, so the inputs keep child indices
            // 0..n-1 and the checkbox sits below them.
            addConfirmationViewIfExists();
        }
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // Needs the view from onCreateView, so this must not run before it.
        CardView cardView = getView().findViewById(R.id.talsano_form_card);
        cardView.setCardBackgroundColor(colorScheme.backgroundSecondary);
        // Kept for views that generateForm builds later.
        this.colorScheme = colorScheme;
    }

    /**
     * Only text fields add children here, in field order, so validateAnswer and getAnswer find the
     * n-th text field at child n. Security info adds no child, and the confirmation is added last.
     */
    private void generateForm() {
        for (int i = 0; i < formPoint.answers.size(); i++) {
            final SurveyFormField field = formPoint.answers.get(i);
            // Any type other than these two, including unknown ones, becomes a text input.
            switch (field.getFieldType()) {
                case "confirmation":
                    confirmationView = generateConfirmationView(field);
                    break;
                case "security_info":
                    showSecurityInfoView(field);
                    break;
                default:
                    addTextField(field);
            }
        }
    }

    private void addConfirmationViewIfExists() {
        if (confirmationView != null) {
            formContainer.addView(confirmationView);
        }
    }

    private void addTextField(SurveyFormField field) {
        TalsanoInput inputLayout = new TalsanoInput(getContext());
        inputLayout.setTag(inputLayout);
        // A required field labelled "Email" shows "Email *" as its label, while the hint keeps the
        // bare "Email".
        inputLayout.setLabel(prepareLabel(field.label, field.required));
        inputLayout.setHint(field.label);
        inputLayout.setInputType(getInputType(field.getFieldType()));
        inputLayout.applyColorScheme(colorScheme);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The same bottom margin goes on every input to space them vertically.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.talsano_space_md);

        formContainer.addView(inputLayout, layoutParams);
    }

    private String prepareLabel(String label, boolean isRequired) {
        // Plain concatenation: an optional "Phone" stays "Phone" and a required one becomes "Phone
        // *".
        return label + (isRequired ? " *" : "");
    }

    private View generateConfirmationView(SurveyFormField field) {
        AppCompatCheckBox checkBox = new AppCompatCheckBox(requireContext());
        checkBox.setTextColor(colorScheme.textSecondary);
        checkBox.setButtonDrawable((new TalsanoCheckboxMultiDrawable(requireContext(), colorScheme)));
        checkBox.setText(field.label);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.talsano_question_item_horizontal_padding);
        // Only the left padding is set; top, right and bottom are zeroed.
        checkBox.setPadding(horizontalPadding, 0, 0, 0);
        return checkBox;
    }


    private void showSecurityInfoView(SurveyFormField field) {
        // Reuses the TextView in the inflated layout, so it stays hidden unless a security_info
        // field exists; a second one would overwrite the text.
        TextView textView = getView().findViewById(R.id.talsano_security_info);
        textView.setText(field.label);
        textView.setTextColor(colorScheme.textSecondary);
        textView.setVisibility(View.VISIBLE);
    }


    /**
     * Maps a field type to an InputType value; any unlisted type falls back to plain text, and
     * first_name and last_name share word capitalisation.
     */
    private int getInputType(String type) {
        switch (type) {
            case "first_name":
            case "last_name":
                return InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            case "email":
                return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "website":
                return InputType.TYPE_TEXT_VARIATION_URI;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Checks fields in list order and stops at the first failure, showing one error and returning
     * false. An unchecked confirmation fails, and so does a required input whose text is empty.
     * Optional inputs never fail. Only when every field passes does the base class decide.
     */
    @Override
    public boolean validateAnswer() {
        // Counts text fields only, matching the children that generateForm added.
        int textFieldIndex = 0;
        for (int i = 0; i < formPoint.answers.size(); i++) {
            final SurveyFormField field = formPoint.answers.get(i);

            switch (field.getFieldType()) {
                case "security_info":
                    break;
                case "confirmation":
                    boolean isChecked = ((CheckBox) confirmationView).isChecked();
                    if (!isChecked) {
                        errorDisplayer.displayError(requireContext(), getString(R.string.talsano_error_form_check_confirmation));
                        return false;
                    }
                    break;
                default:
                    // The counter is advanced here, so the next text field reads the next child.
                    TalsanoInput inputLayout = (TalsanoInput) formContainer.getChildAt(textFieldIndex++);
                    // Removes any error marked on an earlier attempt before this field is checked
                    // again.
                    inputLayout.clearError();
                    // isEmpty means a single space counts as filled.
                    boolean requiredContentMissing = field.required
                            ? (inputLayout.getText().isEmpty())
                            : false;
                    if (requiredContentMissing) {
                        inputLayout.setError();
                        errorDisplayer.displayError(requireContext(), getString(R.string.talsano_error_form_fill_require_fields));
                        return false;
                    }
                    break;
            }
        }
        return super.validateAnswer();
    }

    @Nullable
    @Override
    public List<SurveyAnswer> getAnswer() {
        final List<SurveyAnswer> result = new ArrayList<>();
        int textFieldIndex = 0;
        for (int i = 0; i < formPoint.answers.size(); i++) {
            final SurveyFormField field = formPoint.answers.get(i);
            switch (field.getFieldType()) {
                case "security_info":
                case "confirmation":
                    break;
                default:
                    TalsanoInput inputLayout = (TalsanoInput) formContainer.getChildAt(textFieldIndex++);
                    // getChildAt gives null past the last child, so such a field adds no answer.
                    if (inputLayout != null) {
                        final SurveyAnswer answer = new SurveyAnswer();
                        answer.answerType = field.getFieldType();
                        answer.content = inputLayout.getText();
                        result.add(answer);
                    }
                    break;
            }
        }
        return result;
    }
}
