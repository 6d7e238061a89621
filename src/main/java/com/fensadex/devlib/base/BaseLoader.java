/*
 * An AsyncTaskLoader that keeps no cached list: onStartLoading calls forceLoad, so every start
 * reruns loadInBackground.
 */
package com.fensadex.devlib.base;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

/**
 * 后台加载列表: 每次 startLoading 都重新加载一次
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {

	public BaseLoader(Context context) {
		super(context);
	}

	@Override
	public abstract List<T> loadInBackground();

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
