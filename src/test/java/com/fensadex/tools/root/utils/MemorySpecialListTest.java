package com.fensadex.tools.root.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fensadex.tools.root.common.MemIgnoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemorySpecialListTest {

	@Test
	public void userEntriesSurviveReloadLockedOnesStay() {
		Context ctx = RuntimeEnvironment.getApplication();
		MemorySpecialList.loadExcludeList(ctx);
		MemorySpecialList.addExclude("com.example.chat");
		assertTrue(MemorySpecialList.saveExclude());
		MemorySpecialList.loadExcludeList(ctx);
		assertNotEquals(-1, MemorySpecialList.inExcludeList("com.example.chat"));
		assertFalse(MemorySpecialList.isExcludeLocked("com.example.chat"));

		assertTrue(MemorySpecialList.isExcludeLocked(ctx.getPackageName()));
		assertFalse(MemorySpecialList.removeUserExclude(new MemIgnoreInfo("com.android.systemui", false)));
		assertTrue(MemorySpecialList.removeUserExclude(new MemIgnoreInfo("com.example.chat", false)));
		MemorySpecialList.saveExclude();
		MemorySpecialList.loadExcludeList(ctx);
		assertEquals(-1, MemorySpecialList.inExcludeList("com.example.chat"));
		assertNotEquals(-1, MemorySpecialList.inExcludeList("com.android.systemui"));
	}
}
