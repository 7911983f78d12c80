/*
 * Process-wide state. instance is set in onCreate and returned by getInstance, so getInstance
 * gives null before Application.onCreate runs. The class holds the cached song lists for each age,
 * the screens registered by AbsCommonActivity and the download queue keyed by URL. onCreate also
 * initialises the global ImageLoader.
 */
package com.drabedex.android.poetry;

import android.app.Activity;
import android.app.Application;

import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.icss.service.Downloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局Application: 打开的界面、下载队列和三个年龄段的歌曲列表。
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 各年龄段的歌曲列表(ageId 1, 2, 3) */
	public static List<SongEntity> zeroToTwoList = new ArrayList<SongEntity>();
	public static List<SongEntity> threeTofourList = new ArrayList<SongEntity>();
	public static List<SongEntity> fiveToSixList = new ArrayList<SongEntity>();

	private List<Activity> activityList = new ArrayList<Activity>();

	/** 下载队列, 按加入顺序, key为小视频地址 */
	private Map<String, Downloader> downloaders = new LinkedHashMap<String, Downloader>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Returns the live map, so Downloader removes its entries from it directly.
	 */
	public Map<String, Downloader> downloaderMap() {
		return downloaders;
	}

	/**
	 * Putting an existing url again replaces its downloader, but the url keeps its original
	 * position in the queue.
	 */
	public void addDownloader(String url, Downloader downloader) {
		downloaders.put(url, downloader);
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public void exit() {
		// Loops over a copy, so a removeActivity call from onDestroy cannot change the list while
		// it is being walked.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		// The process is killed right after the finish() calls, so pending onDestroy callbacks may
		// never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
