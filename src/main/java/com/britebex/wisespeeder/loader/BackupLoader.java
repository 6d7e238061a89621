/*
 * Lists installed apps and fills in each one's display name and icon through ApkUtil. Each app
 * with a backup under GlobalInstance.backupPath is marked by copying that backup's localPath. The
 * list is then sorted with backed-up apps first and by name, ignoring case, within each group.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.tools.root.utils.BackupRestoreUtils;
import com.britebex.wisespeeder.utils.ApkUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupLoader extends BaseLoader<DataappInfo> {

    public BackupLoader(Context ctx) {
        super(ctx);
    }

    /**
     * Entries with a localPath sort before entries without one, and names compare
     * case-insensitively within each group. For example, a backed-up "zeta" precedes "Alpha"
     * without a backup, and "alpha" precedes "Beta" when neither has one.
     */
    Comparator comp = new Comparator<DataappInfo>() {
        @Override
        public int compare(DataappInfo lhs, DataappInfo rhs) {

            return lhs.localPath != null && rhs.localPath == null ? -1 :
                    lhs.localPath == null && rhs.localPath != null ? 1 :
                            lhs.appName.compareToIgnoreCase(rhs.appName);

        }
    };

    @Override
    public List<DataappInfo> loadInBackground() {
        List<DataappInfo> list = null;
        if (getContext() != null) {
            list = ApkUtils.getInstalledApps(getContext(), false);
            // Backed-up apps are matched to installed ones by package name, and the first matching
            // backup's localPath is the one copied.
            List<DataappInfo> backupeds = BackupRestoreUtils.getBackupedApps(getContext(), GlobalInstance.backupPath);

            for (DataappInfo appInfo : list) {
                appInfo.appName = ApkUtil.getAppName(getContext(), appInfo.info);
                appInfo.icon = ApkUtil.getAppIcon(getContext(), appInfo.info);

                for (DataappInfo backupedInfo : backupeds) {
                    if (appInfo.info.packageName.equals(backupedInfo.info.packageName)) {
                        appInfo.localPath = backupedInfo.localPath;
                        break;
                    }
                }
            }
            // Sorting has to follow the loop because the comparator reads appName and localPath,
            // which are only filled in there.
            Collections.sort(list, comp);
        }
        return list;
    }
}
