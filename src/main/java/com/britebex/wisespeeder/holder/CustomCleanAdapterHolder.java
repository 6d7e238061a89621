/*
 * Keeps one row's title and namespace texts plus its selection check box for reuse.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 用户定义清理对象 adapter holder
 *
 */
public class CustomCleanAdapterHolder {
    public TextView itemTitle;
    public TextView itemNamespace;
    public CheckBox chkSelect;
}
