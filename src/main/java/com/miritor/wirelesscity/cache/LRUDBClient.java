/*
 * Stores cache entries in SQLite, using one table per ImageUseType inside a single database file
 * named after the app package. Each instance reads and writes only its own type's table, while
 * onCreate builds all three tables at once. Every operation receives the database to use as an
 * argument and closes it before returning, so callers pass a freshly fetched handle on each call.
 */
package com.miritor.wirelesscity.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritor.wirelesscity.setting.PackageSettingLib;

import java.util.ArrayList;
import java.util.List;

public class LRUDBClient extends SQLiteOpenHelper {

	private String moduleName = "AIJIA_CACHE_";
	private String tabName;

	public enum ImageUseType {
		MORE, MIDDLE, LESS;
	}

	public LRUDBClient(Context context, ImageUseType type) {
		super(context, context.getPackageName() + ".cache", null,
				PackageSettingLib.SQLLITE_VERSION);
		// For example, type MIDDLE gives the module prefix followed by MIDDLE, which matches a
		// table created in onCreate.
		tabName = moduleName + type.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "
				+ moduleName
				+ ImageUseType.MORE
				+ "  (id integer primary key autoincrement,url varchar(500), usetimes integer,filename varchar(50))");
		db.execSQL("create table "
				+ moduleName
				+ ImageUseType.MIDDLE
				+ "  (id integer primary key autoincrement,url varchar(500), usetimes integer,filename varchar(50))");
		db.execSQL("create table "
				+ moduleName
				+ ImageUseType.LESS
				+ "  (id integer primary key autoincrement,url varchar(500), usetimes integer,filename varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	synchronized long insert(CacheInfo cacheInfo, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("url", cacheInfo.getUrl());
		// New rows always start with a use count of 0, whatever count the entry holds.
		values.put("usetimes", 0);
		values.put("filename", cacheInfo.getFileName());
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is
		// handed back as the id.
		long id = db.insert(tabName, null, values);
		db.close();
		return id;
	}

	synchronized boolean update(Long id, int usetimes, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("usetimes", usetimes);
		// Returns true when at least one row matched the id.
		boolean result = db.update(tabName, values, "id=?",
				new String[] { id.toString() }) > 0;
		db.close();
		return result;
	}

	synchronized boolean delete(Long id, SQLiteDatabase db) {
		boolean result = db.delete(tabName, "id=?", new String[] { id.toString() }) > 0;
		db.close();
		return result;
	}

	synchronized List<CacheInfo> selectAll(SQLiteDatabase db) {
		Cursor cursor = db.query(tabName, new String[] { "id", "url",
				"usetimes", "filename" }, null, null, null, null,
				"usetimes asc,id asc");
		List<CacheInfo> listCacheInfo = new ArrayList<CacheInfo>();
		while (cursor.moveToNext()) {
			CacheInfo cacheInfo = new CacheInfo();
			// The int from the cursor is widened into the entry's long id.
			cacheInfo.setId(cursor
					.getInt(cursor.getColumnIndex("id")));
			cacheInfo.setUrl(cursor.getString(cursor
					.getColumnIndex("url")));
			cacheInfo.setUsetimes(cursor.getInt(cursor
					.getColumnIndex("usetimes")));
			cacheInfo.setFileName(cursor
					.getString(cursor.getColumnIndex("filename")));
			listCacheInfo.add(cacheInfo);
		}
		cursor.close();
		db.close();
		return listCacheInfo;
	}

}
