/*
 * A loading indicator that shows the ball-scale-multiple animation in white whichever constructor
 * runs. It therefore looks the same when created in code or inflated from layout XML.
 */
package com.zalvarel.telenor.refactor.commons.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallScaleMultipleIndicator;

public class ProgressIndicatorView extends AVLoadingIndicatorView {

    public ProgressIndicatorView(Context context) {
        super(context);
        // Applied after super(...), so these are the last indicator and color set during
        // construction.
        setIndicator(new BallScaleMultipleIndicator());
        setIndicatorColor(Color.WHITE);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicator(new BallScaleMultipleIndicator());
        setIndicatorColor(Color.WHITE);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndicator(new BallScaleMultipleIndicator());
        setIndicatorColor(Color.WHITE);
    }
}
