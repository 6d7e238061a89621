/*
 * Keeps one list row's title text and its two state image views.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BusyboxAdapterHolder {
    public TextView tvTitle;
    public ImageView imgState;
    public ImageView imgSpecialState;
}
