/*
 * Keeps one app row's icon, name text and path text for reuse.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 系统软件卸载adapter holder
 *
 */
public class SysappAdapterHolder {
    public ImageView icon;
    public TextView name;
    public TextView path;
}
