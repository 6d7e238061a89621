/*
 * Declares the hooks a base-activity screen supplies: a replacement fragment, an icon resource and
 * a theme. The constructor and each method throw an Error as soon as they are called, so no
 * instance can exist and none of them ever returns a value.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;

public class HostMainActivity {

	/**
	 * Construction throws, so starting this class fails with an Error whose message names the base
	 * type and members these bodies depend on.
	 */
	public HostMainActivity() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.fensadex.devlib.base cannot be resolved\n\tThe import com.fensadex.tools.root.GlobalInstance cannot be resolved\n\tBaseActivity cannot be resolved to a type\n\tThe method replaceFragment() of type HostMainActivity must override or implement a supertype method\n\tThe method getIcon() of type HostMainActivity must override or implement a supertype method\n\tdrawable cannot be resolved or is not a field\n\tThe method customTheme() of type HostMainActivity must override or implement a supertype method\n\tGlobalInstance cannot be resolved to a variable\n");
	}

	public Fragment replaceFragment() {
		throw new Error("Unresolved compilation problem: \n\tThe method replaceFragment() of type HostMainActivity must override or implement a supertype method\n");
	}

	public int getIcon() {
		throw new Error("Unresolved compilation problems: \n\tThe method getIcon() of type HostMainActivity must override or implement a supertype method\n\tdrawable cannot be resolved or is not a field\n");
	}

	public int customTheme() {
		throw new Error("Unresolved compilation problems: \n\tThe method customTheme() of type HostMainActivity must override or implement a supertype method\n\tGlobalInstance cannot be resolved to a variable\n");
	}

}
