package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.ProcessExplorerActivity;
import com.britebex.wisespeeder.activity.WhiteListActivity;
import com.britebex.wisespeeder.entity.MemProcessInfoGroup;
import com.britebex.wisespeeder.entity.MemoryProcessInfo;
import com.britebex.wisespeeder.entity.Tools;
import com.britebex.wisespeeder.utils.FileUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Process explorer on a phone with chat (2 processes), mail, game (in front), notes (user white
 * list) and systemui (locked) running, and idle installed but not running.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessExplorerTest {

	/**
	 * A no-op until a test swaps su out; tearDown runs it to restore the property.
	 */
	private Runnable rooted = () -> { };
	private File killLog;
	private ShadowActivityManager am;

	/**
	 * The label is the last dot-separated part of the package name; the uid is 0 and there is no
	 * source path.
	 */
	static void install(String pkg) {
		Phone.install(pkg, pkg.substring(pkg.lastIndexOf('.') + 1), 0, 0, 0, null);
	}

	/**
	 * The owning package is the part of the name before any colon, so com.example.chat:push counts
	 * as a second chat process.
	 */
	static RunningAppProcessInfo proc(String name, int pid) {
		return new RunningAppProcessInfo(name, pid, new String[] { name.split(":")[0] });
	}

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		for (String p : new String[] { "com.example.chat", "com.example.mail", "com.example.game",
				"com.example.notes", "com.android.systemui", "com.example.idle" }) {
			install(p);
		}
		am = shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
		am.setProcesses(Arrays.asList(proc("com.example.chat", 101), proc("com.example.chat:push", 102),
				proc("com.example.mail", 501), proc("com.example.game", 201), proc("com.example.notes", 301),
				proc("com.android.systemui", 401)));
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
		am.setTasks(Arrays.asList(top));
		// Loads the saved exclude list, adds notes and saves the list, which places notes in the
		// second group.
		MemorySpecialList.loadExcludeList(ctx);
		MemorySpecialList.addExclude("com.example.notes");
		MemorySpecialList.saveExclude();
		killLog = new File(Phone.PHONE, "kill.log");
		// Cleared so each test reads only its own kill commands.
		killLog.delete();
	}

	@After
	public void tearDown() {
		rooted.run();
	}

	/**
	 * The method returns the list, so the activity is handed back through out[0]; the progress bar
	 * turning GONE marks the end of loading.
	 */
	private ExpandableListView open(Activity[] out) throws Exception {
		Activity act = Home.tool(Home.start(), R.string.process_explorer, ProcessExplorerActivity.class);
		out[0] = act;
		final View bar = act.findViewById(R.id.progressBar);
		waitFor(() -> bar.getVisibility() == View.GONE);
		return (ExpandableListView) act.findViewById(R.id.processELv);
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(ExpandableListView lv, int group) {
		List<String> names = new ArrayList<String>();
		MemProcessInfoGroup g = (MemProcessInfoGroup) lv.getExpandableListAdapter().getGroup(group);
		for (MemoryProcessInfo i : g.getChildInfos()) {
			names.add(i.packageName);
		}
		return names;
	}

	/** taps the child row of a package in the first group (groups are expanded) */
	private static void tap(ExpandableListView lv, String pkg) {
		// Flat position 0 is the group header, so the child at index k of the first group sits at
		// position 1 + k; a package that is not listed gives 0, the header.
		int pos = 1 + names(lv, 0).indexOf(pkg);
		lv.performItemClick(null, pos, pos);
	}

	/**
	 * Waits until the clean button is visible again, which the tests take as the end of the clean.
	 */
	private void clean(Activity act) throws Exception {
		act.findViewById(R.id.barData).performClick();
		final View btn = act.findViewById(R.id.barData);
		waitFor(() -> btn.getVisibility() == View.VISIBLE);
	}

	@Test
	public void listsGroupsAndKillsCheckedWithRoot() throws Exception {
		// The tool at index 7 of the toolbox opens this activity.
		assertEquals(ProcessExplorerActivity.class.getName(),
				Tools.ToosDefaultFactory.getTools(RuntimeEnvironment.getApplication()).get(7).getIntent().getComponent().getClassName());
		Activity[] a = new Activity[1];
		ExpandableListView lv = open(a);
		// game is in front, systemui is locked, idle does not run, notes is the user's white list
		List<String> canKill = names(lv, 0);
		assertEquals(2, canKill.size());
		assertTrue(canKill.containsAll(Arrays.asList("com.example.chat", "com.example.mail")));
		assertEquals(Arrays.asList("com.example.notes"), names(lv, 1));
		// Three listed apps, chat, mail and notes, across both groups; after chat is killed only
		// mail and notes remain, giving 2.
		assertEquals("3个", ((TextView) a[0].findViewById(R.id.process_num)).getText().toString());
		MemoryProcessInfo chat = (MemoryProcessInfo) lv.getExpandableListAdapter().getChild(0, canKill.indexOf("com.example.chat"));
		// Killable apps start checked, and chat carries both of its pids.
		assertTrue(chat.selected);
		assertEquals(2, chat.PIDs.length);

		// Tapping mail unchecks it, so only chat's pids 101 and 102 are killed with signal 9.
		tap(lv, "com.example.mail");
		clean(a[0]);
		assertEquals("加速完成", ShadowToast.getTextOfLatestToast());
		assertEquals("-9 101\n-9 102\n", Phone.read(killLog));
		assertEquals(Arrays.asList("com.example.mail"), names(lv, 0));
		assertEquals("2个", ((TextView) a[0].findViewById(R.id.process_num)).getText().toString());

		shadowOf(a[0]).clickMenuItem(21);
		assertEquals(WhiteListActivity.class.getName(), shadowOf(a[0]).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutRootKillsInBackgroundAndShowsMemory() throws Exception {
		rooted = Phone.unrooted();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 2048 MB total with 512 MB free shows 1536 MB used; after the clean, 1024 MB free shows
		// 1024 MB used.
		mi.totalMem = 2048L << 20;
		mi.availMem = 512L << 20;
		am.setMemoryInfo(mi);
		Activity[] a = new Activity[1];
		ExpandableListView lv = open(a);
		assertEquals(FileUtils.getFileSize(1536L << 20), ((TextView) a[0].findViewById(R.id.memory_used)).getText().toString());
		tap(lv, "com.example.chat");
		mi.availMem = 1024L << 20;
		am.setMemoryInfo(mi);
		clean(a[0]);
		assertEquals(FileUtils.getFileSize(1024L << 20), ((TextView) a[0].findViewById(R.id.memory_used)).getText().toString());
		// Without root, the checked app mail is killed through the activity manager and nothing
		// reaches the kill log; the unchecked chat stays listed.
		assertEquals("com.example.mail", am.getBackgroundPackage());
		assertEquals("", Phone.read(killLog));
		assertEquals(Arrays.asList("com.example.chat"), names(lv, 0));
	}

	@Test
	public void nothingCheckedKillsNothing() throws Exception {
		Activity[] a = new Activity[1];
		ExpandableListView lv = open(a);
		// Both killable apps are unchecked, so the clean stops at a toast, the list keeps both
		// apps and no background kill happens.
		tap(lv, "com.example.chat");
		tap(lv, "com.example.mail");
		a[0].findViewById(R.id.barData).performClick();
		assertEquals("未选择要清理的应用", ShadowToast.getTextOfLatestToast());
		assertEquals(2, names(lv, 0).size());
		assertNull(am.getBackgroundPackage());
	}
}
