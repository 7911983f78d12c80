/*
 * SQLite helper for the "downloadpoetry.db" database at schema version 2. onCreate and onUpgrade
 * both drop and rebuild a download-progress table and two song tables with the same columns. Each
 * then hands off to a private method that rebuilds a Weibo account table. Because every table is
 * dropped first, an upgrade starts from empty tables.
 */
package com.drabedex.android.poetry.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older
     * database, which wipes and rebuilds every table.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String LOCAL_SONG = "LOCAL_SONG";
    public static final String FAV_SONG = "FAV_SONG";
    public static final String WEIBO_ACCOUNT = "WEIBO_ACCOUNT";

    public DBHelper(Context context) {
        super(context, "downloadpoetry.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		// On a freshly created database these drops find nothing, and IF EXISTS keeps them from
		// failing.
		db.execSQL("DROP TABLE IF EXISTS download_info;");
		db.execSQL("DROP TABLE IF EXISTS " + FAV_SONG + ";");
		//创建表结构
        String sql = "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, " +
                     "compelete_size integer,url char)";
        // download_info holds per-thread byte ranges (start_pos, end_pos) and fetched size for a
        // url; its column names match the constants in Employees.Employee.
        db.execSQL(sql);
        // FAV_SONG and LOCAL_SONG share one column layout with no primary key, so the same songId
        // can be stored more than once.
        sql = "create table " + FAV_SONG + " (songId integer," +
                "songName char," +
                "ageId integer," +
                "mp4UrlSmall char," +
                "mp4UrlBig char," +
                "preUrlBig char," +
                "preUrlSmall char," +
                "star char)";
        db.execSQL(sql);
		
        sql = "create table " + LOCAL_SONG + " (songId integer," +
                "songName char," +
                "ageId integer," +
                "mp4UrlSmall char," +
                "mp4UrlBig char," +
                "preUrlBig char," +
                "preUrlSmall char," +
                "star char)";
        db.execSQL(sql);
		
		// Goes through the same method onUpgrade uses, which drops the account table before
		// creating it.
		CreateWeiBoTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted: every table is dropped and recreated, so
		// stored downloads, favourites, local songs and accounts are all discarded.
		db.execSQL("DROP TABLE IF EXISTS download_info;");
		db.execSQL("DROP TABLE IF EXISTS " + FAV_SONG + ";");
		db.execSQL("DROP TABLE IF EXISTS " + LOCAL_SONG + ";");
        //通过sql 创建表结构
        String sql = "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, " +
                "compelete_size integer,url char)";
        db.execSQL(sql);
        sql = "create table " + FAV_SONG + " (songId integer," +
                "songName char," +
                "ageId integer," +
                "mp4UrlSmall char," +
                "mp4UrlBig char," +
                "preUrlBig char," +
                "preUrlSmall char," +
                "star char)";
        db.execSQL(sql);
        sql = "create table " + LOCAL_SONG + " (songId integer," +
                "songName char," +
                "ageId integer," +
                "mp4UrlSmall char," +
                "mp4UrlBig char," +
                "preUrlBig char," +
                "preUrlSmall char," +
                "star char)";
        db.execSQL(sql);
		
		CreateWeiBoTable(db);
    }

	/**
	 * Dropping before creating lets this run whether or not the account table already exists.
	 */
	private void CreateWeiBoTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + WEIBO_ACCOUNT + ";");
		String sql = "create table " + WEIBO_ACCOUNT + " (weiboId integer," +
				"weiboName char," +
				"token char," +
				"tokenSecret char)";
		db.execSQL(sql);
	}
}
