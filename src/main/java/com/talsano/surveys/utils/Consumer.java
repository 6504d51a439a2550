/*
 * Callback taking one value; DisplayEngine.send uses it to receive request errors.
 */
package com.talsano.surveys.utils;

public interface Consumer<T> {
    void accept(T value);
}
