/*
 * Holds the icon, name text, enabled check box and lock image of one list row, so the row's views
 * are looked up only once.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 开机自启adapter holder
 */
public class AutobootAdapterHolder {
    public ImageView icon;
    public TextView name;
    public CheckBox chkEnabled;
    public ImageView lockImg;
}
