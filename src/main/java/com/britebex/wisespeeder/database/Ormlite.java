/*
 * Opens the app's ORMLite SQLite database through a single helper. getHelper lazily builds it on
 * the application context, and onCreate creates the tables for recommended-app cache, per-app
 * traffic and daily traffic. A table creation error is rethrown as a RuntimeException, so it
 * surfaces from onCreate instead of being swallowed.
 */
package com.britebex.wisespeeder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;
import com.britebex.wisespeeder.entity.table.DayTrafficStats;
import com.britebex.wisespeeder.entity.table.RecommendAppCache;
import com.britebex.wisespeeder.system.WiseApplication;

import java.sql.SQLException;

/**
 * 应用的数据库, 用应用的 Context 打开
 */
public class Ormlite extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "wisespeeder.db";
	private static final int DATABASE_VERSION = 1;
	private static Ormlite helper;

	private Ormlite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads calling it first at the same time cannot build two helpers; the
	 * application context keeps the helper independent of any single Activity.
	 */
	public static synchronized Ormlite getHelper() {
		if (helper == null) {
			helper = new Ormlite(WiseApplication.getApplication());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, RecommendAppCache.class);
			TableUtils.createTable(connectionSource, AppTrafficStatsInfo.class);
			TableUtils.createTable(connectionSource, DayTrafficStats.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
