/*
 * Holds the ROOT_TOOLS permission name as a string constant for this package.
 */
package com.fensadex.utils;

public final class Manifest {
    public static final class permission {

        public static final String ROOT_TOOLS="android.permission.ROOT_TOOLS";
    }
}
