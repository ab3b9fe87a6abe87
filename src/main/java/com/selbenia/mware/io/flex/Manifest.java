/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.selbenia.mware.io.flex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selbenia.mware.io.flex.permission.C2D_MESSAGE";
    }
}
