/*
 * Runs as a process-wide singleton built from the application context and wrapping one
 * SQLiteOpenHelper, whose onCreate makes two tables. Every public method is synchronized on that
 * instance, so calls from any thread run one at a time. Download rows are inserted per thread by
 * saveInfos, advanced by updataInfos, re-read by getInfos and dropped by delete. App counters
 * start through saveCount or updateDownCount and grow by one per call.
 */
package com.valredex.sports.appcenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the app centre: the per-thread download records of Downloader (by URL) and the
 * view and download counts of each banner app (by AppID).
 */
public class Dao {

	private static final String DB_NAME = "appcenter.db";
	private static final int DB_VERSION = 1;

	private static Dao dao;
	private DBHelper helper;

	private Dao(Context context) {
		helper = new DBHelper(context);
	}

	public static synchronized Dao getInstance(Context context) {
		if (dao == null) {
			// Holding the application context keeps the singleton from retaining whichever
			// Activity first asked for it.
			dao = new Dao(context.getApplicationContext());
		}
		return dao;
	}

	/**
	 * True when nothing is stored under the key yet: no download record for that URL and no
	 * counter for that AppID. Callers then create the record.
	 */
	public synchronized boolean isHasInfors(String key) {
		// Both tables are queried with the same key, so URLs and AppIDs share one key space: a key
		// present in either table makes the result false.
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery("select count(*) from download_info where url=?", new String[] { key });
		if (cursor.moveToFirst()) {
			count += cursor.getInt(0);
		}
		cursor.close();
		cursor = db.rawQuery("select count(*) from app_count where app_id=?", new String[] { key });
		if (cursor.moveToFirst()) {
			count += cursor.getInt(0);
		}
		cursor.close();
		return count == 0;
	}

	/**
	 * One row is inserted per element with no duplicate check, so a second call for the same URL
	 * would make getInfos return every thread twice.
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (DownloadInfo info : infos) {
			db.execSQL("insert into download_info(thread_id,start_pos,end_pos,compelete_size,url,localfile,status)"
					+ " values (?,?,?,?,?,?,?)", new Object[] { info.getThreadId(), info.getStartPos(),
					info.getEndPos(), info.getCompeleteSize(), info.getUrl(), info.getLocalFile(),
					info.getStatus() });
		}
	}

	public synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select thread_id,start_pos,end_pos,compelete_size,url,localfile,status"
				+ " from download_info where url=?", new String[] { url });
		// The select's column order matches the DownloadInfo constructor: thread, start, end, done
		// size, url, file, status.
		while (cursor.moveToNext()) {
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
					cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
		}
		cursor.close();
		return list;
	}

	/**
	 * Matching on both thread and URL keeps each thread's progress separate within one download.
	 */
	public synchronized void updataInfos(int threadId, int compeleteSize, String url) {
		helper.getWritableDatabase().execSQL("update download_info set compelete_size=? where thread_id=? and url=?",
				new Object[] { compeleteSize, threadId, url });
	}

	/**
	 * This sets the status on every thread row of that URL at once.
	 */
	public synchronized void updateStatus(String url, int status) {
		helper.getWritableDatabase().execSQL("update download_info set status=? where url=?",
				new Object[] { status, url });
	}

	public synchronized void delete(String url) {
		helper.getWritableDatabase().execSQL("delete from download_info where url=?", new Object[] { url });
	}

	/**
	 * First view of an app's banner: its counter row, with one view.
	 */
	public synchronized void saveCount(String appId) {
		helper.getWritableDatabase().execSQL("insert into app_count(app_id,look_count,down_count) values (?,1,0)",
				new Object[] { appId });
	}

	public synchronized void updateLookCount(String appId) {
		helper.getWritableDatabase().execSQL("update app_count set look_count=look_count+1 where app_id=?",
				new Object[] { appId });
	}

	/**
	 * A banner may be tapped before it was ever counted as viewed, so a missing row is made here.
	 */
	public synchronized void updateDownCount(String appId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from app_count where app_id=?", new String[] { appId });
		// count(*) always returns one row, and moveToFirst only guards the read, so has is true
		// exactly when a row for the AppID exists.
		boolean has = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		if (has) {
			db.execSQL("update app_count set down_count=down_count+1 where app_id=?", new Object[] { appId });
		} else {
			// A tap with no earlier view starts the counter at 0 views and 1 download, the reverse
			// of saveCount's 1 and 0.
			db.execSQL("insert into app_count(app_id,look_count,down_count) values (?,0,1)", new Object[] { appId });
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer,"
					+ " start_pos integer, end_pos integer, compelete_size integer, url text, localfile text,"
					+ " status integer)");
			db.execSQL("create table app_count(_id integer primary key autoincrement, app_id text,"
					+ " look_count integer, down_count integer)");
		}

		/**
		 * Raising DB_VERSION runs this empty method, so existing tables keep their current
		 * columns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
