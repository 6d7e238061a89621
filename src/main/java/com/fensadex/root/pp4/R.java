package com.fensadex.root.pp4;

public final class R {
	public static final class array {
		public static int super_user=0x7f060000;
	}
	public static final class drawable {
		public static int android=0x7f020006;
		public static int c0=0x7f020021;
		public static int c1=0x7f020022;
		public static int c2=0x7f020023;
		public static int c3=0x7f020024;
		public static int c4=0x7f020025;
		public static int c5=0x7f020026;
		public static int c6=0x7f020027;
		public static int c7=0x7f020028;
		public static int c8=0x7f020029;
		public static int c9=0x7f02002a;
	}
	public static final class string {
		public static int add=0x7f070017;
		public static int back=0x7f07000d;
		public static int backup_exists=0x7f070001;
		public static int backup_fail=0x7f070003;
		public static int backup_ok=0x7f070002;
		public static int cancel=0x7f07000c;
		public static int clean_art=0x7f070020;
		public static int clean_art_0=0x7f070022;
		public static int clean_art_fail=0x7f070021;
		public static int clean_art_succ=0x7f070023;
		public static int clean_dalvik=0x7f07001e;
		public static int clean_dalvik_0=0x7f07001b;
		public static int clean_dalvik_fail=0x7f07001a;
		public static int clean_dalvik_succ=0x7f07001c;
		public static int cleaning_art=0x7f07001f;
		public static int cleaning_dalvik=0x7f07001d;
		public static int comp_disabled=0x7f07000f;
		public static int comp_enabled=0x7f07000e;
		public static int confirm_reboot=0x7f070019;
		public static int diskinfo=0x7f070024;
		public static int filesystem=0x7f070025;
		public static int install_fail=0x7f070007;
		public static int install_ok=0x7f070006;
		public static int no_name=0x7f070000;
		public static int no_speed_tested=0x7f07000a;
		public static int ok=0x7f07000b;
		public static int package_disabled=0x7f070016;
		public static int package_enabled=0x7f070015;
		public static int reboot_device=0x7f070018;
		public static int rep_bak_fail=0x7f070012;
		public static int rep_bak_na=0x7f070011;
		public static int rep_bak_succ=0x7f070010;
		public static int rep_res_fail=0x7f070014;
		public static int rep_res_succ=0x7f070013;
		public static int restore_fail=0x7f070005;
		public static int restore_ok=0x7f070004;
		public static int uninstall_fail=0x7f070009;
		public static int uninstall_ok=0x7f070008;
	}
}
