/*
 * Contract for a view that lets typed listeners register and unregister.
 */
package com.zalvarel.telenor.refactor.commons.obervables;

import com.zalvarel.telenor.refactor.commons.views.ViewMvc;

public interface ObservableView<ListenerTpe> extends ViewMvc {
    void registerListener(ListenerTpe listener);
    void unregisterListener(ListenerTpe listener);
}
