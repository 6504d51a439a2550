package com.zalvarel.telenor.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the older News screen (fragment_feed); it pages like the plain one.
 */
public class CustomViewPager extends ViewPager {

    /**
     * This two-argument constructor is what layout inflation calls.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
