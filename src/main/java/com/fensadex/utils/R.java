package com.fensadex.utils;

public final class R {
    public static final class array {
        public static int super_user = 0x7f060000;
    }
    public static final class drawable {
        public static int format_apk = 0x7f02004f;
        public static int format_chm = 0x7f020050;
        public static int format_excel = 0x7f020051;
        public static int format_file = 0x7f020052;
        public static int format_flash = 0x7f020053;
        public static int format_folder = 0x7f020054;
        public static int format_html = 0x7f020055;
        public static int format_media = 0x7f020056;
        public static int format_music = 0x7f020057;
        public static int format_pdf = 0x7f020058;
        public static int format_picture = 0x7f020059;
        public static int format_ppt = 0x7f02005a;
        public static int format_text = 0x7f02005b;
        public static int format_unknown = 0x7f02005c;
        public static int format_word = 0x7f02005d;
        public static int format_zip = 0x7f02005e;
    }
    public static final class string {
        public static int available = 0x7f07002e;
        public static int cancel = 0x7f07000c;
        public static int exception_not_exactly_mode = 0x7f070027;
        public static int exception_not_margin_layout_param = 0x7f070026;
        public static int loading_network_status = 0x7f070028;
        public static int network_connected = 0x7f070030;
        public static int network_connecting = 0x7f070031;
        public static int network_disconnected = 0x7f070034;
        public static int network_disconnecting = 0x7f070033;
        public static int network_status_fmt = 0x7f07002a;
        public static int network_suspended = 0x7f070032;
        public static int network_unknown = 0x7f070035;
        public static int no = 0x7f070037;
        public static int no_connect_found = 0x7f070029;
        public static int not_contained = 0x7f07002b;
        public static int ok = 0x7f07000b;
        public static int scan = 0x7f070038;
        public static int supported = 0x7f07002c;
        public static int unavailable = 0x7f07002f;
        public static int unsupported = 0x7f07002d;
        public static int yes = 0x7f070036;
    }
}
