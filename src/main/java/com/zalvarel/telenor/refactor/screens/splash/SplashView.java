package com.zalvarel.telenor.refactor.screens.splash;

import com.zalvarel.telenor.refactor.commons.views.ViewMvc;

/**
 * The splash screen shown while the configuration and the catalogue load.
 */
public interface SplashView extends ViewMvc {
}
