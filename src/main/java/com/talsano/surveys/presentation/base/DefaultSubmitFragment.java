/*
 * Shows a single submit button whose label comes from the fragment arguments. A tap reports a
 * submission without an answer to the listener, and the base class applies colors from the
 * activity's theme.
 */
package com.talsano.surveys.presentation.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.theming.TalsanoButtonDrawableFactory;

public class DefaultSubmitFragment extends SubmitFragment {

    private static final String EXTRA_SUBMIT_TEXT = "submit";

    /**
     * The empty constructor lets the fragment framework recreate the fragment; its state travels
     * in the arguments Bundle set by newInstance.
     */
    public DefaultSubmitFragment() {
    }

    public static DefaultSubmitFragment newInstance(String submitButtonText) {
        DefaultSubmitFragment fragment = new DefaultSubmitFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_SUBMIT_TEXT, submitButtonText);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_default, container, false);
        TextView submit = view.findViewById(R.id.submit_button);
        submit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // This passes null because the button carries no answer of its own, and
                // submitListener must have been set before the first tap.
                submitListener.onSubmit(null);
            }
        });

        submit.setText(getArguments().getString(EXTRA_SUBMIT_TEXT));

        return view;
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // getView() is non-null here because the base class calls this from onActivityCreated,
        // which runs after onCreateView has returned the view.
        TextView submitButton = getView().findViewById(R.id.submit_button);
        submitButton.setTextColor(colorScheme.textAccent);
        submitButton.setBackground(TalsanoButtonDrawableFactory.createButtonDrawable(requireContext(), colorScheme));
    }
}
