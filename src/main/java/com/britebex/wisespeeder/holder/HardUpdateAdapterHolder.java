/*
 * Keeps one row's check box, its icon, and its name, path and update texts.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class HardUpdateAdapterHolder {
    public CheckBox checkBox;
    public ImageView icon;
    public TextView name;
    public TextView path;
    public TextView update;
}
