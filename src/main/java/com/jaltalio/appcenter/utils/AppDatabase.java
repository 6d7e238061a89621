/*
 * Stores plugin/app records in a single SQLite table and converts them to and from PluginItem
 * objects. Callers get the one shared helper through getInstance, then call its synchronized
 * query, insert, update and delete methods. Each method opens the writable database into the
 * shared mDb field, runs one statement and closes the database in a finally block, so no
 * connection stays open between calls. Reads append a condition to SELECT_VALUE_STR_WHERE and turn
 * each row into an item with getPluginItemForCursor. SQLExceptions are caught and logged, and the
 * method returns its default value instead of throwing.
 */
package com.jaltalio.appcenter.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.britebex.wisespeeder.entity.PluginItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDatabase extends SQLiteOpenHelper {
	private static final String TAG = AppDatabase.class.getSimpleName();
	/**
	 * Lazily created singleton; only the Context passed on the first getInstance call is used to
	 * build it.
	 */
	private static AppDatabase dbInstance = null;
	/**
	 * Shared by every method: each call reassigns it from getWritableDatabase and closes it at the
	 * end, which is why every method that touches it is synchronized.
	 */
	private SQLiteDatabase mDb;
	/**
	 * onCreate builds the whole table for this version; onUpgrade does nothing.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "pluginapp.db";
	private static final String TABLE_PLUGIN_LIST = "plugin_list";
	public static final String ROW_ID = "_id";
	
	public static final String P_ID = "pid";
	public static final String P_TYPE = "tp";
	public static final String P_NAME = "name";
	public static final String P_URL = "url";
	public static final String P_REFERER = "referer";
	public static final String P_ICONURL = "icon";
	public static final String P_LOC_ICONURL = "icon_loc";
	public static final String P_ICONURL_SM = "icon_sm";
	public static final String P_LOC_ICONURL_SM = "icon_sm_loc";
	public static final String P_ISNEW = "isnew";
	public static final String P_ISHOT = "ishot";
	public static final String P_INST = "isinst";
	
	public static final String P_CREATETIME = "createtime";
	public static final String P_SIZE = "size";
	public static final String P_COMPANY = "company";
	public static final String P_UP = "up";
	public static final String P_DOWN = "down";
	public static final String P_APPSIGDESC = "appsigdesc";
	public static final String P_APPDESC = "appdesc";
	public static final String P_IMAGES = "images";
	public static final String P_ISBEST = "isbest";
	public static final String P_ISHOTS = "ishots";
	
	/**
	 * Ends with " where " so callers append a condition. This column order sets the cursor indexes
	 * that getPluginItemForCursor reads: pid is 0, tp 1, name 2 through icon_sm_loc 8, isnew 9,
	 * ishot 10, createtime 11 and isinst 12. The columns from size onward are selected but not
	 * read into the item.
	 */
	public static final String SELECT_VALUE_STR_WHERE = "select " +
				P_ID + ", " + 
				P_TYPE + ", " + 
				P_NAME + ", " + 
				P_URL + ", " + 
				P_REFERER+ ", " + 
				P_ICONURL + ", " + 
				P_LOC_ICONURL + ", " + 
				P_ICONURL_SM + ", " +  
				P_LOC_ICONURL_SM + ", " + 
				
				P_ISNEW + ", " + 
				P_ISHOT + ", " + 
				P_CREATETIME + ", " + 
				P_INST +
				","+P_SIZE+
				","+P_COMPANY+
				","+P_UP+
				","+P_DOWN+
				","+P_APPSIGDESC+
				","+P_APPDESC+
				","+P_IMAGES+
				","+P_ISBEST+
				","+P_ISHOTS+
				" from " + TABLE_PLUGIN_LIST + " where ";
	
	/**
	 * Synchronized on the class so two threads cannot both see null and create two helpers.
	 */
	public static synchronized AppDatabase getInstance(Context context) {
		if(dbInstance == null){
			dbInstance = new AppDatabase(context);
		}
		return dbInstance;
	}
	
	private AppDatabase(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// isnew defaults to 1 and the other flags to 0, so a row inserted without them counts as
		// new, not hot and not installed. The primary key is _id and pid is not declared unique.
		// Within this class only instPlugin inserts rows, and it checks the pid count first.
		final String DATABASE_CREATE_TABLE_01 =
				"create table " + TABLE_PLUGIN_LIST + " (" + 
						ROW_ID + " integer PRIMARY KEY AUTOINCREMENT, " + 
						
						P_ID + " integer, " + 
						P_TYPE + " integer, " + 
						P_NAME + " TEXT, " + 
						P_URL + " TEXT," + 
						P_REFERER + " TEXT," + 
						P_ICONURL + " TEXT," + 
						P_LOC_ICONURL + " TEXT," + 
						P_ICONURL_SM+ " TEXT," + 
						P_LOC_ICONURL_SM +" TEXT," + 
						P_ISNEW + " integer DEFAULT 1," + 
						P_ISHOT + " integer DEFAULT 0," + 
						P_INST + " integer DEFAULT 0," +
						P_CREATETIME + " long" +
						","+P_SIZE+" TEXT"+
						","+P_COMPANY+" TEXT"+
						","+P_UP+" integer DEFAULT 0"+
						","+P_DOWN+" integer DEFAULT 0"+
						","+P_APPSIGDESC+" TEXT"+
						","+P_APPDESC+" TEXT"+
						","+P_IMAGES+" TEXT"+
						","+P_ISBEST+" integer DEFAULT 0"+
						","+P_ISHOTS+" integer DEFAULT 0"+
				")";
		
		db.execSQL(DATABASE_CREATE_TABLE_01);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
	}
	
	//判断是否有这个app了
	public synchronized boolean isHasPlugin(int pluginId){
		mDb = dbInstance.getWritableDatabase();
		Cursor mCursor = null;
		// Starting at -1 means a failed query or an empty cursor yields false, the same result as
		// a count of zero.
		int cnt = -1;
		try{
			String sql = "select count(*) " + " from " +  TABLE_PLUGIN_LIST + " where " + P_ID + "=?";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(pluginId)});
			if(mCursor != null && mCursor.moveToFirst()){
				cnt = mCursor.getInt(0);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		return cnt > 0;
	}
	/**
	 * Reads columns by position, not by name, so it must match the column order of
	 * SELECT_VALUE_STR_WHERE. Flags are stored as integers and become true only when exactly 1.
	 */
	private PluginItem getPluginItemForCursor(Cursor cursor){
		PluginItem  mePlukginItem = new PluginItem(cursor.getInt(0),
				cursor.getInt(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8),
				cursor.getInt(9) == 1, cursor.getInt(10) == 1,
				cursor.getLong(11));
		 
		// The constructor call takes twelve values, so the install flag at index 12 is set
		// separately afterwards.
		mePlukginItem.isInst = cursor.getInt(12) == 1;
		
		return mePlukginItem;
	}
	
	/**
	 * Returns the first row for this pid, or null when none exists or the query fails.
	 */
	public synchronized PluginItem getPluginItem(int pluginId){
		mDb = dbInstance.getWritableDatabase();
		Cursor mCursor = null;
		PluginItem tmp = null;
		try{
			String sql = SELECT_VALUE_STR_WHERE + P_ID + "=?";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(pluginId)});
			if(mCursor != null && mCursor.moveToFirst()){
				tmp = getPluginItemForCursor(mCursor);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		return tmp;
	}
	
	public synchronized PluginItem getPluginItem(String apkurl,int type){
		mDb = dbInstance.getWritableDatabase();
		Cursor mCursor = null;
		PluginItem obj = null;
		try{
			// The type argument is bound to the install-flag column while tp is fixed at 2 in the
			// SQL. For example, type 1 finds an installed tp-2 row whose url equals apkurl.
			String sql = SELECT_VALUE_STR_WHERE + P_INST + "=? and "+P_TYPE+"=2 and "+P_URL + "=?";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(type),apkurl});
			if(mCursor != null && mCursor.moveToFirst()){
				obj = getPluginItemForCursor(mCursor);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		return obj;
	}

	public synchronized PluginItem getPluginItemByPkgName(String packagename, int type){
		mDb = dbInstance.getWritableDatabase();
		Cursor mCursor = null;
		PluginItem obj = null;
		try{
			// Same lookup as the url version, but it matches the referer column, which the
			// updatePluginInst overloads fill with a package name.
			String sql = SELECT_VALUE_STR_WHERE + P_INST + "=? and "+P_TYPE+"=2 and " + P_REFERER + "=?";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(type),packagename});
			if(mCursor != null && mCursor.moveToFirst()){
				obj = getPluginItemForCursor(mCursor);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		return obj;
	}
	
	
	/**
	 * Inserts or updates by pid. It returns -3 if the count query gives no row. For an existing
	 * pid it returns the number of updated rows. Otherwise it returns the new row id from insert,
	 * or -1 if the insert fails.
	 */
	public synchronized long instPlugin(PluginItem obj){
		long instID = -3;
		Cursor mCursor = null;
		mDb = dbInstance.getWritableDatabase();
		try{
			String sql = "select count(" + ROW_ID + ") as c" + 
							" from " + TABLE_PLUGIN_LIST + " where " + P_ID + "=?"; 
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(obj.id)});
			if(obj != null && mCursor != null && mCursor.moveToFirst()){
				int cnt = mCursor.getInt(0);
				// For an existing pid only the install flag and createtime are refreshed, and all
				// other stored fields are kept. The -2 is replaced by the update's result right
				// away.
				if(cnt > 0){
					instID = -2; //no update
					// The cursor is closed before writing, and the reference is nulled so the
					// finally block does not close it again.
					mCursor.close();
					mCursor = null;
					ContentValues values = new ContentValues();
					values.put(P_INST, obj.isInst ? 1 : 0);
					values.put(P_CREATETIME, new Date().getTime());
					instID = mDb.update(TABLE_PLUGIN_LIST, values, 
							P_ID + "=?", new String[]{String.valueOf(obj.id)});
				}else{
					mCursor.close();
					mCursor = null;
					ContentValues values = new ContentValues();
					values.put(P_ID, obj.id);
					values.put(P_TYPE, obj.tp);
					values.put(P_NAME, obj.name);
					values.put(P_URL, obj.url);
					values.put(P_REFERER, obj.referer);
					values.put(P_ICONURL, obj.icon);
					values.put(P_LOC_ICONURL, obj.icon_loc);
					values.put(P_ICONURL_SM, obj.icon_sm);
					values.put(P_LOC_ICONURL_SM, obj.icon_sm_loc);
					values.put(P_ISNEW, obj.isnew ? 1 : 0);
					values.put(P_ISHOT, obj.ishot ? 1 : 0);
					values.put(P_INST, obj.isInst ? 1 : 0);
					values.put(P_CREATETIME, new Date().getTime());
					
					values.put(P_SIZE, obj.size);
					values.put(P_COMPANY, obj.company);
					values.put(P_UP, obj.up);
					values.put(P_DOWN, obj.down);
					values.put(P_APPSIGDESC, obj.appsigdesc);
					values.put(P_APPDESC, obj.appdesc);
					// The image collection is kept as one JSON text column.
					values.put(P_IMAGES, new Gson().toJson(obj.images));
					values.put(P_ISBEST, obj.isbest);
					values.put(P_ISHOTS, obj.ishots);
					
					// createtime is set to the current time on both insert and update, which moves
					// the row later in the createtime ordering used by the list methods.
					instID = mDb.insert(TABLE_PLUGIN_LIST, null, values);
				}
				mCursor = null;
			}
		}catch(SQLException e){
			Log.d(TAG, "PluginItem error:" + e.getMessage());
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		Log.i(TAG, "PluginItem result:"+instID);
			System.out.println("result____"+instID);
		return instID;
	}
	
	/**
	 * return pluginlist(id1|id2|id3..)
	 * @return
	 */
	public synchronized String getPluginList(){
		Cursor mCursor = null;
		mDb = dbInstance.getWritableDatabase();
		StringBuilder sBuilder = new StringBuilder();
		try{
			// Only installed rows with a non-negative pid, oldest createtime first.
			String sql = "select " + P_ID + " from " + TABLE_PLUGIN_LIST + " where " + 
										P_INST + "=1 and " + P_ID + ">-1 order by " + P_CREATETIME;
			mCursor = mDb.rawQuery(sql, null);
			if(mCursor != null && mCursor.moveToFirst()){
				do{
					sBuilder.append(mCursor.getInt(0));
					sBuilder.append("|");
				}while(mCursor.moveToNext());
				// Removes the trailing separator: pids 5 and 9 give "5|9|", then "5|9". With no
				// rows nothing is appended and an empty string is returned.
				if(sBuilder.length() > 0){
					sBuilder.delete(sBuilder.length() - 1, sBuilder.length());
					String ppList = sBuilder.toString();
					Log.i(TAG, "getPluginList:"+ppList);
				}
			}
		}catch(SQLException e){
			Log.d(TAG, "getPluginItemList Error " + e.getMessage());
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		return sBuilder != null ? sBuilder.toString() : null;
	}
	
	/**
	 * return list of PluginItem
	 * @return
	 */
	public synchronized List<PluginItem> getPluginItemList(boolean isInst){
		mDb = dbInstance.getWritableDatabase();
		
		Cursor mCursor = null;
		List<PluginItem> mResList = new ArrayList<PluginItem>();
		try{
			// isInst is written into the SQL as a literal 1 or 0. The method returns an empty
			// list, never null, when no rows match or the query fails.
			String sql = SELECT_VALUE_STR_WHERE + P_INST + "=" + (isInst ?	"1" : "0") + " and " + P_ID + ">-1 order by " + P_CREATETIME;
			mCursor = mDb.rawQuery(sql, null);
			if(mCursor != null && mCursor.moveToFirst()){
				do{
					PluginItem  tmp = getPluginItemForCursor(mCursor);
					mResList.add(tmp);
				}while(mCursor.moveToNext());
			}
		}catch(SQLException e){
			Log.d(TAG, "getPluginItemList Error " + e.getMessage());
		}finally{
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
			if(mDb != null){
				mDb.close();
			}
		}
		
		return mResList;
	}
	
	/**
	 * Deletes every row with this pid, not just the first.
	 */
	public synchronized void removePlugin(int pluginId){
		 mDb = dbInstance.getWritableDatabase();
		try{
			 mDb.delete(TABLE_PLUGIN_LIST, P_ID + "=?", new String[]{String.valueOf(pluginId)});
		}catch(SQLException e){
			Log.d(TAG, "delete list error" + e.getMessage());
		}finally{
			if(mDb != null){
				mDb.close();
			}
		}
		
	}
	public synchronized int updatePluginIsNew(int pluginId, boolean isNew){
		ContentValues values = new ContentValues();
		values.put(P_ISNEW, isNew ? 1 : 0);
		return updatePluginValues(pluginId, values);
	}
	public synchronized int updatePluginInst(int pluginId, boolean isInst){
		ContentValues values = new ContentValues();
		values.put(P_INST, isInst ? 1 : 0);
		return updatePluginValues(pluginId, values);
	}
	public synchronized int updatePluginInst(int pluginId, String packname){
		ContentValues values = new ContentValues();
		values.put(P_REFERER, packname);
		return updatePluginValues(pluginId, values);
	}
	public synchronized int updatePluginInst(int pluginId, String packname, boolean isInst){
		ContentValues values = new ContentValues();
		values.put(P_INST, isInst ? 1 : 0);
		values.put(P_REFERER, packname);
		return updatePluginValues(pluginId, values);
	}
	/**
	 * Matches tp-2 rows by the package name stored in referer, and only rows whose flag still
	 * holds the opposite value: with isInst true it updates rows where isinst is 0. Rows already
	 * in the target state are not counted in the result.
	 */
	public synchronized int updatePluginInst(String packname, boolean isInst){
		ContentValues values = new ContentValues();
		values.put(P_INST, isInst ? 1 : 0);
		return updatePluginValues(P_INST + "=" + (isInst ? "0" : "1") + " and " + P_TYPE + "=2 and " + P_REFERER + "=?", new String[]{packname}, values);
	}
	
	/**
	 * Updates every row with this pid and returns the number of rows changed.
	 */
	public synchronized int updatePluginValues(int pluginid, ContentValues values){
		return updatePluginValues(P_ID + "=?", new String[]{String.valueOf(pluginid)}, values);
	}
	
	/**
	 * Returns -1 when values is null or the update throws, otherwise the number of rows changed,
	 * which can be 0. The database is closed on both branches.
	 */
	public synchronized int updatePluginValues(String where, String[] whereArgs, ContentValues values){
		 mDb = dbInstance.getWritableDatabase();
		int result = -1;
		if(values != null){
			try{
				 result = mDb.update(TABLE_PLUGIN_LIST, values, where, whereArgs);
			}catch(SQLException e){
				Log.d(TAG, "updatePluginValues:" + e.getMessage());
			}finally{
				if(mDb != null){
					mDb.close();
				}
			}
		}else{
			if(mDb != null){
				mDb.close();
			}
		}
		return result;
	}
}
