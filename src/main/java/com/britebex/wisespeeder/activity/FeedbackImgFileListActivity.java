/*
 * Picks feedback images from external storage and adds them to the shared static
 * FeedbackActivity.hashFile. A background thread walks the storage tree with collect, sorts the
 * files in findImages, and posts the result to the UI thread, which fills images and refreshes the
 * grid. Taps toggle paths in selected and stop adding once hashFile plus selected reaches
 * MAX_IMAGES. The OK button appends selected to hashFile and finishes; leaving any other way drops
 * the choices.
 */
package com.britebex.wisespeeder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltalio.feedback.utils.ImageUtil;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.WiseBaseAdapter;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 相册: 列出储存卡上的图片 (新的在前), 勾选后按"确定"加入 FeedbackActivity.hashFile.
 * 已附上的和新勾选的合计最多5张; 已附上的图片显示为勾选, 不能再加一次.
 */
public class FeedbackImgFileListActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final int MAX_IMAGES = 5;
	/** 搜索目录的层数上限 */
	private static final int MAX_DEPTH = 6;

	private GridView gridView;
	private TextView emptyText;
	private ProgressBar progressBar;
	private Button okBtn;

	private final List<String> images = new ArrayList<String>();
	/**
	 * Holds paths tapped during this visit that are not yet in hashFile; only the OK button moves
	 * them there.
	 */
	private final List<String> selected = new ArrayList<String>();
	private ImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_img_file_list);
		setTitle(R.string.feedback_pick_images);
		gridView = (GridView) findViewById(R.id.img_grid);
		emptyText = (TextView) findViewById(R.id.img_empty);
		progressBar = (ProgressBar) findViewById(R.id.img_progress);
		okBtn = (Button) findViewById(R.id.img_ok);
		adapter = new ImgAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onItemClick never selects a path that is already in hashFile, so this adds only
				// new paths.
				FeedbackActivity.hashFile.addAll(selected);
				finish();
			}
		});
		// This runs before the storage check so the button reads "(0)" from the start.
		updateOkText();

		// Without mounted storage the activity closes right after the toast, and the return keeps
		// the scan thread from starting.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastHelper.showToastLong("没有储存卡");
			finish();
			return;
		}
		final File root = Environment.getExternalStorageDirectory();
		// The recursive walk and the lastModified calls touch the file system, so they run on a
		// plain thread. images, which the adapter reads, is changed only inside runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				final List<String> found = findImages(root);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images.clear();
						images.addAll(found);
						progressBar.setVisibility(View.GONE);
						emptyText.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/** dir 下 (不含隐藏文件和目录) 所有图片的路径, 按修改时间新的在前. */
	public static List<String> findImages(File dir) {
		List<File> files = new ArrayList<File>();
		collect(dir, files, 0);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newer files come first because the difference is b minus a. For example, a
				// modified at 1000 and b at 3000 gives d = 2000 > 0, so the comparator returns 1
				// and a sorts after b. Mapping d to -1, 0 or 1 avoids casting the long to int,
				// which would lose the sign for gaps above 2^31 ms. Equal times fall back to path
				// order.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : a.getPath().compareTo(b.getPath());
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File f : files) {
			paths.add(f.getPath());
		}
		return paths;
	}

	private static void collect(File dir, List<File> out, int depth) {
		// listFiles returns null for a path that is not a directory or on an I/O error, and such
		// directories are skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Files and directories whose names start with a dot are both skipped, so hidden
			// folders are never entered.
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				// collect runs with depth 0 to 6, so files up to seven levels below the root are
				// found. Directories at the seventh level are not opened.
				if (depth < MAX_DEPTH) {
					collect(f, out, depth + 1);
				}
			} else if (isImage(f.getName())) {
				out.add(f);
			}
		}
	}

	public static boolean isImage(String name) {
		// Locale.US keeps lowercasing fixed, so "PHOTO.GIF" becomes "photo.gif" even under a
		// Turkish locale, where "I" would otherwise become a dotless i.
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
				|| n.endsWith(".gif") || n.endsWith(".bmp");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		// Already attached images show as checked but ignore taps, so they can be neither added
		// twice nor removed here.
		if (FeedbackActivity.hashFile.contains(path)) {
			return;
		}
		// Deselecting is always allowed, while selecting checks the limit first. For example, with
		// 3 attached and 2 selected, 3 + 2 = 5 >= 5, so the next new tap only shows the toast.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (FeedbackActivity.hashFile.size() + selected.size() >= MAX_IMAGES) {
			ToastHelper.showToastShort("图片不能超过5张");
			return;
		} else {
			selected.add(path);
		}
		updateOkText();
		adapter.notifyDataSetChanged();
	}

	private void updateOkText() {
		okBtn.setText(getString(R.string.feedback_pick_ok) + "(" + selected.size() + ")");
	}

	class ImgAdapter extends WiseBaseAdapter<List<String>> {

		ImgAdapter() {
			super(FeedbackImgFileListActivity.this, images);
		}

		@Override
		public int setLayout() {
			return R.layout.feedback_img_file_item;
		}

		@Override
		public View getView(List<String> images, int position, View convertView, ViewGroup parent) {
			String path = images.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.img_check);
			// A thumbnail is decoded at a requested 100 by 100 on every bind. The check reflects
			// both selected and already attached paths.
			thumb.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(path, 100, 100));
			check.setChecked(selected.contains(path) || FeedbackActivity.hashFile.contains(path));
			return convertView;
		}
	}
}
