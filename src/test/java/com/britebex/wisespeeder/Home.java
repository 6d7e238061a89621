package com.britebex.wisespeeder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.britebex.wisespeeder.activity.MainActivity;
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
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
