/*
 * Shows system apps in expandable groups loaded by SysappLoader, with a search filter and one
 * uninstall button per group that the adapter wires to onClick. Child clicks toggle selection. A
 * group button gathers that group's checked apps, asks first when the group's level is 0, and
 * doUninstall handles them on a new thread after RootUtils.mountRW. Progress, each removed app and
 * the final tally are posted to hUninstall, which updates the list and shows a toast on the main
 * thread. isWorking blocks selection and new uninstalls while a load or batch runs.
 */
package com.britebex.wisespeeder.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.fensadex.command.RootUtils;
import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.devlib.component.DataProgressBar;
import com.fensadex.tools.root.common.SysappInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.adapter.SysappinfoAdapter;
import com.britebex.wisespeeder.entity.SysappInfoGroup;
import com.britebex.wisespeeder.loader.SysappLoader;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统软件卸载: 三组系统应用(可以卸载, 手动卸载, 危险卸载), 组按钮以 root 卸载该组勾选的应用
 * (先删 /system 下的 apk, 再 pm uninstall), 危险组先确认
 */
public class SysappFragment extends BaseFragment implements
		Loader.OnLoadCompleteListener<List<SysappInfoGroup>>,
		ExpandableListView.OnChildClickListener, View.OnClickListener,
		SearchView.OnQueryTextListener {

	ExpandableListView lvSysapp;
	SearchView sv;
	DataProgressBar progress;
	SysappinfoAdapter mAdapter;
	SysappLoader loader;
	/**
	 * True from initLogic until the load completes, and from doUninstall until message 3 arrives.
	 */
	boolean isWorking;

	@Override
	public int getBarTitle() {
		return R.string.toolbox_sysapp_uninstall;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.toolbox_sysapp_uninstall;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		lvSysapp = (ExpandableListView) innerView.findViewById(R.id.sysapp_exlv);
		sv = (SearchView) innerView.findViewById(R.id.sysapp_search);
		progress = (DataProgressBar) innerView.findViewById(R.id.sysapp_progress);
		mAdapter = new SysappinfoAdapter(getActivity(), new ArrayList<SysappInfoGroup>());
		lvSysapp.setAdapter(mAdapter);
		loader = new SysappLoader(getActivity());
	}

	@Override
	public void initEvents() {
		loader.registerListener(0, this);
		lvSysapp.setOnChildClickListener(this);
		// This fragment becomes the click listener of the adapter's group buttons; onClick expects
		// each button to carry its group index under R.id.id_sysapp_tag_group.
		mAdapter.setClearListener(this);
		sv.setOnQueryTextListener(this);
	}

	@Override
	public void initLogic() {
		isWorking = true;
		progress.setAppName(getString(R.string.loading));
		progress.setVisibility(View.VISIBLE);
		loader.startLoading();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_sysapp;
	}

	@Override
	public String getMainActivityName() {
		return null;
	}

	@Override
	public void initMenu(Menu menu) {
	}

	@Override
	public void onGetNewArguments(Bundle bn) {
	}

	@Override
	public Bundle getFragmentState() {
		return null;
	}

	@Override
	public void onLoadComplete(Loader<List<SysappInfoGroup>> loader, List<SysappInfoGroup> data) {
		if (getActivity() == null) {
			return;
		}
		isWorking = false;
		progress.setVisibility(View.GONE);
		// A null result falls back to an empty list, and every group is expanded so all apps show
		// at once.
		mAdapter.setNewList(data != null ? data : new ArrayList<SysappInfoGroup>());
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			lvSysapp.expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (!isWorking) {
			SysappInfo info = (SysappInfo) mAdapter.getChild(groupPosition, childPosition);
			info.selected = !info.selected;
			mAdapter.notifyDataSetChanged();
		}
		// Returning true consumes the click even while working, so the list does not apply its own
		// handling.
		return true;
	}

	/**
	 * 组按钮: 该组(搜索后显示的)勾选项; 没有勾选时只提示
	 */
	@Override
	public void onClick(View v) {
		final int group = (Integer) v.getTag(R.id.id_sysapp_tag_group);
		final List<SysappInfo> infos = mAdapter.getCheckedInfos(group);
		if (isWorking) {
			return;
		}
		if (infos.isEmpty()) {
			ToastHelper.showToastShort(R.string.none_app_select);
			return;
		}
		// Only a level-0 group needs confirmation; cancelling the dialog drops the request.
		if (((SysappInfoGroup) mAdapter.getGroup(group)).getLevel() == 0) {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.sysapp_uninstall_confirm)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doUninstall(group, infos);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		} else {
			doUninstall(group, infos);
		}
	}

	/**
	 * 后台卸载, 经 hUninstall: what 1 每项开始(arg1 第几个, arg2 总数), what 2 卸掉一项(obj, arg1 组),
	 * what 3 结束(arg1 成功数, arg2 总数)
	 */
	private void doUninstall(final int group, final List<SysappInfo> infos) {
		isWorking = true;
		// The package manager is fetched on the main thread while the activity is attached; the
		// worker only uses it to label each app.
		final PackageManager pm = getActivity().getPackageManager();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Called once per batch, before any rm runs under /system.
				RootUtils.mountRW();
				int successNum = 0;
				for (int i = 0; i < infos.size(); i++) {
					SysappInfo info = infos.get(i);
					// Each app's label is looked up for the progress line; the 2nd of 5 apps shows
					// "2 / 5".
					hUninstall.obtainMessage(1, i + 1, infos.size(), pm.getApplicationLabel(info.info)).sendToTarget();
					if (uninstall(info)) {
						successNum++;
						// Only successes are posted, carrying the object itself, so the handler
						// can remove that exact item from its group.
						hUninstall.obtainMessage(2, group, 0, info).sendToTarget();
					}
				}
				// arg1 is the number of successes and arg2 the total; the toast derives failures
				// as arg2 - arg1, e.g. 4 of 5 removed shows 4 and 1.
				hUninstall.obtainMessage(3, successNum, infos.size()).sendToTarget();
			}
		}).start();
	}

	/**
	 * apk 删不掉(不存在或 /system 只读)即失败, 应用留在列表中
	 */
	private boolean uninstall(SysappInfo info) {
		// Success rests on the rm exit code alone. pm uninstall runs afterwards, and its result
		// does not change the return value.
		if (RootUtils.runCommand("rm \"" + info.info.sourceDir + "\"", true).code != 0) {
			return false;
		}
		RootUtils.runCommand("pm uninstall " + info.info.packageName, true);
		return true;
	}

	final Handler hUninstall = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				progress.setVisibility(View.VISIBLE);
				progress.setAppName(getString(R.string.uninstalling_app) + msg.obj);
				progress.setProgress(String.format("%d / %d", msg.arg1, msg.arg2));
				break;
			case 2:
				// Matches by reference rather than by index, because positions can shift as items
				// are deleted or the group is filtered; the loop stops at the first hit.
				for (int c = 0; c < mAdapter.getChildrenCount(msg.arg1); c++) {
					if (mAdapter.getChild(msg.arg1, c) == msg.obj) {
						mAdapter.deleteItem(msg.arg1, c);
						break;
					}
				}
				break;
			case 3:
				isWorking = false;
				progress.setVisibility(View.GONE);
				// uninstall_result takes two format arguments: the number removed and the number
				// that failed.
				ToastHelper.showToastLong(getString(R.string.uninstall_result, msg.arg1, msg.arg2 - msg.arg1));
				break;
			}
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		mAdapter.getFilter().filter(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
