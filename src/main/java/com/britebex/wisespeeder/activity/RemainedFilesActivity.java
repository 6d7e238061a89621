/*
 * Lists leftover folders found by RemainedFilesUtils.getRemainedFiles and deletes the checked
 * ones. reload refills files, clears the ListView's checks and toggles the empty text. onClick,
 * the delete button's handler, maps checked positions back to files, deletes them and reloads.
 */
package com.britebex.wisespeeder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensadex.tools.root.utils.RemainedFilesUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.holder.RemainedAdapterHolder;
import com.britebex.wisespeeder.utils.FileUtils;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 卸载残留文件: 列出已卸载应用留在SD卡上的文件夹, 删除用户选中的
 */
public class RemainedFilesActivity extends Activity implements View.OnClickListener {
	private ListView lvRemained;
	private TextView tvNone;
	/**
	 * The ArrayAdapter wraps this same list object, so the list must be changed in place and never
	 * reassigned.
	 */
	private List<File> files = new ArrayList<File>();
	private ArrayAdapter<File> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_remained_files);
		lvRemained = (ListView) findViewById(R.id.lvRemained);
		tvNone = (TextView) findViewById(R.id.remained_none_text);
		Button btnDelete = (Button) findViewById(R.id.remained_delete_btn);
		adapter = new ArrayAdapter<File>(this, R.layout.remained_item, files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.remained_item, parent, false);
					RemainedAdapterHolder holder = new RemainedAdapterHolder();
					holder.tvName = (TextView) convertView.findViewById(R.id.remained_item_name);
					holder.tvPath = (TextView) convertView.findViewById(R.id.remained_item_path);
					holder.tvSize = (TextView) convertView.findViewById(R.id.remained_item_size);
					convertView.setTag(holder);
				}
				RemainedAdapterHolder holder = (RemainedAdapterHolder) convertView.getTag();
				File file = getItem(position);
				holder.tvName.setText(file.getName());
				holder.tvPath.setText(file.getPath());
				// The folder size is computed on the UI thread each time a row is bound. Element 0
				// of getFolderSize's array is the value that gets formatted.
				holder.tvSize.setText(FileUtils.getFileSize(FileUtils.getFolderSize(file)[0]));
				return convertView;
			}
		};
		lvRemained.setAdapter(adapter);
		btnDelete.setOnClickListener(this);
		reload();
	}

	private void reload() {
		files.clear();
		files.addAll(RemainedFilesUtils.getRemainedFiles(this));
		// Checks are cleared along with the data, so old checked positions do not mark different
		// folders at the same index.
		lvRemained.clearChoices();
		adapter.notifyDataSetChanged();
		tvNone.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The loop walks the indexes of files rather than the sparse array, so only current rows
		// count, and indexes without an entry read false.
		SparseBooleanArray checked = lvRemained.getCheckedItemPositions();
		List<File> picked = new ArrayList<File>();
		for (int i = 0; i < files.size(); i++) {
			if (checked.get(i)) {
				picked.add(files.get(i));
			}
		}
		if (picked.isEmpty()) {
			ToastHelper.showToastShort(getString(R.string.remained_none_select));
			return;
		}
		// Deletion runs synchronously before the toast. The toast reports how many folders were
		// picked, not how many deletions succeeded.
		RemainedFilesUtils.deleteRemainedFiles(picked);
		ToastHelper.showToastShort(getString(R.string.remained_deleted, picked.size()));
		reload();
	}
}
