/*
 * Contract for a screen view: its root View plus access to toast, logging, configuration and
 * preference helpers.
 */
package com.zalvarel.telenor.refactor.commons.views;

import android.view.View;

import com.zalvarel.telenor.refactor.config.Configurations;
import com.zalvarel.telenor.refactor.utils.Logger;
import com.zalvarel.telenor.refactor.utils.ToastHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;

public interface ViewMvc {
    View getRootView();
    ToastHelper getToastHelper();
    Logger getLogger();
    Configurations getConfigurations();
    GoonjPrefs getPrefs();
}
