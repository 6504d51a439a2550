/*
 * Static helpers for null-tolerant equality and a hash taken over any number of values.
 */
package com.talsano.surveys;

import java.util.Arrays;

/**
 * The two java.util.Objects helpers the toggles use.
 */
public final class ObjectsUtils {

    private ObjectsUtils() {
    }

    public static boolean equals(Object a, Object b) {
        // Two nulls are equal, and a null first argument never calls equals.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
