/*
 * Keeps one row's selection check box with its name and description texts.
 */
package com.britebex.wisespeeder.holder;

import android.widget.CheckBox;
import android.widget.TextView;

public class HtcRomAdapterHolder {
    public CheckBox chkSelect;
    public TextView itemName;
    public TextView itemDesc;
}
