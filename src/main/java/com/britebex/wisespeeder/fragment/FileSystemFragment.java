/*
 * Browses external storage starting at its root directory. showFolder lists one directory into
 * fileInfos and refreshes the adapter; item clicks descend into folders or open files, and
 * onGetNewArguments steps up a level or finishes the activity at the root. If the intent carries a
 * "fileInfo" extra, a paste bar appears. Its button pastes that file into currentPath using the
 * "operation" extra, which defaults to copy. currentPath, rootPath and pasteInfo are the state
 * these handlers share.
 */
package com.britebex.wisespeeder.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.utils.common.FileSystemFileInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.adapter.FileSystemAdapter;
import com.britebex.wisespeeder.utils.FileOperateUtils;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件浏览: SD卡的文件夹和文件, 点文件夹进入, 返回键回到上一级, 在顶层时退出.
 * 带 "operation" (0 剪切, 1 复制) 和 "fileInfo" 打开时, 可把该文件粘贴到当前文件夹.
 */
public class FileSystemFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView tvPath;
	private ListView lvFileSystem;
	private View layoutPaste;
	private FileSystemAdapter adapter;
	private List<FileSystemFileInfo> fileInfos = new ArrayList<FileSystemFileInfo>();

	private String rootPath;
	/**
	 * The directory now listed. It is null until initLogic runs, and onGetNewArguments treats null
	 * like the root.
	 */
	private String currentPath;
	/**
	 * 待粘贴的文件, 没有时为 null
	 */
	private FileSystemFileInfo pasteInfo;
	/**
	 * Taken from the intent, falling back to FileOperateUtils.OPERATION_COPY when the extra is
	 * absent.
	 */
	private int operation;

	@Override
	public int getBarTitle() {return R.string.func_filesystem;}

	@Override
	public int getBarTitleWithPath() {return R.string.func_filesystem_with_path;}

	@Override
	public String getCustomTitle() {return null;}

	@Override
	public void initComponents() {
		tvPath = (TextView) innerView.findViewById(R.id.filesystem_path);
		lvFileSystem = (ListView) innerView.findViewById(R.id.lvFileSystem);
		lvFileSystem.setEmptyView(innerView.findViewById(R.id.filesystem_empty));
		layoutPaste = innerView.findViewById(R.id.filesystem_paste_layout);
		adapter = new FileSystemAdapter(getActivity(), fileInfos);
		lvFileSystem.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		lvFileSystem.setOnItemClickListener(this);
		innerView.findViewById(R.id.filesystem_paste_btn).setOnClickListener(this);
		innerView.findViewById(R.id.filesystem_paste_cancel).setOnClickListener(this);
	}

	@Override
	public void initLogic() {
		pasteInfo = (FileSystemFileInfo) getActivity().getIntent().getSerializableExtra("fileInfo");
		operation = getActivity().getIntent().getIntExtra("operation", FileOperateUtils.OPERATION_COPY);
		layoutPaste.setVisibility(pasteInfo == null ? View.GONE : View.VISIBLE);
		// The external storage directory is the top level: back navigation finishes here instead
		// of going above it.
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		showFolder(rootPath);
	}

	/**
	 * 列出文件夹: 文件夹在前, 再按名称
	 */
	private void showFolder(String path) {
		currentPath = path;
		tvPath.setText(path);
		fileInfos.clear();
		// listFiles returns null when the path is not a listable directory; the list then stays
		// empty and the empty view shows.
		File[] files = new File(path).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Directories sort before files, and within each kind names compare
					// case-insensitively. For example, folders b and C with files a.txt and B.jpg
					// come out as b, C, a.txt, B.jpg.
					if (lhs.isDirectory() != rhs.isDirectory()) {
						return lhs.isDirectory() ? -1 : 1;
					}
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
			for (File f : files) {
				FileSystemFileInfo info = new FileSystemFileInfo(f.getName(), f.getAbsolutePath());
				info.isDirectory = f.isDirectory();
				if (info.isDirectory) {
					String[] children = f.list();
					// -1 marks a folder that could not be listed, distinct from an empty folder
					// (0).
					info.dirNum = children == null ? -1 : children.length;
				} else {
					// Only files get an icon, chosen from the file name.
					info.icon = FileOperateUtils.getIconRes(f.getName());
				}
				fileInfos.add(info);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getFragmentLayoutResId() {return R.layout.layout_filesystem;}

	@Override
	public String getMainActivityName() {return null;}

	@Override
	public void initMenu(Menu menu) {}

	/**
	 * 返回键: 回到上一级, 已在顶层时关闭
	 */
	@Override
	public void onGetNewArguments(Bundle arguments) {
		// Walking up ends by string equality with rootPath. From rootPath/Music, back shows
		// rootPath, and the next back finishes the activity.
		if (currentPath == null || currentPath.equals(rootPath)) {
			getActivity().finish();
		} else {
			showFolder(new File(currentPath).getParent());
		}
	}

	@Override
	public Bundle getFragmentState() {return null;}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		FileSystemFileInfo item = fileInfos.get(position);
		if (item.isDirectory) {
			showFolder(item.fullPath);
		} else {
			FileOperateUtils.doOpen(getActivity(), item);
		}
	}

	private void hidePaste() {
		pasteInfo = null;
		layoutPaste.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.filesystem_paste_btn:
				// doPaste returns the new path, or null on failure. On failure the paste bar
				// stays, so the user can go to another folder and try again.
				String newPath = FileOperateUtils.doPaste(pasteInfo, currentPath, operation);
				ToastHelper.showToastShort(newPath != null ? R.string.file_paste_success : R.string.file_paste_fail);
				if (newPath != null) {
					// Relisting shows the pasted file; hidePaste then drops pasteInfo so it cannot
					// be pasted a second time.
					showFolder(currentPath);
					hidePaste();
				}
				break;
			case R.id.filesystem_paste_cancel:
				hidePaste();
				break;
		}
	}
}
