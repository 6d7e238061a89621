package com.fensadex.devlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fensadex.devlib.R;

/**
 * Bottom action bar of list screens: an optional select-all box and two buttons. The inner views
 * keep the ids barButton1, barButton2 and chkSelAll, so click handlers can tell them apart by id.
 */
public class DataBar extends LinearLayout {

	private Button button1;
	private Button button2;
	private CheckBox checkBox;

	public DataBar(Context context) {
		super(context);
		init();
	}

	public DataBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.data_bar_bg);
		LayoutInflater.from(getContext()).inflate(R.layout.data_bar, this);
		button1 = (Button) findViewById(R.id.barButton1);
		button2 = (Button) findViewById(R.id.barButton2);
		checkBox = (CheckBox) findViewById(R.id.chkSelAll);
	}

	public Button getButton1() {
		return button1;
	}

	public Button getButton2() {
		return button2;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBoxVisible(boolean visible) {
		checkBox.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setButton1Text(CharSequence text) {
		button1.setText(text);
	}

	public void setButton2Text(CharSequence text) {
		button2.setText(text);
	}
}
