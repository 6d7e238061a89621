package com.fensadex.command;

public final class R {
    public static final class array {
        public static int super_user = 0x7f060000;
    }
}
