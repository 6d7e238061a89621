/*
 * Keeps one file row's icon and its name, size and date texts.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class FileSystemHolder {
    public ImageView imgIcon;
    public TextView tvFilename;
    public TextView tvFileSize;
    public TextView tvFileDate;
}
