/*
 * Keeps one exclusion-list row's namespace text, lock image and check box for reuse.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 内存清理排除列表adapter holder
 *
 */
public class MemIgnoreAdapterHolder {
    public TextView tvNamespace;
    public ImageView imgLocked;
    public CheckBox chkChecked;
}
