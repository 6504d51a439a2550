/*
 * Shows a call-to-action survey point as a title and a subtitle, reading the point from its
 * arguments Bundle. The text is set in onViewCreated and the colors later in applyColorScheme,
 * both on the same two views. Because it keeps the base answer hooks, validation always passes and
 * no answer list is returned.
 */
package com.talsano.surveys.presentation.cta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyCtaSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;

public class CtaContentFragment extends ContentFragment {
    private static final String CTA_POINT = "cta_point";

    public CtaContentFragment() {
    }

    public static CtaContentFragment newInstance(SurveyCtaSurveyPoint surveyPoint) {
        Bundle args = new Bundle();
        // The point is stored as a Parcelable in the arguments so it survives fragment recreation.
        args.putParcelable(CTA_POINT, surveyPoint);

        CtaContentFragment fragment = new CtaContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_cta, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);

        // The point's description fills the title and its content fills the subtitle. The
        // arguments must be present, so the fragment has to be created through newInstance.
        SurveyCtaSurveyPoint surveyPoint = getArguments().getParcelable(CTA_POINT);
        title.setText(surveyPoint.description);
        subtitle.setText(surveyPoint.content);
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // Both views get the primary text color; getView() is available because this runs from
        // onActivityCreated, after the view exists.
        TextView title = getView().findViewById(R.id.title);
        TextView subtitle = getView().findViewById(R.id.subtitle);
        title.setTextColor(colorScheme.textPrimary);
        subtitle.setTextColor(colorScheme.textPrimary);
    }
}
