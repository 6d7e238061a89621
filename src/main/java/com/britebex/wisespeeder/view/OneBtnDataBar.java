/*
 * Compound bar that inflates a layout holding one button and a select-all check box and adds it as
 * its child. Both widgets are exposed so callers can set their text, visibility and listeners.
 */
package com.britebex.wisespeeder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.britebex.wisespeeder.R;

public class OneBtnDataBar extends RelativeLayout {

    Button btn;
    CheckBox chkSelectAll;

    public OneBtnDataBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OneBtnDataBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneBtnDataBar(Context context) {
        super(context);
        init();
    }

    public Button getButton() {
        return this.btn;
    }

    public CheckBox getCheckBox() {
        return this.chkSelectAll;
    }

    public void setCheckBoxVisible(boolean visible) {
        chkSelectAll.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonText(CharSequence text) {
        btn.setText(text);
    }

    @SuppressLint("InflateParams")
    public void init() {
        // Inflating with a null root drops the layout root's own layout_ attributes; addView then
        // gives it this layout's default parameters.
        View v = inflate(getContext(), R.layout.onebtn_dataapp_bar, null);
        addView(v);

        // The ids come from another library's R class and are looked up across this view's
        // descendants.
        btn = (Button) findViewById(com.fensadex.devlib.R.id.barButton1);
        chkSelectAll = (CheckBox) findViewById(com.fensadex.devlib.R.id.chkSelAll);
    }
}
