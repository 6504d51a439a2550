/*
 * A ListView whose scrolling can be switched off at runtime with setScrolling. While it is off,
 * both touch callbacks return false without running ListView's own handling, so the list neither
 * scrolls nor consumes the gesture.
 */
package com.zalvarel.telenor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {
    boolean isScrollEnable = true;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private boolean scrollingEnabled() {
        return isScrollEnable;
    }

    public void setScrolling(boolean scrollable) {
        this.isScrollEnable = scrollable;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting lets the touch reach the child rows instead of being taken by the
            // list for scrolling.
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollingEnabled()) {
            return super.onTouchEvent(ev);
        }

        return false;
    }
}
