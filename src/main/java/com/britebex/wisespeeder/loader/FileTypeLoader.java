/*
 * Loads the files of the category held in fc through FileTypeUtil in the background.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.utils.common.FileSystemFileInfo;
import com.britebex.wisespeeder.utils.FileTypeUtil;

import java.util.List;

public class FileTypeLoader extends BaseLoader<FileSystemFileInfo> {

    /**
     * Must be set before loading; while it is null, or when there is no context, the loader
     * returns null.
     */
    public FileTypeUtil.FileCategory fc;

    public FileTypeLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public List<FileSystemFileInfo> loadInBackground() {
        List<FileSystemFileInfo> list = null;
        if (getContext() != null) {
            if (fc != null) {
                list = FileTypeUtil.getFilesByFileCategory(fc, getContext());
            }
        }
        return list;
    }
}
