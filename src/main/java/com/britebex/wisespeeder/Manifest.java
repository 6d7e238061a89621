/*
 * Holds the ROOT_TOOLS permission name as a compile-time string constant.
 */
package com.britebex.wisespeeder;

public final class Manifest {
    public static final class permission {

        public static final String ROOT_TOOLS="android.permission.ROOT_TOOLS";
    }
}
