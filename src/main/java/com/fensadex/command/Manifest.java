package com.fensadex.command;

/**
 * Same permission string as the one declared in com.fensadex.devlib.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String ROOT_TOOLS = "android.permission.ROOT_TOOLS";
    }
}
