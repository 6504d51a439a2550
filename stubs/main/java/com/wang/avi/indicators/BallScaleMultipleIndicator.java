// Small working replacement for AVLoadingIndicatorView's "ball scale multiple" indicator: three
// staggered discs that each grow from the centre and fade out.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.wang.avi.Indicator;

public class BallScaleMultipleIndicator extends Indicator {

    private static final int BALLS = 3;

    @Override
    protected void draw(Canvas canvas, Paint paint, float fraction) {
        Rect bounds = getBounds();
        float maxRadius = Math.min(bounds.width(), bounds.height()) / 2f;
        int alpha = paint.getAlpha();
        for (int i = 0; i < BALLS; i++) {
            float phase = (fraction + (float) i / BALLS) % 1f;
            paint.setAlpha(Math.round(alpha * (1f - phase)));
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), maxRadius * phase, paint);
        }
        paint.setAlpha(alpha);
    }
}
