package com.fensadex.devlib;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Holds the ROOT_TOOLS permission name as a compile-time string constant.
     */
    public static final class permission {
        public static final String ROOT_TOOLS="android.permission.ROOT_TOOLS";
    }
}
