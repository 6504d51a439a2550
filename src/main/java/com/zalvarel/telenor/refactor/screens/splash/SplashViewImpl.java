/*
 * Inflates the splash layout against the given parent without attaching it, and hands the inflated
 * view to BaseView as this view's root.
 */
package com.zalvarel.telenor.refactor.screens.splash;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.refactor.commons.views.BaseView;

public class SplashViewImpl extends BaseView implements SplashView {

    public SplashViewImpl(LayoutInflater inflater, ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.activity_splash, parent, false));
    }
}
