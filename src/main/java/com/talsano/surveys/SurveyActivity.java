/*
 * Shows one survey point at a time for the DisplayEngine obtained from Talsano. onCreate finishes
 * at once unless the engine exists and has a colour scheme. Otherwise it binds the layout's views,
 * tints them from that scheme and attaches itself to the engine, passing any content and submit
 * fragments already restored in the two containers. showHeader lays out a point's header and
 * areas, and showFragments swaps the point's fragments. The close button and the back key both
 * call closeSurvey, and onDestroy detaches the activity from the engine.
 */
package com.talsano.surveys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsano.surveys.entities.SurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;
import com.talsano.surveys.presentation.base.DisplayConfiguration;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.ErrorDisplayer;
import com.talsano.surveys.presentation.base.SubmitFragment;

/**
 * Shows the DisplayEngine's current survey: a close button, the point's header, its content
 * fragment and its submit fragment.
 */
public class SurveyActivity extends AppCompatActivity {

    private final ErrorDisplayer errorDisplayer = new ErrorDisplayer();
    private DisplayEngine displayEngine;

    private LinearLayout body;
    private TextView title;
    private TextView introduction;
    private View contentContainer;
    private View submitContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This is null before Talsano.init, and then no survey can be shown.
        displayEngine = Talsano.getDisplayEngine();
        // Started again with no survey under way (e.g. after the process was killed): the
        // restored fragments would have no survey, so none is restored.
        boolean hasSurvey = displayEngine != null && displayEngine.getColorScheme() != null;
        super.onCreate(hasSurvey ? savedInstanceState : null);
        if (!hasSurvey) {
            // Returning here skips setContentView, so every view field stays null.
            finish();
            return;
        }
        setContentView(R.layout.activity_talsano_survey);
        body = findViewById(R.id.talsano_survey_body);
        title = findViewById(R.id.talsano_survey_title);
        introduction = findViewById(R.id.talsano_survey_introduction);
        contentContainer = findViewById(R.id.talsano_content_container);
        submitContainer = findViewById(R.id.talsano_submit_container);
        TextView close = findViewById(R.id.talsano_close);
        // Closing goes through the engine rather than finish(), the same as the back key below.
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                displayEngine.closeSurvey();
            }
        });

        // The check in onCreate has already shown that this scheme is non-null.
        ThemeColorScheme colorScheme = displayEngine.getColorScheme();
        findViewById(R.id.talsano_survey_root).setBackgroundColor(colorScheme.backgroundPrimary);
        close.setTextColor(colorScheme.textSecondary);
        title.setTextColor(colorScheme.textPrimary);
        introduction.setTextColor(colorScheme.textSecondary);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // findFragmentById returns the fragments restored from saved state, or null on a first
        // start, so the engine gets whatever the containers already hold.
        displayEngine.attach(this,
                (ContentFragment) fragmentManager.findFragmentById(R.id.talsano_content_container),
                (SubmitFragment) fragmentManager.findFragmentById(R.id.talsano_submit_container));
    }

    @Override
    protected void onDestroy() {
        // This is null only if Talsano was not initialised when onCreate ran.
        if (displayEngine != null) {
            displayEngine.detach(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself; the engine handles
        // the close.
        displayEngine.closeSurvey();
    }

    public void showHeader(SurveyPoint point, DisplayConfiguration configuration) {
        // When hasHeader is false, both title and introduction are hidden. When it is true, the
        // introduction is still hidden if its text is null or empty.
        body.setGravity(configuration.centered ? Gravity.CENTER : Gravity.TOP);
        title.setVisibility(configuration.hasHeader ? View.VISIBLE : View.GONE);
        title.setText(point.title);
        introduction.setVisibility(configuration.hasHeader && !TextUtils.isEmpty(point.introduction) ? View.VISIBLE : View.GONE);
        introduction.setText(point.introduction);
        contentContainer.setVisibility(configuration.hasContent ? View.VISIBLE : View.GONE);
        // The submit area gets talsano_space_md of top padding only when the point has a submit
        // button; otherwise it sits flush with the content above it.
        int spacing = configuration.hasSubmitButton ? getResources().getDimensionPixelSize(R.dimen.talsano_space_md) : 0;
        submitContainer.setPadding(0, spacing, 0, 0);
    }

    /**
     * Replaces the fragments of the previous point; a point with no content leaves that area empty.
     */
    public void showFragments(@Nullable ContentFragment contentFragment, SubmitFragment submitFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A null content fragment removes whatever the previous point left in the content
        // container, so no stale content stays on screen.
        if (contentFragment != null) {
            transaction.replace(R.id.talsano_content_container, contentFragment);
        } else if (fragmentManager.findFragmentById(R.id.talsano_content_container) != null) {
            transaction.remove(fragmentManager.findFragmentById(R.id.talsano_content_container));
        }
        // The submit fragment is replaced for every point, with or without content.
        transaction.replace(R.id.talsano_submit_container, submitFragment);
        // commit runs asynchronously on the main thread, and it throws if called after the
        // activity has saved its state.
        transaction.commit();
    }

    /**
     * Each activity instance has its own displayer.
     */
    public ErrorDisplayer getErrorDisplayer() {
        return errorDisplayer;
    }

    public DisplayEngine getDisplayEngine() {
        return displayEngine;
    }
}
