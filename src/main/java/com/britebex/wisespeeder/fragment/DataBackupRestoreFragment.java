/*
 * Lists user apps from BackupLoader with checkboxes and backs up or restores the checked ones. A
 * bar button collects the checked items, and doWork processes them one by one on a new thread. The
 * worker posts progress and a final report to hWork on the main thread, which shows the report in
 * a dialog and reloads the list. isWorking is set during loading and during a batch, and both
 * click handlers ignore input while it is set. listAll holds the rows that the selection counter,
 * select-all box and bar buttons read.
 */
package com.britebex.wisespeeder.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensadex.command.RootUtils;
import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.devlib.component.DataBar;
import com.fensadex.devlib.component.DataProgressBar;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.utils.BackupRestoreUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.WiseBaseAdapter;
import com.britebex.wisespeeder.holder.DataappAdapterHolder;
import com.britebex.wisespeeder.holder.DataappReportAdapterHolder;
import com.britebex.wisespeeder.loader.BackupLoader;
import com.britebex.wisespeeder.utils.ListUtils;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据备份还原: 用户应用(有备份的在前), 把勾选应用的 apk 备份到 GlobalInstance.backupPath,
 * 或以 root 重新安装勾选应用的备份; 结束后列出每个应用的结果
 */
public class DataBackupRestoreFragment extends BaseFragment implements
		Loader.OnLoadCompleteListener<List<DataappInfo>>, AdapterView.OnItemClickListener,
		View.OnClickListener {

	ListView lvBackup;
	DataBar barData;
	DataProgressBar progress;
	BackupLoader loader;
	DataappAdapter mAdapter;
	/**
	 * onLoadComplete refills this list in place and passes it to setNewList; showSelectedCount and
	 * onClick read the checked state from it.
	 */
	List<DataappInfo> listAll = new ArrayList<DataappInfo>();
	/**
	 * True while a load or a backup/restore batch runs. A finished batch hands straight over to a
	 * reload, so the flag stays true until the refreshed list arrives.
	 */
	boolean isWorking;
	/**
	 * Records which operation the running batch does. hWork reads it to pick progress and report
	 * titles, because the messages carry only counts, names and results.
	 */
	boolean isBackup;

	@Override
	public int getBarTitle() {
		return R.string.toolbox_data_backuprestore;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.toolbox_data_backuprestore;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		lvBackup = (ListView) innerView.findViewById(R.id.lvBackup);
		barData = (DataBar) innerView.findViewById(R.id.backup_bar);
		progress = (DataProgressBar) innerView.findViewById(R.id.backup_progress);
		barData.setButton1Text(getText(R.string.backup));
		barData.setButton2Text(getText(R.string.restore));
		mAdapter = new DataappAdapter(getActivity(), listAll);
		lvBackup.setAdapter(mAdapter);
		// The loader is created here but registered in initEvents and started in initLogic, so
		// this method must run before both.
		loader = new BackupLoader(getActivity());
	}

	@Override
	public void initEvents() {
		loader.registerListener(0, this);
		lvBackup.setOnItemClickListener(this);
		barData.getButton1().setOnClickListener(this);
		barData.getButton2().setOnClickListener(this);
		barData.getCheckBox().setOnClickListener(this);
	}

	@Override
	public void initLogic() {
		doStartLoading();
	}

	private void doStartLoading() {
		// Hiding the bar during a load means neither button nor select-all can be pressed against
		// a list that is about to be replaced.
		isWorking = true;
		progress.setAppName(getString(R.string.loading));
		progress.setProgress("");
		progress.setVisibility(View.VISIBLE);
		barData.setVisibility(View.GONE);
		loader.startLoading();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_backup_restore;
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
	public void onLoadComplete(Loader<List<DataappInfo>> loader, List<DataappInfo> data) {
		// The load can finish after the fragment is detached; the result is then dropped instead
		// of touching its views.
		if (getActivity() == null) {
			return;
		}
		isWorking = false;
		// Cleared before adding so a reload replaces the rows instead of appending to them; a null
		// result leaves the list empty.
		listAll.clear();
		if (data != null) {
			listAll.addAll(data);
		}
		progress.setVisibility(View.GONE);
		barData.setVisibility(View.VISIBLE);
		barData.setCheckBoxVisible(true);
		mAdapter.setNewList(listAll);
		showSelectedCount();
	}

	/**
	 * Buttons are enabled only when at least one app is checked. The select-all box shows checked
	 * only when every app is, e.g. 3 of 3 sets it and 2 of 3 clears it. An empty list stays
	 * unchecked because the count must be non-zero.
	 */
	private void showSelectedCount() {
		int count = ListUtils.getListViewSelectedCount(listAll);
		barData.getButton1().setEnabled(count != 0);
		barData.getButton2().setEnabled(count != 0);
		barData.getCheckBox().setChecked(count != 0 && count == listAll.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isWorking) {
			DataappInfo info = (DataappInfo) mAdapter.getItem(position);
			// Flips the model flag and refreshes the rows, since each row's checkbox is redrawn
			// from item.checked.
			info.checked = !info.checked;
			mAdapter.notifyDataSetChanged();
			showSelectedCount();
		}
	}

	@Override
	public void onClick(View v) {
		if (isWorking) {
			return;
		}
		// The box has already toggled itself when its click arrives, so its new state is copied to
		// every app.
		if (v.getId() == R.id.chkSelAll) {
			for (DataappInfo info : listAll) {
				info.checked = barData.getCheckBox().isChecked();
			}
			mAdapter.notifyDataSetChanged();
			showSelectedCount();
			return;
		}
		// Any other clicked view here is one of the two bar buttons: button 1 means backup, button
		// 2 restore.
		List<DataappInfo> infos = ListUtils.getListViewSelectedInfo(listAll);
		if (infos.isEmpty()) {
			ToastHelper.showToastShort(R.string.none_app_select);
			return;
		}
		doWork(v.getId() == R.id.barButton1, infos);
	}

	/**
	 * 后台逐个备份或还原, 经 hWork: what 1 每项开始(arg1 第几个, arg2 总数), what 2 结束(obj 结果)
	 */
	private void doWork(final boolean backup, final List<DataappInfo> infos) {
		isWorking = true;
		isBackup = backup;
		barData.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		// The application context is taken on the main thread before the worker starts, because
		// getActivity() may return null if the fragment detaches mid-batch.
		final Context ctx = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Object[]> report = new ArrayList<Object[]>();
				for (int i = 0; i < infos.size(); i++) {
					DataappInfo info = infos.get(i);
					// Posted before each item is processed, so with 3 apps the bar shows "1 / 3",
					// "2 / 3", then "3 / 3" until the report arrives.
					hWork.obtainMessage(1, i + 1, infos.size(), info.appName).sendToTarget();
					// Each report row pairs the DataappInfo with the string resource id of its
					// outcome; ReportAdapter reads these back as [0] and [1].
					report.add(new Object[] { info, backup ? backup(ctx, info) : restore(ctx, info) });
					info.checked = false;
				}
				hWork.obtainMessage(2, report).sendToTarget();
			}
		}).start();
	}

	/**
	 * 以 root 把 apk 复制为 backupPath/包名.apk; 已有同版本的备份时无需备份
	 */
	static int backup(Context ctx, DataappInfo info) {
		// The copy is skipped only when an existing backup parses as an archive and its
		// versionCode equals the installed one. For example, installed 12 with backup 12 returns
		// rep_bak_na, while backup 11 or an unreadable file falls through to a fresh copy.
		if (info.localPath != null && info.pInfo != null) {
			PackageInfo bak = ctx.getPackageManager().getPackageArchiveInfo(info.localPath, 0);
			if (bak != null && bak.versionCode == info.pInfo.versionCode) {
				return R.string.rep_bak_na;
			}
		}
		// Creates the backup directory when needed; a directory that already exists is fine.
		new File(GlobalInstance.backupPath).mkdirs();
		File target = new File(GlobalInstance.backupPath, info.info.packageName + ".apk");
		// Both paths are wrapped in double quotes so spaces survive the shell, and a zero exit
		// code counts as a successful copy.
		boolean ok = RootUtils.runCommand("cp \"" + info.info.sourceDir + "\" \"" + target.getPath() + "\"", true).code == 0;
		// Success needs both the zero exit code and a non-empty target file; either one missing
		// gives rep_bak_fail.
		return ok && target.length() > 0 ? R.string.rep_bak_succ : R.string.rep_bak_fail;
	}

	/**
	 * 没有备份的应用还原失败
	 */
	static int restore(Context ctx, DataappInfo info) {
		// With no backup file there is nothing to install, so restore fails at once without
		// running any command.
		if (info.localPath == null) {
			return R.string.rep_res_fail;
		}
		return BackupRestoreUtils.forceInstallApp(ctx, info) ? R.string.rep_res_succ : R.string.rep_res_fail;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * normally the main thread, so handleMessage can update views while the worker only posts to
	 * it.
	 */
	final Handler hWork = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Messages that arrive after detach are dropped, and then no reload follows.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// msg.obj is the app name, appended to the backing-up or restoring prefix.
				progress.setAppName(getString(isBackup ? R.string.backing_up_app : R.string.restoring_app) + msg.obj);
				progress.setProgress(String.format("%d / %d", msg.arg1, msg.arg2));
				break;
			case 2:
				// A plain ListView holds the dialog content, one row per processed app.
				ListView lv = new ListView(getActivity());
				lv.setAdapter(new ReportAdapter(getActivity(), (List<Object[]>) msg.obj));
				new AlertDialog.Builder(getActivity())
						.setTitle(isBackup ? R.string.backup_report : R.string.restore_report)
						.setView(lv).setPositiveButton(R.string.ok, null).show();
				// The reload starts right away behind the dialog, so the list and backup paths
				// show the batch's effect; isWorking stays true until that load completes.
				doStartLoading();
				break;
			}
		}
	};

	/**
	 * 应用行: 勾选, 图标, 名称, 备份路径(没有时为"未备份")
	 */
	class DataappAdapter extends BaseAdapter<DataappInfo> {

		DataappAdapter(Context context, List<DataappInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use a view holder: findViewById runs only when a row is inflated, and recycled
			// rows carry their holder in the tag.
			DataappAdapterHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dataapp_item, parent, false);
				holder = new DataappAdapterHolder();
				holder.select = (CheckBox) convertView.findViewById(R.id.dataapp_item_select);
				holder.icon = (ImageView) convertView.findViewById(R.id.dataapp_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.dataapp_item_name);
				holder.path = (TextView) convertView.findViewById(R.id.dataapp_item_path);
				convertView.setTag(holder);
			} else {
				holder = (DataappAdapterHolder) convertView.getTag();
			}
			DataappInfo item = list.get(position);
			holder.select.setChecked(item.checked);
			holder.icon.setImageDrawable(item.icon);
			holder.name.setText(item.appName);
			if (item.localPath != null) {
				holder.path.setText(item.localPath);
			} else {
				holder.path.setText(R.string.not_backuped);
			}
			return convertView;
		}

		@Override
		public String getValueText(DataappInfo item) {
			return item.appName.toLowerCase();
		}
	}

	/**
	 * 结果行: 图标, 名称, 结果文字(rep_bak_* / rep_res_*)
	 */
	static class ReportAdapter extends WiseBaseAdapter<List<Object[]>> {

		ReportAdapter(Activity activity, List<Object[]> report) {
			super(activity, report);
		}

		@Override
		public int setLayout() {
			return R.layout.dataapp_report_item;
		}

		@Override
		public View getView(List<Object[]> report, int position, View convertView, ViewGroup parent) {
			// WiseBaseAdapter only inflates the row, so a fresh row has no tag yet; the holder is
			// built and stored the first time the row is seen.
			DataappReportAdapterHolder holder = (DataappReportAdapterHolder) convertView.getTag();
			if (holder == null) {
				holder = new DataappReportAdapterHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.report_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.report_item_name);
				holder.state = (TextView) convertView.findViewById(R.id.report_item_state);
				convertView.setTag(holder);
			}
			DataappInfo info = (DataappInfo) report.get(position)[0];
			holder.icon.setImageDrawable(info.icon);
			holder.name.setText(info.appName);
			// The Integer is unboxed into setText(int), which loads the outcome text from string
			// resources.
			holder.state.setText((Integer) report.get(position)[1]);
			return convertView;
		}
	}
}
