/*
 * Describes home-screen menu entries, each with an image resource, a label resource and an Intent
 * for the screen it opens. The nested factory builds the default list from three parallel arrays,
 * where position i in each array forms one entry.
 */
package com.britebex.wisespeeder.entity;

import android.content.Context;
import android.content.Intent;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.AboutActivity;
import com.britebex.wisespeeder.activity.SettingsActivity;
import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.activity.SystemComponentActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeMenus {

	private int imageItem;
	private int lableItem;
	private Intent intent;

	public void setImageItem(int imageItem) {
		this.imageItem = imageItem;
	}

	public void setLableItem(int lableItem) {
		this.lableItem = lableItem;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public int getImageItem() {
		return imageItem;
	}

	public int getLableItem() {
		return lableItem;
	}

	public Intent getIntent() {
		return intent;
	}

	public static class HomeMenusDefaultFactory {

		/**
		 * The loop runs over this array's length, so lableItems and intents must have at least as
		 * many elements or getHomeMenus throws ArrayIndexOutOfBoundsException.
		 */
		public static int[] imageItems = {R.drawable.home_menu_set,
				R.drawable.home_menu_update, R.drawable.home_menu_about,
				R.drawable.home_menu_exit };

		public static int[] lableItems = {R.string.menu_set,
				R.string.menu_update, R.string.menu_about, R.string.menu_help};

		public static Class[] intents = {SettingsActivity.class,
				SystemComponentActivity.class, AboutActivity.class,
				SysappMainActivity.class };

		public static List<HomeMenus> getHomeMenus(Context context) {
			List<HomeMenus> menus = new ArrayList<HomeMenus>();
			for (int i = 0; i < imageItems.length; i++) {
				HomeMenus menu = new HomeMenus();
				menu.setImageItem(imageItems[i]);
				menu.setLableItem(lableItems[i]);
				// Each entry gets its own explicit Intent for the activity class at the same
				// index.
				menu.setIntent(new Intent(context, intents[i]));
				menus.add(menu);
			}
			return menus;
		}
	}
}
