/*
 * Keeps one row's name, path and size texts.
 */
package com.britebex.wisespeeder.holder;

import android.widget.TextView;

/**
 * adapter 剩余文件
 */
public class RemainedAdapterHolder {
    public TextView tvName;
    public TextView tvPath;
    public TextView tvSize;
}
