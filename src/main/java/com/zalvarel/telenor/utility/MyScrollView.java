/*
 * A ScrollView whose scrolling can be switched off at runtime with setScrolling. When disabled, it
 * neither intercepts nor handles touches, so events pass on to child views and are reported back
 * as unconsumed. Scrolling is enabled by default.
 */
package com.zalvarel.telenor.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private boolean enableScrolling = true;

    public MyScrollView(Context context)
    {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Don't do anything with intercepted touch events if
        // we are not enabling scrolling
        if (scrollingEnabled())
        {
            return super.onInterceptTouchEvent(ev);
        }

        // Returning false leaves the gesture with the child that was touched, so the view cannot
        // start a drag.
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        // Ignore touch events if we are not
        // enabling scrolling
        if (scrollingEnabled())
        {
            return super.onTouchEvent(ev);
        }

        // Returning false also tells the parent the event was not consumed.
        return false;
    }

    private boolean scrollingEnabled()
    {
        return enableScrolling;
    }

    public void setScrolling(boolean scrolling)
    {
        enableScrolling = scrolling;
    }
}
