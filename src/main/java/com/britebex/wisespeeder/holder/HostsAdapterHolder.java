/*
 * Keeps one hosts row's check box, domain and IP texts, and lock image for reuse.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class HostsAdapterHolder {
    public CheckBox chkItemChecked;
    public TextView tvItemDomain;
    public TextView tvItemIP;
    public ImageView imgLocked;
}
