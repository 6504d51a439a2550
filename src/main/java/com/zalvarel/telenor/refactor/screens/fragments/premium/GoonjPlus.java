/*
 * Declares a nested listener interface that has no methods.
 */
package com.zalvarel.telenor.refactor.screens.fragments.premium;

public interface GoonjPlus
{
    interface Listener {
    }
}
