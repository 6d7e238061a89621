/*
 * Shows a file's name, path, size, item count and modified time, building the view when onCreate
 * runs. For a plain file it uses the file length and a count of 1. For a directory it first shows
 * 0 for both, then a background thread computes the folder totals and posts them back through the
 * main-looper handler. getBuilder grays each label from its sixth character onward.
 */
package com.britebex.wisespeeder.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.FileUtils;

import java.io.File;

public class FileInfoDialog extends Dialog implements View.OnClickListener{

	private static String TAG = FileInfoDialog.class.getSimpleName();
	
	private Context mContext = null;
	private TextView mFileName = null;
	private TextView mFilePath = null;
	private TextView mFileSize = null;
	private TextView mFileNum = null;
	private TextView mFileModifyTime = null;
	private String mFilePathStr = "";
	private File mFile = null;
	private Handler mHandler = null;
	
	public FileInfoDialog(Context context, String path){
		super(context, R.style.Dialog_Theme);
		this.mContext = context;
		this.mFilePathStr = path;
		if(mHandler == null){
			// Bound to the main looper so results from the background thread update the TextViews
			// on the UI thread.
			mHandler = new Handler(mContext.getMainLooper());
		}
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getDialogContentView());
		setCanceledOnTouchOutside(true);
	}
	
	private View getDialogContentView(){
		mFile = new File(mFilePathStr);
		LayoutInflater inflater = getLayoutInflater();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
       .getMetrics(dm);
        // The dialog width is the screen width less a 40 dp margin, as converted by
        // UIUtils.dipToPx.
        int width = dm.widthPixels - UIUtils.dipToPx(40);
        View view = inflater.inflate(R.layout.file_info_dialog, null);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layout);
		mFileName = (TextView)view.findViewById(R.id.file_name);
		mFilePath = (TextView)view.findViewById(R.id.file_path);
		mFileSize = (TextView)view.findViewById(R.id.file_size);
		mFileNum = (TextView)view.findViewById(R.id.file_num);
		mFileModifyTime = (TextView)view.findViewById(R.id.file_modify_time);
		// Each label resource has a '#' placeholder that is replaced with the value before
		// graying.
		mFileName.setText(getBuilder(5, mContext.getString(R.string.file_info_name).replace("#", mFile.getName())));
		mFilePath.setText(mFilePathStr);
		mFileSize.setText(getBuilder(5, mContext.getString(R.string.file_info_size).replace("#", "0")));
		mFileModifyTime.setText(getBuilder(5, mContext.getString(R.string.file_info_modify_time).replace("#", DateUtil.formatDate(mFile.lastModified()))));
		view.findViewById(R.id.cancel).setOnClickListener(this);
		if(mFile.isDirectory()){
			mFileNum.setText(getBuilder(5, mContext.getString(R.string.file_info_num).replace("#", "0")));
		 	// Removing the runnable first means rebuilding the view never queues two folder scans.
		 	mHandler.removeCallbacks(compFileDirSizeRunnable);
			mHandler.postDelayed(compFileDirSizeRunnable, 30);
		}else{
			mFileNum.setText(getBuilder(5, mContext.getString(R.string.file_info_num).replace("#", "1")));
			mFileSize.setText(getBuilder(5, mContext.getString(R.string.file_info_size).replace("#", FileUtils.getFileSize(mFile.length()))));
		}
		return view;
	}
	
	private Runnable compFileDirSizeRunnable = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// In the result, index 0 is formatted as a byte size and index 1 is shown
						// as the item count.
						final long [] filesize = FileUtils.getFolderSize(mFile);
						// TextViews may only be changed on the UI thread, hence the post back to
						// the main looper.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mFileSize.setText(getBuilder(5, mContext.getString(R.string.file_info_size).replace("#", FileUtils.getFileSize(filesize[0]))));
								mFileNum.setText(getBuilder(5, mContext.getString(R.string.file_info_num).replace("#", String.valueOf(filesize[1]))));
							}
						});
					} catch (Exception e) {
						// On failure the directory keeps showing the initial 0 size and count.
						e.printStackTrace();
					}
				}
			}).start();
		}
	};
	
	private SpannableStringBuilder getBuilder(int start, String str) {
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan graySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_unselect_gray));
		// Text from index start onward turns gray; a string shorter than start makes setSpan throw
		// IndexOutOfBoundsException.
		builder.setSpan(graySpan, start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			cancel();
			break;
		}
	}

}
