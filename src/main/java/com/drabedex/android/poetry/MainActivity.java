/*
 * Main screen. An age button picks one of the three song lists cached in MyApplication, and the
 * favourites button reads rows from Dao. Either list goes to a fresh PageView placed in
 * page_container. An empty age list starts a GetSongTask whose result is handled in updateViews,
 * which copies Contast.songList into the cached list so later taps on that age need no network.
 * fav makes onResume reread favourites.
 */
package com.drabedex.android.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabedex.android.poetry.control.PageView;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.renren.WebViewActivity;
import com.drabedex.android.poetry.task.AsyncUpdate;
import com.drabedex.android.poetry.task.AsyncUpdateType;
import com.drabedex.android.poetry.task.GetSongTask;
import com.drabedex.android.poetry.util.Contast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 主界面: 按年龄段(1: 0-2岁, 2: 3-4岁, 3: 5-6岁)或收藏显示歌曲分页。
 */
public class MainActivity extends AbsCommonActivity implements AsyncUpdate,
		View.OnClickListener {

	private Button age_one_btn, age_two_btn, age_three_btn;
	private Button fav_list_btn, set_btn, help_btn, renren_btn;
	private LinearLayout page_container;
	private PageView pageView;
	private Dao dao;
	private DisplayImageOptions options;
	private int screenWidth, screenHeight;
	/** 当前年龄段 */
	private int ageId = 1;
	/** 正在显示收藏 */
	private boolean fav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		dao = new Dao(this);
		// The same options object is passed to every PageView, so images are cached in memory and
		// on disk across page rebuilds.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		// Screen size in pixels, passed on to each PageView.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		findViews();
		setListeners();
		// On first launch the age-1 list is empty, so this starts the network request instead of
		// drawing a page.
		showAge(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从播放界面回来时收藏可能变了
		if (fav) {
			// onResume also runs right after onCreate, but fav is still false then, so the page
			// built by showAge is not built a second time.
			showSongs(dao.getFavSong(), true);
		}
	}

	@Override
	protected void findViews() {
		age_one_btn = (Button) findViewById(R.id.age_one_btn);
		age_two_btn = (Button) findViewById(R.id.age_two_btn);
		age_three_btn = (Button) findViewById(R.id.age_three_btn);
		fav_list_btn = (Button) findViewById(R.id.fav_list_btn);
		set_btn = (Button) findViewById(R.id.set_btn);
		help_btn = (Button) findViewById(R.id.help_btn);
		renren_btn = (Button) findViewById(R.id.renren_btn);
		page_container = (LinearLayout) findViewById(R.id.page_container);
	}

	@Override
	protected void setListeners() {
		age_one_btn.setOnClickListener(this);
		age_two_btn.setOnClickListener(this);
		age_three_btn.setOnClickListener(this);
		fav_list_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		help_btn.setOnClickListener(this);
		renren_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(age_one_btn)) {
			showAge(1);
		} else if (v.equals(age_two_btn)) {
			showAge(2);
		} else if (v.equals(age_three_btn)) {
			showAge(3);
		} else if (v.equals(fav_list_btn)) {
			// Favourites are read fresh from the database on each tap.
			showSongs(dao.getFavSong(), true);
		} else if (v.equals(set_btn)) {
			new SpinnerDialog(this).show();
		} else if (v.equals(help_btn)) {
			startActivity(new Intent(this, HelpActivity.class));
		} else if (v.equals(renren_btn)) {
			startActivity(new Intent(this, WebViewActivity.class));
		}
	}

	/**
	 * Maps 2 to threeTofourList and 3 to fiveToSixList; any other id, including 1, gives
	 * zeroToTwoList. The lists are static, so a change made here is seen by the whole app.
	 */
	private List<SongEntity> ageList(int id) {
		switch (id) {
		case 2:
			return MyApplication.threeTofourList;
		case 3:
			return MyApplication.fiveToSixList;
		default:
			return MyApplication.zeroToTwoList;
		}
	}

	/**
	 * 显示某年龄段的歌曲, 列表为空时先从服务器获取
	 */
	private void showAge(int id) {
		// Set before the fetch starts, because updateViews uses ageId to choose which list to
		// fill.
		ageId = id;
		List<SongEntity> list = ageList(id);
		// While the fetch runs, the previous PageView stays on screen because nothing is removed
		// yet.
		if (list.isEmpty()) {
			new GetSongTask(this, this, AsyncUpdateType.GET_SONG_LIST_TASK)
					.execute(id);
		} else {
			showSongs(list, false);
		}
	}

	private void showSongs(List<SongEntity> list, boolean fav) {
		this.fav = fav;
		// Only one PageView is kept in the container; the old one is removed before its
		// replacement is added.
		if (pageView != null) {
			page_container.removeView(pageView);
		}
		pageView = new PageView(this, list, screenWidth, screenHeight, fav,
				this, options);
		page_container.addView(pageView);
	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		if (asyncUpdateType == AsyncUpdateType.GET_SONG_LIST_TASK) {
			if (result == AsyncUpdate.SUCCESS) {
				List<SongEntity> list = ageList(ageId);
				// The contents are replaced in place, not the reference, because the MyApplication
				// field holds this same list object.
				list.clear();
				list.addAll(Contast.songList);
				showSongs(list, false);
			} else if (result == AsyncUpdate.FAIL) {
				Toast.makeText(this, "获取歌曲列表失败,请检查网络!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
