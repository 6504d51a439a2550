/*
 * Base for views that hold one root View. Lookups, context, strings and helpers all go through
 * that root, so setRootView must come before any of them.
 */
package com.zalvarel.telenor.refactor.commons.views;

import android.content.Context;
import android.view.View;

import com.zalvarel.telenor.refactor.config.Configurations;
import com.zalvarel.telenor.refactor.utils.Logger;
import com.zalvarel.telenor.refactor.utils.ToastHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;

public abstract class BaseView implements ViewMvc {
    private View mRootView;

    protected void setRootView(View view) {
        mRootView = view;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * The return type is inferred from the caller's variable, so a mismatched type fails with
     * ClassCastException at the call site.
     */
    protected <T extends View> T findViewById(int id) {
        return getRootView().findViewById(id);
    }

    protected Context getContext() {
        return getRootView().getContext();
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * This and the getters below build a new object on every call.
     */
    @Override
    public ToastHelper getToastHelper() {
        return new ToastHelper(getContext());
    }

    @Override
    public Logger getLogger() {
        return new Logger();
    }

    @Override
    public Configurations getConfigurations() {
        return new Configurations();
    }

    @Override
    public GoonjPrefs getPrefs() {
        return new GoonjPrefs(getContext());
    }
}
