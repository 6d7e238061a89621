package com.fensadex.devlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensadex.devlib.R;

/**
 * Busy bar shown while a list loads or works: a spinner, what is being done (setAppName) and how
 * far it is (setProgress, free text such as "3 / 10").
 */
public class DataProgressBar extends LinearLayout {

	private TextView appNameText;
	private TextView progressText;

	public DataProgressBar(Context context) {
		super(context);
		init();
	}

	public DataProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.data_bar_bg);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		LayoutInflater.from(getContext()).inflate(R.layout.data_progress_bar, this);
		appNameText = (TextView) findViewById(R.id.dataProgressAppName);
		progressText = (TextView) findViewById(R.id.dataProgressValue);
	}

	public void setAppName(String appName) {
		appNameText.setText(appName);
	}

	public void setProgress(String progress) {
		progressText.setText(progress);
	}
}
