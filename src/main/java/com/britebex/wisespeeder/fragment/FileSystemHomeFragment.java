/*
 * Shows the file manager's home screen: a grid of file categories, external storage usage, a
 * button that opens the full file browser, and a back button. initComponents binds the views and
 * builds the grid from FileTypeUtil's category list. It also starts a background thread that fills
 * in each category's size; when that finishes, hFileHandler refreshes the grid on the UI thread.
 * initLogic fills the storage text and bar. Tapping a category opens FileTypeActivity with that
 * FileType under the "fileType" extra.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.FileSystemActivity;
import com.britebex.wisespeeder.activity.FileTypeActivity;
import com.britebex.wisespeeder.adapter.FileSystemGridAdapter;
import com.britebex.wisespeeder.entity.FileType;
import com.britebex.wisespeeder.utils.FileTypeUtil;
import com.britebex.wisespeeder.utils.FileUtils;
import com.britebex.wisespeeder.utils.StorageUtil;

import java.util.List;

/**
 * FileSystemHomeFragment
 */
public class FileSystemHomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 文件类型Grid
     */
    GridView gridView;
    /**
     * 查看手机文件Button
     */
    Button phoneBtn;
    /**
     * 手机存储使用情况progress
     */
    ProgressBar storageUsedProgress;
    /**
     * 手机存储使用情况Text
     */
    TextView storageUsedText;
    /**
     * 底部取消Button
     */
    Button backBtn;

    /**
     * 文件类型数据
     */
    List<FileType> fileTypes;
    /**
     * Holds the same fileTypes list that the size thread fills in, so notifyDataSetChanged is
     * enough to show the new sizes.
     */
    FileSystemGridAdapter adapter;

    @Override
    public int getBarTitle() {return R.string.func_filesystem;}

    @Override
    public int getBarTitleWithPath() {return R.string.func_filesystem_with_path;}

    @Override
    public String getCustomTitle() {return null;}

    @Override
    public void initComponents() {
        gridView = (GridView) innerView.findViewById(R.id.file_system_gridview);
        phoneBtn = (Button) innerView.findViewById(R.id.file_system_btn);
        storageUsedProgress = (ProgressBar)innerView.findViewById(R.id.file_system_storage_used_progess);
        storageUsedText = (TextView)innerView.findViewById(R.id.file_system_storage_used_text);
        backBtn = (Button) innerView.findViewById(R.id.file_system_back);


        fileTypes = FileTypeUtil.getFileTypes();
        adapter = new FileSystemGridAdapter(getActivity(),fileTypes);
        gridView.setAdapter(adapter);


        loadFileTypeSize();
    }
    @Override
    public void initEvents() {
        phoneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

    }
    @Override
    public void initLogic() {
        long totalStorage = StorageUtil.getTotalExternalMemorySize();
        long usedStorage = totalStorage - StorageUtil.getAvailableExternalMemorySize();
        storageUsedText.setText("已用" + FileUtils.formatFileSize(usedStorage) + "/总共"
                + FileUtils.formatFileSize(totalStorage));
        // Integer percentage, truncated. Example: 30 GB used of 64 GB gives 3000 / 64 = 46. A
        // total of 0 throws ArithmeticException from the long division.
        int percent = (int) ((100L * usedStorage) / totalStorage);
        storageUsedProgress.setProgress(percent);
    }

    /**
     * 获得布局文件ID
     */
    @Override
    public int getFragmentLayoutResId() {return R.layout.layout_filesystem_home;}

    @Override
    public String getMainActivityName() {return null;}

    @Override
    public void initMenu(Menu menu) {}

    @Override
    public void onGetNewArguments(Bundle arguments) {}

    @Override
    public Bundle getFragmentState() {return null;}

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //查看手机文件
            case R.id.file_system_btn:
                startActivity(new Intent(getActivity(), FileSystemActivity.class));
                break;
            case R.id.file_system_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * 计算文件类型大小
     */
    private void loadFileTypeSize() {
        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread and updates the fileTypes entries in place. The grid is
                // only told to redraw from the handler on the UI thread, and message 1 signals
                // completion.
                FileTypeUtil.loadFileTypesSize(fileTypes, getActivity());
                hFileHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * hFileHandler
     */
    private Handler hFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (getActivity() != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),FileTypeActivity.class);
        // FileTypeFragment reads this extra back with getSerializableExtra under the same key.
        intent.putExtra("fileType",(FileType)adapter.getItem(position));
        startActivity(intent);
    }
}
