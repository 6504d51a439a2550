/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.zalvarel.telenor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvarel.telenor.permission.C2D_MESSAGE";
    }
}
