/*
 * Gives each activity one lazily built InjectionRootController, combining the application-wide
 * injection root with this activity. The Application must be an AppController, or the cast fails.
 */
package com.zalvarel.telenor.refactor.commons.views;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.telenor.AppController;
import com.zalvarel.telenor.refactor.di.InjectionRootController;

public class BaseActivity extends AppCompatActivity {
    private InjectionRootController mInjectionController;

    protected InjectionRootController getCompositionRoot() {
        if (mInjectionController == null) {
            mInjectionController = new InjectionRootController(((AppController) getApplication()).getInjectionRoot(), this);
        }
        return mInjectionController;
    }
}
