/*
 * Starts an APK scan of the SD card that reports through the given ScanApkCallBack. The list
 * returned here is always empty, so results come only through the callback.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.tools.root.common.DataappInfo;
import com.britebex.wisespeeder.utils.ApkUtil;
import com.britebex.wisespeeder.utils.callback.ScanApkCallBack;

import java.util.ArrayList;
import java.util.List;

public class HardUpdateLoader extends BaseLoader<DataappInfo> {

    /**
     * Kept from the constructor and passed to ApkUtil.scanApkInSdcard on each load.
     */
    ScanApkCallBack callBack;

    public HardUpdateLoader(Context ctx, ScanApkCallBack callBack) {
        super(ctx);
        this.callBack = callBack;
    }

    @Override
    public List<DataappInfo> loadInBackground() {
        List<DataappInfo> list = new ArrayList<>();
        if (getContext() != null) {
            ApkUtil.scanApkInSdcard(getContext(), callBack);
        }
        return list;
    }

}
