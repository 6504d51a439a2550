// Small working replacement for AVLoadingIndicatorView's indicator base: a drawable that repeats a
// one-second animation while started and draws each frame in the indicator's colour.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class Indicator extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    protected Indicator() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> invalidateSelf());
    }

    /** Draws the frame at {@code fraction} (0..1) of the animation cycle. */
    protected abstract void draw(Canvas canvas, Paint paint, float fraction);

    /**
     * Package-private here; in the library, setColor, start and stop are public.
     */
    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    void start() {
        if (!animator.isStarted()) animator.start();
    }

    void stop() {
        animator.cancel();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint, animator.isRunning() ? (Float) animator.getAnimatedValue() : 0f);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
