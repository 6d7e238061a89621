/*
 * Lists the files of one category picked on the home screen. onCreate reads the FileType from the
 * hosting activity's intent. initComponents wires fileInfos to the list adapter and points a
 * FileTypeLoader at the category, initEvents registers this fragment as the loader's listener, and
 * initLogic shows the progress bar and starts loading. onLoadComplete then refills fileInfos and
 * hides the bar. A tap opens a file; a long press offers open, cut, copy, delete and properties,
 * with cut and copy handed to FileSystemActivity and delete reported back through hFileHandler.
 */
package com.britebex.wisespeeder.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.devlib.component.DataProgressBar;
import com.fensadex.utils.UIUtils;
import com.fensadex.utils.common.FileSystemFileInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.FileSystemActivity;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.adapter.FileTypeAdapter;
import com.britebex.wisespeeder.entity.FileType;
import com.britebex.wisespeeder.loader.FileTypeLoader;
import com.britebex.wisespeeder.utils.FileOperateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按文件类型显示的文件Fragment
 */
public class FileTypeFragment extends BaseFragment implements Loader.OnLoadCompleteListener<List<FileSystemFileInfo>>, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * 文件类型信息
     */
    private FileType fileType;
    private DataProgressBar progressData;
    private ListView lvFileType;
    private FileTypeAdapter adapter;
    /**
     * The adapter gets this same list instance, which is refilled in place, and click positions
     * index into it, so it must stay in step with what the list shows.
     */
    private List<FileSystemFileInfo> fileInfos = new ArrayList<>();
    private FileTypeLoader loader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the category already exists while the base class
        // creates the fragment. getBarTitle returns its name as an int, so that name is a string
        // resource id.
        fileType = (FileType)getActivity().getIntent().getSerializableExtra("fileType");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getBarTitle() {return fileType.getName();}

    @Override
    public int getBarTitleWithPath() {return fileType.getName();}

    @Override
    public String getCustomTitle() {return null;}

    @Override
    public void initComponents() {
        lvFileType = (ListView) innerView.findViewById(R.id.lvFileType);
        progressData = (DataProgressBar) innerView.findViewById(R.id.progressData);
        adapter = new FileTypeAdapter(getActivity(), fileInfos);
        lvFileType.setAdapter(adapter);

        loader = new FileTypeLoader(getActivity());
        // The category has to be set before startLoading so the loader knows which files to
        // collect.
        loader.fc = fileType.getFileCategory();
    }
    @Override
    public void initEvents() {
        // Must be registered before doStartLoad calls startLoading, or the loader's result would
        // not reach onLoadComplete.
        loader.registerListener(0, this);
        lvFileType.setOnItemLongClickListener(this);
        lvFileType.setOnItemClickListener(this);
    }

    @Override
    public void initLogic() {
        doStartLoad();

    }

    /**
     * 开始加载
     */
    private void doStartLoad() {
        progressData.setAppName(getString(R.string.loading));
        progressData.setProgress("");
        progressData.setVisibility(View.VISIBLE);
        loader.startLoading();
    }

    @Override
    public void onLoadComplete(Loader<List<FileSystemFileInfo>> listLoader, List<FileSystemFileInfo> data) {
        // Replaces the list contents, and null data leaves the list empty. The list is updated
        // even when detached, but the adapter and progress bar are only touched while an activity
        // is attached.
        fileInfos.clear();
        if (data != null) {
            fileInfos.addAll(data);
        }
        if (getActivity() != null) {
            adapter.setNewList(fileInfos);
            progressData.setVisibility(View.GONE);
        }
    }

    /**
     * 剪切
     */
    private void doPrepareCutFile(FileSystemFileInfo item) {
        doPrepareFile(item, FileOperateUtils.OPERATION_CUT);
    }

    /**
     * 复制
     */
    private void doPrepareCopyFile(FileSystemFileInfo item) {
        doPrepareFile(item, FileOperateUtils.OPERATION_COPY);
    }

    /**
     * 打开文件管理界面执行剪切或复制
     */
    private void doPrepareFile(FileSystemFileInfo item, int operation) {
        // FileSystemActivity receives the chosen operation code under "operation" and the file
        // under "fileInfo".
        Intent intent = new Intent(getActivity(), FileSystemActivity.class);
        intent.putExtra("operation", operation);
        intent.putExtra("fileInfo", item);
        startActivity(intent);
    }

    /**
     * hFileHandler
     */
    private Handler hFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                // 10: 文件已删除
                if (msg.what == FileOperateUtils.MSG_FILE_DELETED) {
                    // msg.obj has to be the FileSystemFileInfo that was deleted. The handler was
                    // created on the UI thread, so the adapter change happens there.
                    adapter.deleteItem((FileSystemFileInfo) msg.obj);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Final so the dialog's click listener can still use it after this method returns.
        final FileSystemFileInfo item = fileInfos.get(position);
        int menu_id = R.array.array_file_system_item_filetype;

        final Dialog dialog;
        dialog = new Dialog(getActivity(),R.style.Dialog_Theme_Transparent);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.file_system_dialog_layout,null);
        ListView dialogList = (ListView)dialogView.findViewById(R.id.dialog_lv);
        // A local string adapter for the menu, separate from the adapter field that backs the file
        // list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),R.layout.file_system_dialog_item,R.id.file_system_lvItem_text,getResources().getStringArray(menu_id));
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the order of entries in array_file_system_item_filetype, so
                // reordering that array changes which action each row runs.
                switch (position) {
                    case 0://打开
                        FileOperateUtils.doOpen(getActivity(), item);
                        break;
                    case 1: //剪切
                        doPrepareCutFile(item);
                        break;
                    case 2: //复制
                        doPrepareCopyFile(item);
                        break;
                    case 3: //删除
                        FileOperateUtils.doPrepareDeleteFile(getActivity(), item, hFileHandler);
                        break;
                    case 4: //属性
                        FileOperateUtils.doShowFileInfo(getActivity(), item);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixes the dialog width at 200 dp while the other window attributes keep their values.
        lp.width = UIUtils.dipToPx(200); // 宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
        // Returning true consumes the long press, so the list does not also deliver a normal item
        // click.
        return true;
    }

    /**
     * 得到布局文件ID
     */
    @Override
    public int getFragmentLayoutResId() {return R.layout.layout_filetype;}

    @Override
    public String getMainActivityName() {return MainActivity.class.getName();}

    @Override
    public void initMenu(Menu menu) {}

    @Override
    public void onGetNewArguments(Bundle arguments) {}

    @Override
    public Bundle getFragmentState() {return null;}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileSystemFileInfo item = fileInfos.get(position);
        // Directories are ignored on tap; only files are opened.
        if (!item.isDirectory) {
            FileOperateUtils.doOpen(getActivity(), item);
        }
    }
}
