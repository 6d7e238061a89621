/*
 * Base list adapter over any List subtype. Count and item come straight from the list, and the
 * item id is the position. getView inflates setLayout() only when no recycled row is passed in,
 * then hands the now non-null row and the list to the subclass's getView(t, ...), so subclasses
 * only bind data.
 */
package com.britebex.wisespeeder.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器: 子类给出 setLayout() 的布局, getView 收到的 convertView 已经载入
 */
public abstract class WiseBaseAdapter<T extends List<?>> extends BaseAdapter {
	protected Activity activity;
	protected T t;

	public WiseBaseAdapter(Activity activity, T t) {
		this.activity = activity;
		this.t = t;
	}

	public abstract int setLayout();

	public abstract View getView(T t, int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return t.size();
	}

	@Override
	public Object getItem(int position) {
		return t.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with parent but attachToRoot false applies the layout's params without
			// adding the row, which the list does itself.
			convertView = LayoutInflater.from(activity).inflate(setLayout(), parent, false);
		}
		return getView(t, position, convertView, parent);
	}
}
