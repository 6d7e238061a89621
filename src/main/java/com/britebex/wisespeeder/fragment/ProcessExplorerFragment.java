/*
 * Lists running processes in groups in an expandable list, lets the user tick entries and kill
 * them, then refreshes the process count and used memory. Each onResume reads the current memory
 * figure and starts the loader. onLoadComplete refills the list shared with the adapter, expands
 * every group and swaps the progress bar back for the clean button. The clean button kills the
 * ticked processes on a background thread, which posts to mHandler so that completeClean runs on
 * the handler's thread and drops the selected children from the list.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.devlib.component.DataProgressBar;
import com.fensadex.tools.root.common.MemoryInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.activity.WhiteListActivity;
import com.britebex.wisespeeder.adapter.ProcessExplorerAdapter;
import com.britebex.wisespeeder.entity.MemProcessInfoGroup;
import com.britebex.wisespeeder.entity.MemoryProcessInfo;
import com.britebex.wisespeeder.loader.ProcessExplorerLoader;
import com.britebex.wisespeeder.utils.ClearUtil;
import com.britebex.wisespeeder.utils.FileUtils;
import com.britebex.wisespeeder.utils.MemoryUtil;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ProcessExplorerFragment extends BaseFragment implements Loader.OnLoadCompleteListener<List<MemProcessInfoGroup>>, View.OnClickListener, ExpandableListView.OnChildClickListener {

	TextView memoryUsed;
	TextView processNum;
	ExpandableListView processELv;
	Button dataBtn;

	ProcessExplorerLoader loader;
	ProcessExplorerAdapter adapter;

	List<MemProcessInfoGroup> list = new ArrayList<MemProcessInfoGroup>();

	MenuItem itemWhiteList;
	DataProgressBar progressBar;

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, so
	 * completeClean runs there rather than on the kill thread; the message's what value is
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			completeClean();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		setMemoryInfo();
		// Loading restarts on every resume, so coming back from the white-list screen reloads the
		// process list.
		doStartLoad();
	}

	@Override
	public int getBarTitle() {
		return R.string.process_explorer;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.process_explorer;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		memoryUsed = (TextView) innerView.findViewById(R.id.memory_used);
		processNum = (TextView) innerView.findViewById(R.id.process_num);
		processELv = (ExpandableListView) innerView.findViewById(R.id.processELv);
		dataBtn = (Button) innerView.findViewById(R.id.barData);
		progressBar = (DataProgressBar) innerView.findViewById(R.id.progressBar);

		loader = new ProcessExplorerLoader(getActivity());
		adapter = new ProcessExplorerAdapter(getActivity(), list);
		processELv.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		loader.registerListener(0, this);
		dataBtn.setOnClickListener(this);
		processELv.setOnChildClickListener(this);
	}

	private void doStartLoad() {
		// The button stays hidden until onLoadComplete shows it again, so doClean cannot be
		// triggered mid-load.
		dataBtn.setVisibility(View.GONE);
		progressBar.setAppName(getString(R.string.loading));
		progressBar.setProgress("");
		progressBar.setVisibility(View.VISIBLE);
		loader.startLoading();
	}

	@Override
	public void initLogic() {

	}

	private void setMemoryInfo() {
		MemoryInfo memInfo = MemoryUtil.getMemoryInfo(getActivity());
		// Used is scaled by 1024 twice to get bytes, e.g. 1500 becomes 1,572,864,000; the long
		// suffixes keep the product from overflowing int once Used reaches 2048.
		String memUsed = FileUtils.getFileSize(memInfo.Used * 1024L * 1024L);
		memoryUsed.setText(memUsed);
	}

	private void setProcessNum(List<MemProcessInfoGroup> data) {
		int size = 0;
		// Counts children across all groups, so groups of 3 and 5 give "8个".
		for (MemProcessInfoGroup g : data) {
			size += g.getChildSize();
		}
		processNum.setText(size + "个");
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_process_explorer;
	}

	@Override
	public String getMainActivityName() {
		return MainActivity.class.getName();
	}

	@Override
	public void initMenu(Menu menu) {
		itemWhiteList = menu.add(0, 21, 98, R.string.add_white_list);
		itemWhiteList.setIcon(R.drawable.float_window_white_list);
		itemWhiteList.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Matches the item id 21 given in initMenu; the method returns true for every item,
		// unknown ones included.
		case 21:
			startActivity(new Intent(getActivity(), WhiteListActivity.class));
			break;
		}
		return true;
	}

	@Override
	public void onGetNewArguments(Bundle bn) {
	}

	@Override
	public Bundle getFragmentState() {
		return null;
	}

	@Override
	public void onLoadComplete(Loader<List<MemProcessInfoGroup>> loader, List<MemProcessInfoGroup> data) {
		// list is the same object the adapter was built with, so it is refilled in place; null
		// data leaves it empty.
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		// If the fragment is detached, the data is still stored but no view is touched.
		if (getActivity() != null) {
			adapter.setNewList(list);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				processELv.expandGroup(i);
			}

			dataBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			setProcessNum(list);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.barData) {
			doClean();
		}
	}

	private void doClean() {
		final List<MemoryProcessInfo> selectInfos = adapter.getCheckedInfos();
		// An empty selection only shows a toast; nothing is killed and the button stays visible.
		if (selectInfos.isEmpty()) {
			ToastHelper.showToastShort("未选择要清理的应用");
		} else {
			dataBtn.setVisibility(View.GONE);
			progressBar.setAppName(getString(R.string.cleaning_proc));
			progressBar.setProgress("");
			progressBar.setVisibility(View.VISIBLE);

			// The kill runs off the calling thread and reports back through mHandler.
			new Thread() {
				public void run() {
					ClearUtil.killProcesses(getActivity(), selectInfos);
					mHandler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	private void completeClean() {
		ToastHelper.showToastShort("加速完成");
		// Selected children are collected first and removed afterwards, because removing inside
		// the for-each loop would throw ConcurrentModificationException.
		for (MemProcessInfoGroup g : list) {
			List<MemoryProcessInfo> removeList = new ArrayList<MemoryProcessInfo>();
			for (MemoryProcessInfo ci : g.getChildInfos()) {
				if (ci.selected) {
					removeList.add(ci);
				}
			}
			g.getChildInfos().removeAll(removeList);
		}
		adapter.setNewList(list);
		dataBtn.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setProcessNum(list);
		setMemoryInfo();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		MemoryProcessInfo item = (MemoryProcessInfo) adapter.getChild(groupPosition, childPosition);
		// Toggles the flag on the model object itself, which getCheckedInfos later reads;
		// returning true marks the click as handled.
		item.selected = !item.selected;
		adapter.notifyDataSetChanged();
		return true;
	}

}
