/*
 * Keeps one row's icon, operation image and name text.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class PoolHolder {
    public ImageView imgIcon;
    public ImageView imgOperation;
    public TextView tvName;
}
