package com.britebex.wisespeeder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.entity.Tools;
import com.fensadex.tools.root.GlobalInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's start (a fresh process: switch defaults, MainActivity's first run) and its home menu. */
class Home {
	static final int MENU_SETTINGS = 0, MENU_ABOUT = 2;

	static MainActivity start() throws Exception {
		GlobalInstance.autoUpdate = true;
		GlobalInstance.saveBattery = false;
		GlobalInstance.showFloatWindow = true;
		GlobalInstance.showNotify = true;
		GlobalInstance.battaryProgress = 30;
		Field once = MainActivity.class.getDeclaredField("oneTimeRun");
		once.setAccessible(true);
		once.set(null, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** taps the menu button and then entry pos; the activity it starts, of class cls, is created */
	static <T extends Activity> T open(Activity main, int pos, Class<T> cls) {
		main.findViewById(R.id.navgation_right_image).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) menu.getContentView().findViewById(R.id.home_menu_list);
		list.performItemClick(null, pos, pos);
		return next(main, cls);
	}

	/** opens the toolbox drawer and taps the tool labelled labelRes; the activity it starts, of class cls, is created */
	static <T extends Activity> T tool(Activity main, int labelRes, Class<T> cls) {
		main.findViewById(R.id.toolbox_icon_btn).performClick();
		GridView grid = (GridView) main.findViewById(R.id.home_toolbox_gridview);
		int pos = 0;
		while (((Tools) grid.getAdapter().getItem(pos)).getLableItem() != labelRes) {
			pos++;
		}
		grid.performItemClick(null, pos, pos);
		return next(main, cls);
	}

	/** the activity that from started last, of class cls, created from the started intent */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
