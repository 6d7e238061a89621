/*
 * The row layout is inflated once and the same view is returned on every creation. The checked
 * state and switch listener are kept in fields and pushed onto the switch right away if it exists,
 * and again on each bind. A user toggle reaches only the listener, so the listener has to call
 * setStateChecked for the toggle to survive the next bind.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britebex.wisespeeder.R;

/**
 * 开关设置项: 标题、摘要和一个 WiseSlipSwitch. 开关以本项的 key 为 tag, 让共用的监听者分辨是哪一项.
 * 显示的状态只由 setStateChecked 设定, 本类不保存任何值.
 */
public class WiseCheckBoxPreference extends Preference {

	TextView pref_title, pref_summary;
	WiseSlipSwitch pref_switch;
	View innerView;

	private boolean mChecked;
	WiseSlipSwitch.OnSwitchListener switchListener;

	public WiseCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 视图还没建立时先记下, 在 onBindView 里再设上.
	 */
	public void setStateChecked(boolean checked) {
		mChecked = checked;
		if (pref_switch != null)
			pref_switch.updateSwitchState(mChecked);
	}

	public void setOnSwitchListener(WiseSlipSwitch.OnSwitchListener l) {
		switchListener = l;
		if (pref_switch != null)
			pref_switch.setOnSwitchListener(l);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Reusing innerView keeps the widget fields pointing at the views that are actually shown.
		if (innerView == null) {
			innerView = LayoutInflater.from(getContext()).inflate(R.layout.prefrence_checkbox_item, parent, false);
			pref_title = (TextView) innerView.findViewById(R.id.pref_title);
			pref_summary = (TextView) innerView.findViewById(R.id.pref_summary);
			pref_switch = (WiseSlipSwitch) innerView.findViewById(R.id.pref_switch);
			// The tag is the key as it was at inflation time and is not updated afterwards.
			pref_switch.setTag(getKey());
		}
		return innerView;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		pref_title.setText(getTitle());
		CharSequence summary = getSummary();
		pref_summary.setText(summary);
		// An empty or missing summary is hidden entirely, so it takes no space.
		pref_summary.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
		pref_switch.updateSwitchState(mChecked);
		pref_switch.setOnSwitchListener(switchListener);
	}
}
