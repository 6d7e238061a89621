/*
 * Installs bundled busybox or iptables binaries into /system/xbin through root commands.
 * doInstallFile picks an architecture from the CPU ABI, the per-tool methods turn it into asset
 * names, and doInstallT copies each asset and moves it into place on a new thread, so the call
 * returns before the install finishes.
 */
package com.britebex.wisespeeder.utils;

import android.os.Build;

import com.fensadex.command.CommandResult;
import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.utils.DirHelper;
import com.fensadex.utils.FileUtils;
import com.britebex.wisespeeder.system.WiseApplication;

public class SystemCompUtil {

    public static final int COMP_BUSYBOX = 0;
    public static final int COMP_IPTABLES = 1;

    /**
     * 安装系统组件
     *
     * @param comp 组件标记，见SystemCompUtil.COMP_*
     */
    public static void doInstallFile(int comp) {
        // A value other than the two COMP constants installs nothing.
        boolean installBusybox = comp == COMP_BUSYBOX;
        boolean installIptables = comp == COMP_IPTABLES;
        // The ABI is lowercased and matched by substring, so an x86_64 ABI also selects x86;
        // anything neither mips nor x86 uses the ARM files.
        String abi = Build.CPU_ABI.toLowerCase();
        int type = 0;
        if (abi.contains("mips")) {
            type = 1;
        } else if (abi.contains("x86")) {
            type = 2;
        }
        if (installBusybox) {
            doInstallBusyboxT(type);
        }
        if (installIptables) {
            doInstallIptablesT(type);
        }
    }

    private static void doInstallBusyboxT(int type) {
        String fileName = "busybox_arm";
        // ARM and x86 get an "_l" asset variant from SDK 20 on, e.g. "busybox_arm_l"; the MIPS
        // case always uses the plain name.
        if (Build.VERSION.SDK_INT >= 20) {
            fileName += "_l";
        }
        switch (type) {
            case 1:
                fileName = "busybox_mips";
                break;
            case 2:
                fileName = "busybox_x86";
                if (Build.VERSION.SDK_INT >= 20) {
                    fileName += "_l";
                }
                break;
        }
        doInstallT(fileName);
    }

    private static void doInstallIptablesT(int type) {
        String fileName = "iptables_arm";
        String fileName6 = "ip6tables_arm";
        switch (type) {
            case 1:
                fileName = "iptables_mips";
                fileName6 = "ip6tables_mips";
                break;
            case 2:
                fileName = "iptables_x86";
                fileName6 = "ip6tables_x86";
                break;
        }
        // Both the IPv4 and IPv6 tools are installed for the chosen architecture.
        doInstallT(fileName, fileName6);
    }

    private static void doInstallT(final String... fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommandResult ret;
                // Because the loop sits inside the try, an exception on one file skips all later
                // files.
                try {
                    for (String name : fileName) {
                        // The installed name is the asset name up to its first underscore:
                        // "busybox_x86_l" becomes "busybox" and "ip6tables_arm" becomes
                        // "ip6tables".
                        String realFileName = name.substring(0, name.indexOf("_"));
                        // Any stale copy in the staging directory is removed before the asset is
                        // copied there.
                        FileUtils.deleteFile(DirHelper.BUSYBOX_DIR + name);
                        FileUtils.copyAssetFile(WiseApplication.getApplication(), name, DirHelper.BUSYBOX_DIR, null);
                        RootUtils.runCommand("rm /system/xbin/" + realFileName, true);
                        // The binary is written into /system/xbin through a root shell and made
                        // executable only when that command reported no error output.
                        ret = RootUtils.runCommand(String.format("cat %s%s > /system/xbin/%s", DirHelper.BUSYBOX_DIR, name, realFileName), true);
                        if (ret.error.equals("")) {
                            RootUtils.runCommand("chmod 755 /system/xbin/" + realFileName, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
