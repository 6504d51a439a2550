/*
 * Stores a view's listeners in a set, so a listener added twice is kept once.
 */
package com.zalvarel.telenor.refactor.commons.obervables;

import com.zalvarel.telenor.refactor.commons.views.BaseView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseObservableView<ListenerType> extends BaseView implements ObservableView<ListenerType> {
    private Set<ListenerType> mListeners = new HashSet<>();

    @Override
    public void registerListener(ListenerType listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(ListenerType listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns a read-only live view, not a copy, so listeners must not change while a subclass
     * iterates it.
     */
    protected final Set<ListenerType> getListeners(){
        return Collections.unmodifiableSet(mListeners);
    }
}
