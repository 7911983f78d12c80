/*
 * Serves two tables: download_info, with one row per download thread and url, which Downloader
 * uses to resume, and FAV_SONG, with rows built from SongEntity. Each method holds LOCK, gets the
 * database through db() and closes its cursors in finally. Counts use select count(*), which
 * always returns one row. Inserts add rows without checking for duplicates, and deletes remove
 * every matching row.
 */
package com.drabedex.android.poetry.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.poetry.DBHelper.DBHelper;
import com.drabedex.android.poetry.DBHelper.Employees.Employee;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.icss.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录(download_info)和收藏(FAV_SONG)的读写。
 * 所有 Dao 共用一个 DBHelper(用 application context 创建)，数据库打开后不关闭，
 * 这样下载线程和界面线程不会互相锁住；读写都在 LOCK 上同步。
 */
public class Dao {
	private static final String DOWNLOAD_INFO = "download_info";
	private static final Object LOCK = new Object();
	private static DBHelper dbHelper;
	private static Context appContext;

	public Dao(Context context) {
		synchronized (LOCK) {
			// 每个 application 一个 DBHelper
			if (dbHelper == null || appContext != context.getApplicationContext()) {
				appContext = context.getApplicationContext();
				dbHelper = new DBHelper(appContext);
			}
		}
	}

	private SQLiteDatabase db() {
		// SQLiteOpenHelper keeps the database open after the first call, so each later call
		// returns the same instance.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * url 没有下载记录时返回 true（从未下载过，或已下载完成）
	 */
	public boolean isHasInfors(String url) {
		synchronized (LOCK) {
			Cursor cursor = db().rawQuery("select count(*) from " + DOWNLOAD_INFO
					+ " where " + Employee.url + "=?", new String[] { url });
			try {
				cursor.moveToFirst();
				// For example, 3 segment rows for the url give false, and none gives true.
				return cursor.getInt(0) == 0;
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 保存各线程的下载区间
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		synchronized (LOCK) {
			SQLiteDatabase db = db();
			// The segments are saved all or none; if an insert throws, endTransaction runs without
			// the success mark and rolls back.
			db.beginTransaction();
			try {
				for (DownloadInfo info : infos) {
					ContentValues values = new ContentValues();
					values.put(Employee.thread_id, info.getThreadId());
					values.put(Employee.start_pos, info.getStartPos());
					values.put(Employee.end_pos, info.getEndPos());
					values.put(Employee.compelete_size, info.getCompeleteSize());
					values.put(Employee.url, info.getUrl());
					db.insert(DOWNLOAD_INFO, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 读取 url 的下载区间，按线程号排序
	 */
	public List<DownloadInfo> getInfos(String url) {
		synchronized (LOCK) {
			List<DownloadInfo> list = new ArrayList<DownloadInfo>();
			// The column order matches the DownloadInfo constructor arguments: thread id, start,
			// end, completed size, url.
			Cursor cursor = db().query(DOWNLOAD_INFO, new String[] {
					Employee.thread_id, Employee.start_pos, Employee.end_pos,
					Employee.compelete_size, Employee.url }, Employee.url + "=?",
					new String[] { url }, null, null, Employee.thread_id + " ASC");
			try {
				while (cursor.moveToNext()) {
					list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
							cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
				}
			} finally {
				cursor.close();
			}
			// The list is empty when the url has no rows.
			return list;
		}
	}

	/**
	 * 更新一个线程已完成的字节数
	 */
	public void updateInfos(int threadId, int compeleteSize, String url) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put(Employee.compelete_size, compeleteSize);
			// Matches one thread of one url. If no row matches, nothing changes.
			db().update(DOWNLOAD_INFO, values, Employee.thread_id + "=? and "
					+ Employee.url + "=?", new String[] {
					String.valueOf(threadId), url });
		}
	}

	/**
	 * 删除 url 的下载记录
	 */
	public void delete(String url) {
		synchronized (LOCK) {
			// After this, isHasInfors returns true for the url again.
			db().delete(DOWNLOAD_INFO, Employee.url + "=?", new String[] { url });
		}
	}

	/**
	 * 是否已收藏
	 */
	public boolean isHasSong(String songId) {
		synchronized (LOCK) {
			Cursor cursor = db().rawQuery("select count(*) from "
					+ DBHelper.FAV_SONG + " where songId=?",
					new String[] { songId });
			try {
				cursor.moveToFirst();
				// Returns true for one matching row or for several.
				return cursor.getInt(0) > 0;
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 收藏
	 */
	public void saveFavSong(SongEntity song) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("songId", song.getSongId());
			values.put("songName", song.getSongName());
			values.put("ageId", song.getAgeId());
			values.put("mp4UrlSmall", song.getMp4UrlSmall());
			values.put("mp4UrlBig", song.getMp4UrlBig());
			values.put("preUrlBig", song.getPreUrlBig());
			values.put("preUrlSmall", song.getPreUrlSmall());
			values.put("star", song.getStar());
			// Inserts without checking whether the song is already saved.
			db().insert(DBHelper.FAV_SONG, null, values);
		}
	}

	/**
	 * 取消收藏
	 */
	public void deleteFav(String songId) {
		synchronized (LOCK) {
			db().delete(DBHelper.FAV_SONG, "songId=?", new String[] { songId });
		}
	}

	/**
	 * 收藏列表
	 */
	public List<SongEntity> getFavSong() {
		synchronized (LOCK) {
			List<SongEntity> list = new ArrayList<SongEntity>();
			Cursor cursor = db().query(DBHelper.FAV_SONG, new String[] { "songId",
					"songName", "ageId", "mp4UrlSmall", "mp4UrlBig", "preUrlBig",
					"preUrlSmall", "star" }, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					SongEntity song = new SongEntity();
					// The cursor indexes follow the column order of the query.
					song.setSongId(cursor.getInt(0));
					song.setSongName(cursor.getString(1));
					song.setAgeId(cursor.getInt(2));
					song.setMp4UrlSmall(cursor.getString(3));
					song.setMp4UrlBig(cursor.getString(4));
					song.setPreUrlBig(cursor.getString(5));
					song.setPreUrlSmall(cursor.getString(6));
					song.setStar(cursor.getString(7));
					list.add(song);
				}
			} finally {
				cursor.close();
			}
			return list;
		}
	}
}
