/*
 * Stores recommended-app image entries in the RecommendAppCache table. insert adds an entry only
 * when no row has its URL. queryCaches reads back rows that have a URL, newest id first. The write
 * is synchronized on the DAO instance.
 */
package com.britebex.wisespeeder.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.britebex.wisespeeder.database.Ormlite;
import com.britebex.wisespeeder.entity.table.RecommendAppCache;

import java.sql.SQLException;
import java.util.List;

public class HomeRecommendDao {
	
	private Context context;
	private Dao<RecommendAppCache, Integer> dao;
	public HomeRecommendDao(Context context) {
		this.context = context;
		try {
			dao = Ormlite.getHelper().getDao(RecommendAppCache.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 缓存数据库
	 */
	public synchronized void insert(RecommendAppCache cache) {
		try {
			QueryBuilder<RecommendAppCache, Integer> queryBuilder = dao.queryBuilder();
			// The URL is the duplicate key: an existing row with the same URL blocks the insert
			// and is left unchanged.
			queryBuilder.where().eq("url", cache.getUrl());
			List<RecommendAppCache> caches = queryBuilder.query();
			if(caches.isEmpty()){
				dao.create(cache);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询有地址的缓存，出错时返回null
	 */
	public List<RecommendAppCache> queryCaches() {
		List<RecommendAppCache> result = null;
		try {
			QueryBuilder<RecommendAppCache, Integer> queryBuilder = dao.queryBuilder();
			// Descending id puts the most recently inserted entries first; rows with a null url
			// are skipped.
			queryBuilder.orderBy("id", false).where().isNotNull("url");
			result = queryBuilder.query();
		}catch(SQLException e){
			e.printStackTrace();
		}
		return result;
	}
}
