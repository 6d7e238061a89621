/*
 * Keeps the name, action and status texts and the status image of one child row in a component
 * list.
 */
package com.britebex.wisespeeder.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 子级组件Adapter的Holder类
 *
 */
public class CompAdapterHolder {
    public TextView itemReceiverName;
    public TextView itemReceiverAction;
    public TextView itemReceiverStatus;
    public ImageView itemReceiverStatusImg;
}
