/*
 * list is what the view shows and fullList the unfiltered source. Filtering builds a new list from
 * fullList, and an empty key restores fullList itself. setNewList and deleteItem keep both lists
 * in step before notifying the view.
 */
package com.fensadex.devlib.base.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类, getValueText 是过滤时比较的文字
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements Filterable {

	protected Context context;
	protected LayoutInflater inflater;
	protected PackageManager pm;
	protected List<T> list;
	private List<T> fullList;

	public BaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.pm = context.getPackageManager();
		this.list = list;
		// Both start as the same object, so until a filter runs, edits through list also change
		// fullList.
		this.fullList = list;
	}

	public abstract String getValueText(T item);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setNewList(List<T> newList) {
		this.list = newList;
		this.fullList = newList;
		notifyDataSetChanged();
	}

	public void deleteItem(T item) {
		list.remove(item);
		// Without a filter the two fields are one object, so the second removal happens only while
		// a filtered copy is shown.
		if (fullList != list) {
			fullList.remove(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<T> result = new ArrayList<T>();
				// Case-insensitive substring match: key "ma" keeps both "Maps" and "Gmail"; an
				// empty key keeps every item.
				String key = constraint == null ? "" : constraint.toString().toLowerCase();
				for (T item : fullList) {
					if (key.length() == 0 || getValueText(item).toLowerCase().contains(key)) {
						result.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = result;
				results.count = result.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty key puts back fullList itself rather than the copy, restoring the
				// shared-object state deleteItem relies on.
				list = key(constraint).length() == 0 ? fullList : (List<T>) results.values;
				notifyDataSetChanged();
			}

			private String key(CharSequence constraint) {
				return constraint == null ? "" : constraint.toString();
			}
		};
	}
}
