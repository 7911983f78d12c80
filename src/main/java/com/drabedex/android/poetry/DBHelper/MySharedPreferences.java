/*
 * Reads and writes int and boolean settings in the app's default SharedPreferences, so every
 * instance sees the same values. getInstanc builds a new wrapper on each call. Saves use commit(),
 * which writes synchronously and blocks the caller until the write ends.
 */
package com.drabedex.android.poetry.DBHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 简单的配置读写，放在应用默认的SharedPreferences里，设置页(set_preference)改的是同一个值。
 */
public class MySharedPreferences {
	private SharedPreferences sp;

	private MySharedPreferences(Context mContext) {
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static MySharedPreferences getInstanc(Context mContext) {
		return new MySharedPreferences(mContext);
	}

	// 没有保存过时返回0
	public int getIntConfig(String key) {
		return sp.getInt(key, 0);
	}

	public void saveIntConfig(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	// 没有保存过时返回false
	public boolean getBoolConfig(String key) {
		return sp.getBoolean(key, false);
	}

	public void saveBoolConfig(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
