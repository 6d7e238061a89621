/*
 * Loads installed apps in the background and sets each entry's isRunning flag. It then drops every
 * app whose package name appears in MemorySpecialList's exclude list. Finally it orders the
 * remaining apps so running ones come first, and the comparator depends on the flag set earlier in
 * the same pass.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.common.MemIgnoreInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddWhiteListLoader extends BaseLoader<DataappInfo> {

    public AddWhiteListLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public List<DataappInfo> loadInBackground() {
        // Stays null, and is returned as null, when there is no context or when ApkUtils returns
        // no list.
        List<DataappInfo> list = null;
        if (getContext() != null) {
            list = ApkUtils.getInstalledApps(getContext(), true);
            if (list != null) {
                // Matches are collected here and removed after the loop, because removing from
                // list inside its for-each loop would throw ConcurrentModificationException.
                List<DataappInfo> removeList = new ArrayList<>();
                for (DataappInfo da : list) {
                    da.isRunning = ApkUtils.isAppRunning(getContext(), da.info.packageName);
                    for (MemIgnoreInfo ii : MemorySpecialList.getExcludeList()) {
                        if (ii.namespace.equals(da.info.packageName)) {
                            removeList.add(da);
                            break;
                        }
                    }
                }
                list.removeAll(removeList);
                // Collections.sort is stable, so apps keep their earlier relative order within the
                // running group and within the not-running group.
                Collections.sort(list, new Comparator<DataappInfo>() {
                    @Override
                    public int compare(DataappInfo lhs, DataappInfo rhs) {
                        return lhs.isRunning == rhs.isRunning ? 0 :
                                lhs.isRunning ? -1 : 1;
                    }
                });
            }
        }
        return list;
    }
}
