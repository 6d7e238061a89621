/*
 * Shows APK files found by a scan, in three expandable groups, and installs or deletes the ones
 * the user ticks. HardUpdateLoader reports each found app through scanCallBack, which adds it to
 * listAll and calls update to re-sort every app into groups by apkStatus. The bottom bar's buttons
 * start installs or deletes on a background thread that reports back through hInstalled messages.
 * isLvEnable is false while a scan, install or delete runs, and clicks and refresh are ignored
 * until it turns true again.
 */
package com.britebex.wisespeeder.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.devlib.component.DataBar;
import com.fensadex.devlib.component.DataProgressBar;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.tools.root.utils.BackupRestoreUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.adapter.HardUpdateExpandAdapter;
import com.britebex.wisespeeder.loader.HardUpdateLoader;
import com.britebex.wisespeeder.utils.FileUtils;
import com.britebex.wisespeeder.utils.ListUtils;
import com.britebex.wisespeeder.utils.callback.ScanApkCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HardUpdateFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Bottom bar with an install button, a clear button and a select-all checkbox; it is hidden
     * whenever progressScanApk is shown.
     */
    DataBar barData;
    HardUpdateExpandAdapter mAdapter;
    DataProgressBar progressScanApk;
    SearchView sv;
    MenuItem itemRefresh;
    
    MenuItem menuRefresh;
    HardUpdateLoader loader;

 // App Scan
    List<DataappInfo> listAll = new ArrayList<DataappInfo>();
    /**
     * Group lists filled only by addItem; update clears and refills them from listAll.
     */
    List<DataappInfo> installList = new ArrayList<DataappInfo>();
    List<DataappInfo> unInstallList = new ArrayList<DataappInfo>();
    List<DataappInfo> upgradeList = new ArrayList<DataappInfo>();

    /**
     * Adapter data, rebuilt by update in a fixed order: index 0 is unInstallList, 1 is
     * upgradeList, 2 is installList.
     */
    List<List<DataappInfo>> data = new ArrayList<List<DataappInfo>>();

    ExpandableListView lvApk = null;
    /**
     * Set false when scanning, installing or deleting begins, and true when it ends; gates child
     * clicks and the refresh menu item.
     */
    boolean isLvEnable;
    /**
     * Sorts one app into a group by apkStatus: 0 or 1 go to upgrade, 2 or 3 to uninstall, 4 to
     * both uninstall and install, 5 to install, and any other value (such as -1) to uninstall.
     */
    private void addItem(DataappInfo item){
    	int apkStatus=item.apkStatus;
    	switch (apkStatus) {
		case 0:
		case 1:
			upgradeList.add(item);
			break;
			
		case 2:
		case 3:
			unInstallList.add(item);
			break;
		// An item with status 4 is added to unInstallList here and then, by falling through, to
		// installList too, so it shows in two groups.
		case 4:
			unInstallList.add(item);
			// falls through
		case 5:
			installList.add(item);
			break;
		default:
			unInstallList.add(item);
			break;
		}
    }
    

    @Override
    public int getBarTitle() {
        return R.string.func_hardupdate;
    }

    @Override
    public int getBarTitleWithPath() {
        return R.string.func_hardupdate_with_path;
    }

    @Override
    public String getCustomTitle() {
        return null;
    }

    /**
     * Receives the loader's progress: onScanStart once, onScaning for each app found, then
     * onScanFinish; each one returns early once the fragment has no activity.
     */
    ScanApkCallBack scanCallBack = new ScanApkCallBack() {

        @Override
        public void onScanStart() {
            if (getActivity() == null) {
                return;
            }

            // Clears results from any earlier scan so that a refresh starts with empty groups.
            listAll.clear();
            update(listAll);
        }

        @Override
        public void onScanFinish() {
            if (getActivity() == null) {
                return;
            }
            setLvEnable(true);
            progressScanApk.setVisibility(View.GONE);
            barData.setVisibility(View.VISIBLE);
            barData.setCheckBoxVisible(true);
            // Expands only the first non-empty group in data order; for example, with no
            // uninstalled apps but two upgrades, group 1 is expanded.
            for (int i = 0; i < data.size(); i++) {
                List<DataappInfo> group = data.get(i);
                if (group != null && group.size() > 0) {
                    lvApk.expandGroup(i);
                    break;
                }
            }
        }

        @Override
        public void onScaning(DataappInfo item) {
            if (item != null ) {
                if (getActivity() == null) {
                    return;
                }
                // The app is added to listAll and then sorted by update, which rebuilds every
                // group from listAll; the addItem call's effect is cleared there.
                listAll.add(item);
                addItem(item);
                update(listAll);
            }
        }
    };
    /**
     * Installs each selected app in turn on a new thread, posting what=1 before each app, what=5
     * after it, and what=2 with the totals at the end.
     */
    private void doInstallAppT(final List<DataappInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                int successNum = 0;
                for (int i = 0; i < infos.size(); i++) {
                    final DataappInfo info = infos.get(i);
                    Message msg = new Message();
                    msg.what = 1;
                    // arg1 is the 1-based position and arg2 the total, so the second of three apps
                    // shows as 2 / 3.
                    msg.arg1 = i + 1;
                    msg.arg2 = infos.size();
                    msg.obj = info.appName;
                    hInstalled.sendMessage(msg);
                    // Status 1 uses the forced install path through BackupRestoreUtils; every
                    // other status goes to ApkUtils.installApp.
                    boolean forceInstall =(info.apkStatus==1);
                    boolean installedResult =forceInstall ?
                    		BackupRestoreUtils.forceInstallApp(getActivity(), info):
                    			ApkUtils.installApp(info);
                    if (installedResult) {
                        successNum++;
                        // Status 5 moves the app into installList on the next update.
                        info.apkStatus = 5;
                    }
                    // The app is unticked whether or not its install succeeded.
                    info.checked = false;

                    hInstalled.sendEmptyMessage(5);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = successNum;
                msg.arg2 = infos.size();
                hInstalled.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Deletes each selected app's file at localPath on a new thread, posting what=3 per file and
     * what=4 with the processed items at the end.
     */
    private void doDeleteFile(final List<DataappInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<DataappInfo> removeList = new ArrayList<DataappInfo>();
                for (int i = 0; i < infos.size(); i++) {
                    DataappInfo info = infos.get(i);

                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = i + 1;
                    msg.arg2 = infos.size();
                    msg.obj = info.appName;
                    hInstalled.sendMessage(msg);
                    File file = new File(info.localPath);
                    FileUtils.deleteFile(file);
                    // Every item is queued for removal from listAll, without checking what
                    // deleteFile returned.
                    removeList.add(info);
                }
                Message msg = new Message();
                msg.what = 4;
                msg.obj = removeList;
                hInstalled.sendMessage(msg);
            }

        }).start();

    }
    /**
     * Runs the install and delete thread messages on the Looper of the thread that constructs the
     * fragment, where the views can be updated. Codes: 1 and 3 show progress, 2 and 4 finish, 5
     * re-sorts the groups.
     */
    final Handler hInstalled = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (getActivity() == null) {
                return;
            }
            String appName;
            int successNum;
            switch (msg.what) {
                case 1:
                    setLvEnable(false);
                    int installProcess = msg.arg1;
                    int installTotal = msg.arg2;
                    String prefix = getString(R.string.installing_updating_app);
                    appName = msg.obj.toString();
                    progressScanApk.setVisibility(View.VISIBLE);
                    barData.setVisibility(View.GONE);
                    progressScanApk.setAppName(prefix + appName);
                    progressScanApk.setProgress(String.format("%d / %d", installProcess,
                            installTotal));
                    break;
                // The toast formats the success count and total minus successes; with 3 apps and 2
                // installed it receives 2 and 1.
                case 2:
                    setLvEnable(true);
                    progressScanApk.setVisibility(View.GONE);
                    barData.setVisibility(View.VISIBLE);
                    successNum = msg.arg1;
                    Toast.makeText(
                            getActivity(),
                            String.format("\u5b89\u88c5\u5b8c\u6bd5,\u6210\u529f%d\u4e2a,\u5931\u8d25%d\u4e2a", successNum,
                                    (msg.arg2 - successNum)), Toast.LENGTH_LONG).show();
                    mAdapter.notifyDataSetChanged();
                    showAppSelectedCount();
                    break;
                case 3:
                    setLvEnable(false);
                    int deleteProcess = msg.arg1;
                    int deleteTotal = msg.arg2;
                    String delPrefix = getString(R.string.deleting_app);
                    appName = msg.obj.toString();
                    progressScanApk.setVisibility(View.VISIBLE);
                    barData.setVisibility(View.GONE);
                    progressScanApk.setAppName(delPrefix + appName);
                    progressScanApk.setProgress(String.format("%d / %d", deleteProcess,
                            deleteTotal));
                    break;
                // Removes the deleted items from listAll, then re-sorts the remaining items into
                // groups.
                case 4:
                    setLvEnable(true);
                    @SuppressWarnings("unchecked")
                    List<DataappInfo> removeList = (List<DataappInfo>) msg.obj;
                    listAll.removeAll(removeList);

                    progressScanApk.setVisibility(View.GONE);
                    barData.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "\u5220\u9664\u5b8c\u6210", Toast.LENGTH_LONG).show();
                    update(listAll);
                    showAppSelectedCount();
                    break;
                // Sent after each install, so an app with status 5 moves into the installed group
                // during the run.
                case 5:
                    update(listAll);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void initComponents() {
        progressScanApk = (DataProgressBar) innerView.findViewById(R.id.progressComp);
        lvApk = (ExpandableListView) innerView.findViewById(R.id.exlvComp);
        // The adapter gets mHandler so that it can report selection changes back through what=1.
        mAdapter = new HardUpdateExpandAdapter(this.getActivity(), mHandler, data);
        lvApk.setAdapter(mAdapter);
        sv = (SearchView) innerView.findViewById(R.id.sv);
        barData = (DataBar) innerView.findViewById(R.id.barData);
        // The loader reports to scanCallBack; scanning starts only when doStartLoading calls
        // startLoading.
        loader = new HardUpdateLoader(getActivity(), scanCallBack);

        barData.getButton1().setTextColor(getResources().getColor(R.color.lightgray));
        barData.getButton2().setTextColor(getResources().getColor(R.color.lightgray));
        barData.getCheckBox().setButtonDrawable(R.drawable.sysapp_checkbox_selector);
        barData.setButton1Text(getResources().getText(R.string.install));
        barData.setButton2Text(getResources().getText(R.string.clear));
        // Both bar buttons stay disabled until showAppSelectedCount finds at least one ticked app.
        setBarButtonEnable(false);
    }
    @Override
    public void initEvents() {
        lvApk.setOnChildClickListener(this);

        barData.getButton1().setOnClickListener(this);
        barData.getButton2().setOnClickListener(this);
        barData.getCheckBox().setOnClickListener(this);
        sv.setOnQueryTextListener(this);
    }

    @Override
    public void initLogic() {
        // Replaces the list handed to the adapter; the adapter gets it on the first update call,
        // through setNewList.
        data = new ArrayList<List<DataappInfo>>();
        doStartLoading();
    }

    /**
     * Switches the UI to scanning mode, with the progress bar shown and the bar and list input
     * disabled, then starts the loader; onScanFinish reverses these steps.
     */
    private void doStartLoading() {
        setBarButtonEnable(false);
        
        progressScanApk.setAppName(getString(R.string.proc_scaning_apk));
        progressScanApk.setVisibility(View.VISIBLE);
        setLvEnable(false);
        barData.setVisibility(View.GONE);
        barData.setCheckBoxVisible(false);
        loader.startLoading();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.layout_hardupdate;
    }

    @Override
    public String getMainActivityName() {
        return MainActivity.class.getName();
    }

    @Override
    public void initMenu(Menu menu) {
        // Item id 7 is the one onOptionsItemSelected checks; order 99 places it after items with
        // lower order values.
        itemRefresh = menu.add(0, 7, 99, R.string.refresh);
        itemRefresh.setIcon(R.drawable.ic_menu_refresh);
        itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 7:
            // A refresh asked for while work is running is ignored rather than queued.
            if (isLvEnable) {
                doStartLoading();
            }
            break;
        }
        return true;
    }
    @Override
    public void onGetNewArguments(Bundle bn) {

    }

    @Override
    public android.os.Bundle getFragmentState() {
        return null;
    }
    /**
     * Greys out both buttons when nothing is ticked; otherwise it shows the install button in
     * white and clear in red. It then syncs the select-all checkbox, and any exception is ignored.
     */
    private void showAppSelectedCount() {
        try {
            int count = getAppSelectedCount();
            if (count == 0) {
                barData.getButton1().setTextColor(getResources().getColor(R.color.lightgray));
                barData.getButton2().setTextColor(getResources().getColor(R.color.lightgray));
            } else {
                barData.getButton1().setTextColor(getResources().getColor(R.color.white));
                barData.getButton2().setTextColor(getResources().getColor(R.color.red));
            }
            setBarButtonEnable((count != 0));
            // The checkbox is ticked only when every app is ticked; with 4 apps and 3 ticked it is
            // cleared. With an empty listAll the count of 0 equals the size, so it is ticked.
            barData.getCheckBox().setChecked((count != listAll.size() ? false : true));
        } catch (Exception e) {
        }
    }

    private int getAppSelectedCount() {

        return ListUtils.getListViewSelectedCount(listAll);
    }

    /**
     * Handles what=1, a change in selection from the adapter, ListUtils or onChildClick, by
     * refreshing the bar; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
            case 1:
                showAppSelectedCount();
                break;
            }
        }
    };

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (isLvEnable) {
            DataappInfo dataappInfo = (DataappInfo) mAdapter.getChild(groupPosition, childPosition);
            // Apps with status -1 cannot be ticked or unticked here.
            if (dataappInfo.apkStatus != -1) {
                dataappInfo.checked = !dataappInfo.checked;
                mAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(1);
            }
        }
        // Returns false, so the click is not reported as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.barButton1) {
            // Both buttons act on the ticked entries of listAll, not only on the entries shown
            // through the current search filter.
            doInstallAppT(ListUtils.getListViewSelectedInfo(listAll));
        } else if (v.getId() == R.id.barButton2) {
            doDeleteFile(ListUtils.getListViewSelectedInfo(listAll));
        } else if (v.getId() == R.id.chkSelAll) {
            boolean selected = barData.getCheckBox().isChecked();
            // Applies the checkbox's new state to every app in listAll.
            ListUtils.setListViewItemSelectedStatus(listAll, mAdapter, mHandler, selected);
        }
    }
    private void setBarButtonEnable(boolean enable) {
        barData.getButton1().setEnabled(enable);
        barData.getButton2().setEnabled(enable);
    }
    /**
     * Rebuilds the three groups from nowList and hands them to the adapter in the fixed order
     * unInstallList, upgradeList, installList.
     */
    private void update(List<DataappInfo> nowList) {
        installList.clear();
        unInstallList.clear();
    	upgradeList.clear();
        unInstallList.clear();
    	data.clear();
    	for(DataappInfo info:nowList){
    		addItem(info);
    	}
    	data.add(unInstallList);
    	data.add(upgradeList);
    	data.add(installList);
        mAdapter.setNewList(data);
    	
    }

    public void setLvEnable(boolean isLvEnable) {
        this.isLvEnable = isLvEnable;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        if (mAdapter != null) {
            // Passes the query to the adapter's filter; the query is not applied to listAll.
            mAdapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
