/*
 * Shows a call-to-action button labelled from the point's parameters. A tap records a successful
 * answer with the listener and then, for a link CTA, opens the link in another app. The point
 * travels in the arguments Bundle, so the fragment must be created through newInstance. The app
 * launch is posted with a delay tied to the fragment animation, and a toast appears when no app
 * can handle the link.
 */
package com.talsano.surveys.presentation.cta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.ButtonLinkCtaAnswer;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyCtaSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;
import com.talsano.surveys.presentation.base.SubmitFragment;
import com.talsano.surveys.presentation.theming.TalsanoButtonDrawableFactory;

public class CtaSubmitFragment extends SubmitFragment {
    private static final String CTA_POINT = "cta_point";

    public CtaSubmitFragment() {
    }

    public static CtaSubmitFragment newInstance(SurveyCtaSurveyPoint surveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(CTA_POINT, surveyPoint);

        CtaSubmitFragment fragment = new CtaSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_cta, container, false);
        View submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The answer carries only ctaSuccess = true. It is submitted before
                // triggerCtaAction runs, so it is reported even when the link cannot be opened.
                SurveyAnswer surveyAnswer = new SurveyAnswer();
                surveyAnswer.ctaSuccess = true;
                submitListener.onSubmit(surveyAnswer);
                triggerCtaAction();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView submitButton = view.findViewById(R.id.submit_button);
        SurveyCtaSurveyPoint surveyPoint = getArguments().getParcelable(CTA_POINT);
        // The label comes from getButtonText() on ctaParams, whatever concrete type the params
        // have.
        submitButton.setText(surveyPoint.ctaParams.getButtonText());
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // This runs from onActivityCreated in the base class, after the view exists, so getView()
        // is non-null here.
        TextView submitButton = getView().findViewById(R.id.submit_button);
        submitButton.setTextColor(colorScheme.textAccent);
        submitButton.setBackground(TalsanoButtonDrawableFactory.createButtonDrawable(requireContext(), colorScheme));
    }

    private void triggerCtaAction() {
        SurveyCtaSurveyPoint surveyPoint = getArguments().getParcelable(CTA_POINT);
        // Only ButtonLinkCtaAnswer params lead to an action; for any other params type the tap
        // just submits.
        if (surveyPoint.ctaParams instanceof ButtonLinkCtaAnswer) {
            Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(((ButtonLinkCtaAnswer) surveyPoint.ctaParams).link));
            final FragmentActivity activity = requireActivity();
            // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI.
            // Starting the intent would then throw ActivityNotFoundException, so a long toast is
            // shown instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityDelayed(getActivity(), intent);
            } else {
                Toast.makeText(
                        requireContext(),
                        getString(R.string.talsano_error_uri_app_missing),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    private void startActivityDelayed(final FragmentActivity activity, final Intent intent) {
        // Start after the fragment animation duration plus 100 ms
        Handler handler = new Handler();
        // A Handler built with no Looper argument posts to the current thread's Looper, here the
        // main thread running the click. With an animation duration resource of 300, for example,
        // the link opens after 400 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is captured when the link is triggered, so the launch goes through
                // it even if the fragment has been detached by the time the delay ends.
                activity.startActivity(intent);
            }
        }, 100 + activity.getResources().getInteger(R.integer.talsano_fragment_anim_duration));
    }
}
