/*
 * Horizontally paged grid of songs, three per page, with a row of dot indicators below it. The
 * constructor sizes the RollingCycle container from the given screen size, then setGrid builds one
 * three-column GridView per page. A page listener on the container calls setCurPage on each page
 * change, and setCurPage redraws the dots. Each page's adapter receives the full entity list with
 * its page index and the favourite flag set at construction.
 */
package com.drabedex.android.poetry.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.poetry.R;
import com.drabedex.android.poetry.adapter.TestPageGridViewAdapter;
import com.drabedex.android.poetry.domain.SongEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PageView extends LinearLayout implements View.OnClickListener {

	private int PageCount;// 显示図像的页数
	private static final float PAGE_SIZE = 3.0f;// 每页显示3条数据
	private GridView gridView;
	private View view;
	private RollingCycle page_gridview;
	private LinearLayout page_src_bottom;
	private ImageView imgCur;
	private int PageCurrent;// 当前页数
	private int gridID = -1;
	private boolean isFav = false;

	private int width = 0;

	/**
	 * Default listener ignores item clicks; it is attached to every page grid that setGrid builds.
	 */
	public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
	private List<SongEntity> entities;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private int height = 0;

	DisplayImageOptions options;

	public PageView(Context context, List<SongEntity> entities, int width,
			int height, boolean fav, Activity activity, DisplayImageOptions options) {
		super(context);
		isFav = fav;
		// context must be assigned before setViews, because setGrid creates the adapters and views
		// with it.
		this.context=context;
		this.options=options;
		// Width under 800 loses 100 pixels, otherwise 130, so 1280 gives 1150. Height under 480
		// uses a fixed 155, otherwise 210.
		if (width < 800) {
			this.width = width - 100;
		} else {
			this.width = width - 130;
		}
		if (height < 480) {
			this.height = 155;
		} else {
			this.height = 210;
		}
		this.activity = activity;
		view = LayoutInflater.from(context).inflate(R.layout.page_view, null);
		page_gridview = (RollingCycle) view
				.findViewById(R.id.page_gridview);
		page_gridview.setLayoutParams(new LayoutParams(this.width,
				this.height));
		page_src_bottom = (LinearLayout) view
				.findViewById(R.id.page_scr_bottom);

		// Set before setViews, which builds nothing for a null or empty list, so no pages or dots
		// appear.
		this.entities = entities;
		setViews();
		setListeners();
		addView(view);
	}

	private void setViews() {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		setGrid();
	}

	private void setListeners() {
		page_gridview.setPageListener(new RollingCycle.PageListener() {

			@Override
			public void startPalyer(boolean ishead, boolean isfoot) {

			}

			@Override
			public void removePlayer(boolean isgone) {

			}

			@Override
			public void page(int page) {
				System.out.println("第几页:" + page);
				setCurPage(page);
			}
		});
	}

	/**
	 * 收藏点击
	 * 
	 * @param isFav
	 */
	public void setFav(boolean isFav) {
		// Only updates the flag; grids that already exist keep the flag they were built with.
		this.isFav = isFav;
	}

	Context context;
	private Activity activity;

	private void setGrid() {
		// Float division counts a partial page, so 7 songs give 7 / 3.0 = 2.33, rounded up to 3
		// pages.
		PageCount = (int) Math.ceil(entities.size() / PAGE_SIZE);// 获取显示图像数据的页数
		System.out.println("-------"+page_gridview.getCurrentScreen());
		// gridView holds the last grid built, so a non-null value means old pages exist and are
		// cleared first.
		if (gridView != null) {
			page_gridview.removeAllViews();
		}
		if (PageCount > 0) {
			// Returns the container to its first screen before the pages are rebuilt.
			if(page_gridview.getCurrentScreen()>0)
			page_gridview.switchScreen(0, true);
			for (int i = 0; i < PageCount; i++) {
				// The adapter is created before the new GridView, so it receives the previous
				// page's grid, or null on the first page.
				TestPageGridViewAdapter myAdapter = null;
				if (isFav) {
					myAdapter = new TestPageGridViewAdapter(context,
							entities, i, gridView, true, activity,options);
					myAdapter.setFav(isFav);
				} else {
					myAdapter = new TestPageGridViewAdapter(context,
							entities, i, gridView, false, activity,options);
				}
				gridView = new GridView(context);
				gridView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				gridView.setHorizontalSpacing(10);
				gridView.setNumColumns(3);
				gridView.setSelector(R.drawable.selector_bg);
				gridView.setGravity(Gravity.CENTER);
				gridView.setAdapter(myAdapter);
				gridView.setOnItemClickListener(gridListener);
				page_gridview.addView(gridView);
			}
			// Highlights the first dot once all pages are added.
			setCurPage(0);
		}
	}

	/**
	 * 
	 * @param page
	 *            当前屏是多少
	 */
	public void setCurPage(int page) {
		// The dot row is cleared and rebuilt on every call.
		page_src_bottom.removeAllViews();
		System.out.println(page);
		// Out-of-range pages wrap: with 3 pages, page 3 becomes 0 and -1 becomes 2.
		if(page==PageCount) page=0;
		if(page<0) page=PageCount-1;
		if (PageCount > 0) {
			for (int i = 0; i < PageCount; i++) {
				imgCur = new ImageView(context);
				imgCur.setBackgroundResource(R.drawable.slioff);
				// The view id is the page index, so only the dot for the current page gets the
				// slion background instead of slioff.
				imgCur.setId(i);
				if (imgCur.getId() == page) {
					imgCur.setBackgroundResource(R.drawable.slion);
				}
				LinearLayout.LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 5, 5, 5);
				imgCur.setLayoutParams(lp);
				page_src_bottom.addView(imgCur);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

}
