/*
 * Keeps one package row's icon, its name text and the text that shows its count value.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 包级组件adapter的holder类
 *
 */
public class CompPackageAdapterHolder {
    public ImageView itemIcon;
    public TextView itemName;
    public TextView tvReceiverCountValue;
}
