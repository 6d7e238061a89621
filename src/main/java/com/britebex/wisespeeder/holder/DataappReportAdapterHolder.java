/*
 * Keeps one report row's icon, name text and state text.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class DataappReportAdapterHolder {
    public ImageView icon;
    public TextView name;
    public TextView state;
}
