package com.britebex.wisespeeder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
