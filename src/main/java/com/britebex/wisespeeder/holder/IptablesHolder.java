/*
 * Keeps one firewall row's icon, label and name texts, and its Wi-Fi and 3G check boxes. It also
 * keeps the IptablePackageInfo entry bound to that row.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.tools.root.common.IptablePackageInfo;

public class IptablesHolder {
    public ImageView icon;
    public TextView lable;
    public TextView name;
    public CheckBox chkWifi;
    public CheckBox chk3g;
    public IptablePackageInfo app;
}
