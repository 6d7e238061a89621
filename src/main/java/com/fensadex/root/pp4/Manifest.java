/*
 * Exposes the custom root-tools permission name as a compile-time string constant.
 */
package com.fensadex.root.pp4;

public final class Manifest {
    public static final class permission {
        public static final String ROOT_TOOLS="android.permission.ROOT_TOOLS";
    }
}
