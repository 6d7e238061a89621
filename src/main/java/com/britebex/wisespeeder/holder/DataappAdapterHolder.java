/*
 * Keeps one app row's selection check box, icon, name text and path text for reuse.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用户软件卸载adapter holder
 *
 */
public class DataappAdapterHolder {
    public CheckBox select;
    public ImageView icon;
    public TextView name;
    public TextView path;
}
