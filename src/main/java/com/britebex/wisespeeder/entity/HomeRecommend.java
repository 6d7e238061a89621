/*
 * Manages recommended-app banners for the home screen as one shared instance. loadImages first
 * enqueues image downloads for the entries already in the database, then on a background thread
 * asks MobileApi for apps past the stored maxid, saves entries with new image URLs to list and to
 * HomeRecommendDao, and posts a Handler message that enqueues every URL again. Each finished
 * download lands in ImageMemoryCache, which getBitmap reads by list position. The highest id seen
 * is saved in SharedPreferences as maxid for the next request.
 */
package com.britebex.wisespeeder.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.britebex.wisespeeder.api.MobileApi;
import com.britebex.wisespeeder.common.Common;
import com.britebex.wisespeeder.database.dao.HomeRecommendDao;
import com.britebex.wisespeeder.entity.table.RecommendAppCache;
import com.britebex.wisespeeder.service.DownLoadService;
import com.britebex.wisespeeder.utils.ImageLoader;
import com.britebex.wisespeeder.utils.ImageMemoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeRecommend{
	private static final String RECOMMEND_APP_SP = "recommend_app";
	
	/**
	 * Built once by getInstance; later calls return it and ignore the Context they pass.
	 */
	private static HomeRecommend instance;
	private ImageLoader loader;
	private Context mContext;
	private ImageMemoryCache cache;
	private ImageLoader.OnLoadCompleteListener loadCompleteListener;

	private Handler mHandler;
	/**
	 * Positions in this list are the indexes used by getBitmap and getName.
	 */
	private List<RecommendAppCache> list;
	private HomeRecommendDao dao;
	private SharedPreferences mSp = null;
	
	private HomeRecommend(Context context) {
		// Keeps whatever Context the first getInstance call passed.
		init(context);
	}
	
	public static HomeRecommend getInstance(Context context){
		if(instance == null){
			instance = new HomeRecommend(context);
		}
		return instance;
	}
	
	public void init(final Context context){
		mContext = context;
		// Shared by the main thread and the worker thread in loadImages.
		list = Collections.synchronizedList(new ArrayList<RecommendAppCache>());
		mSp = context.getSharedPreferences(RECOMMEND_APP_SP, Context.MODE_PRIVATE);
		dao = new HomeRecommendDao(context);
		cache = new ImageMemoryCache(context);
		loader = ImageLoader.getInstance(context);
		loadCompleteListener = new ImageLoader.OnLoadCompleteListener() {
			@Override
			public void OnComplete(View view, Bitmap bitmap, String url) {
				// Every finished download is stored under its URL, which getBitmap later looks up.
				cache.addBitmapToCache(url, bitmap);
			}
		};
		// Handler() binds to the Looper of the thread that calls init, so this code runs on that
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (context != null) {
					// Enqueues every URL in list, old and new; it is what the worker's
					// sendEmptyMessage triggers.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getUrl() != null) {
							loader.addTask(list.get(i).getUrl(),
									loadCompleteListener);
						}
					}
				}

			}
		};
	}
	
	public int size(){
		if(cache == null) {
			throw new NullPointerException("cache is null, please call method init first");
		}
		return cache.size();
	}
	
	public void loadImages(){
		if(mContext == null || loader == null) {
			throw new NullPointerException("context or loader is null, please call method init first");
		}
		final List<RecommendAppCache> load = dao.queryCaches();
		Log.e("TAG","loadsize=="+(load == null ? 0 : load.size()));
		if (load != null) {
			// Walks backward over the descending-id result, so the oldest entries are enqueued
			// first.
			for (int i = load.size() - 1; i >= 0; i--) {
				Log.e("TAG", load.get(i).getUrl());
				loader.addTask(load.get(i).getUrl(),
						loadCompleteListener);
			}
			// Replaces the in-memory list with the database rows before the worker appends new
			// ones.
			list.clear();
			list.addAll(load);
		}
		final int maxid = mSp.getInt("maxid", 0);
		new Thread() {
			@Override
			public void run() {
				List<RecommendApp> items = MobileApi
						.getApiRecommendAppInfos(mContext, maxid, Common.API_JSON_RECOMMEND_APP_AID);
				// max starts at the stored maxid, so a failed or empty request keeps it.
				int max = maxid;
				String apk = null;
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						// max is the running highest id: for ids 3, 7, 5 and stored maxid 4, max
						// becomes 4, then 7, then stays 7.
						max = Math.max(max, items.get(i).id);
						if (items.get(i).images != null) {
							// Skips apps whose image URL is already in list, so the same banner is
							// neither added nor saved twice.
							if (!isUrlExit(items.get(i).images)) {
								Log.e("TAG", items.get(i).images + "====="
										+items.get(i).name);
								RecommendAppCache rCache = new RecommendAppCache();
								rCache.setUrl(items.get(i).images);
								rCache.setName(items.get(i).name);
								list.add(rCache);
								dao.insert(rCache);
								// Compares with the running max, so apk ends up from the last new
								// item that raised or matched it; in the 3, 7, 5 example that is
								// the app with id 7.
								if (items.get(i).url != null && items.get(i).id == max) {
									apk = items.get(i).url;
								}
							}
						}
					}
					// Sent whenever the request returned a list, even an empty one.
					mHandler.sendEmptyMessage(1);
					// The newest new app's APK is fetched at once; DownLoadService shows its progress
					// on the home screen's download circle.
					if (apk != null) {
						mContext.startService(new Intent(mContext, DownLoadService.class).putExtra("url", apk)
								.putExtra("filePath", Common.recommend_file_path));
					}
				}
				// Written on every run, including when the request returned null.
				SharedPreferences.Editor e = mSp.edit();
				e.putInt("maxid", max);
				e.commit();
			}
		}.start();
	}

	/**
	 * Linear scan of list by URL; rows with a null URL never match.
	 */
	private boolean isUrlExit(String urlstr) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUrl() != null) {
				if (list.get(i).getUrl().equals(urlstr))
					return true;
			}
		}
		return false;
	}
	
	public Bitmap getBitmap(int index){
		if(cache == null) {
			throw new NullPointerException("cache is null, please call method init first");
		}
		Bitmap bitmap = null;
		// Only the upper bound is checked; null is returned when the index is past the end or the
		// bitmap is not cached yet.
		if (index < list.size()) {
			if (list.get(index).getUrl() != null)
				bitmap = cache.getBitmapFromCache(list.get(index).getUrl());
		}
		return bitmap;
	}
	
	public String getName(int index){
		String name = "";
		// An index past the end gives an empty string.
		if (index < list.size()) {
			name = list.get(index).getName();
		}
		return name;
	}
	
	public int getNum(){
		return list == null ? 0 : list.size();
	}
}
