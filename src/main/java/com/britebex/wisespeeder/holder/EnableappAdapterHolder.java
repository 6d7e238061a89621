/*
 * Keeps one app row's icon plus its name, path and enabled-state texts.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class EnableappAdapterHolder {

    public ImageView icon;
    public TextView name;
    public TextView path;
    public TextView tvEnabled;

}
