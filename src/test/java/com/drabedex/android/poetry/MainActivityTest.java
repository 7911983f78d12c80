/*
 * Drives MainActivity against the test server held by the base class. Each test first waits in
 * waitForNewPage until a new PageView sits in page_container and has been laid out. pages() then
 * reads each grid page's song ids, and litDot() finds the single lit dot. litDot also checks that
 * the pager's scroll offset is exactly that page times its width. drag feeds five touch events to
 * the pager and runs the main looper long enough for the snap to finish.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.drabedex.android.poetry.control.MyGridViewItem;
import com.drabedex.android.poetry.control.PageView;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.util.Contast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A fixed landscape 800x480dp mdpi screen keeps widths, and so the pixel distances passed to drag,
 * the same on every run.
 */
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest extends AppTestBase {
	private MainActivity main;
	private ActivityController<MainActivity> controller;
	/**
	 * The PageView last found by waitForNewPage; pages() and litDot() read from it, and the next
	 * wait compares against it.
	 */
	private PageView shown;

	@Test
	public void ageButtonsListPagesOfThreeAndSwipingMovesDots() throws Exception {
		start();
		main.findViewById(R.id.age_three_btn).performClick();
		waitForNewPage();
		// Only POST lines are compared: first the listing for age 1 sent at launch, then the one
		// for age 3 after the click.
		assertEquals(List.of("POST /app/6/list.php {ageId=1}", "POST /app/6/list.php {ageId=3}"),
				server.requests().stream().filter(r -> r.startsWith("POST")).collect(Collectors.toList()));
		// Pages hold at most three cells, so the four songs 9 to 12 split into 9, 10, 11 and 12.
		assertEquals(List.of(List.of(9, 10, 11), List.of(12)), pages());
		assertEquals(4, cellReceivers()); // only the cells on screen listen
		assertEquals(0, litDot());
		// A slow 400-pixel drag (500 to 100 over four seconds) still moves to page 1.
		drag(500, 100, 1000);
		assertEquals(1, litDot());
		// Destroying the screen must unregister every cell's receiver.
		controller.pause().stop().destroy();
		assertEquals(0, cellReceivers());
	}

	/**
	 * Counts receivers registered with the application for the MyGridViewItem.downstackFilter
	 * action, that is, the grid cells listening.
	 */
	private int cellReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(MyGridViewItem.downstackFilter)).size();
	}

	@Test
	public void favouritesButtonListsFavourites() throws Exception {
		start();
		// Items 1 and 3 of the age list are songs 2 and 4, as start() shows, so the favourites
		// view holds one page, [2, 4].
		Dao dao = new Dao(main);
		dao.saveFavSong(MyApplication.zeroToTwoList.get(1));
		dao.saveFavSong(MyApplication.zeroToTwoList.get(3));
		main.findViewById(R.id.fav_list_btn).performClick();
		waitForNewPage();
		assertEquals(List.of(List.of(2, 4)), pages());
		assertEquals(0, litDot());
	}

	@Test
	public void noServerShowsToast() throws Exception {
		// With the server stopped before the screen is built, the launch listing fails and the
		// test waits for its toast.
		server.stop();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("获取歌曲列表失败,请检查网络!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void non200AndNonJsonAnswersFail() throws Exception {
		// The first base makes the listing answer with a non-200 status. The second base ends in a
		// PNG path and a '?', so the listing path becomes a query string and the answer is image
		// bytes, not JSON. Both must give the same failure toast.
		String base = Contast.SERVER_URL;
		Contast.SERVER_URL = base + "missing/";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> ShadowToast.shownToastCount() == 1);
		Contast.SERVER_URL = base + "files/s01_small.png?";
		main.findViewById(R.id.age_one_btn).performClick();
		until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("获取歌曲列表失败,请检查网络!", ShadowToast.getTextOfLatestToast());
		// The recorded request shows the listing path carried after the '?' and the ageId form
		// value sent as well.
		assertTrue(server.requests().contains("POST /files/s01_small.png?app/6/list.php {app/6/list.php=, ageId=1}"));
	}

	@Test
	public void flingTurnsOnePageAndShortSlowDragSnapsBack() throws Exception {
		start();
		drag(500, 420, 10);
		assertEquals(1, litDot());
		drag(300, 200, 1000);
		assertEquals(1, litDot());
		drag(200, 280, 10);
		assertEquals(0, litDot());
	}

	/**
	 * Keeps the controller so a test can later pause, stop and destroy the same screen, and checks
	 * the launch listing of age 1: songs 1 to 4 in pages [1,2,3] and [4].
	 */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitForNewPage();
		assertEquals(List.of(List.of(1, 2, 3), List.of(4)), pages());
	}

	/**
	 * old is captured before waiting so the condition looks for a view that differs from the one
	 * shown before the action. The width check makes sure layout has run, since litDot multiplies
	 * by the pager width.
	 */
	private void waitForNewPage() throws Exception {
		PageView old = shown;
		until(() -> pageView() != old && pageView().getWidth() > 0);
		shown = pageView();
	}

	/**
	 * Gives null while page_container has no child, else its first child.
	 */
	private PageView pageView() {
		ViewGroup container = main.findViewById(R.id.page_container);
		return container.getChildCount() == 0 ? null : (PageView) container.getChildAt(0);
	}

	/**
	 * One list per GridView child of the pager, built from the SongEntity items of its adapter. It
	 * also asserts one dot per page.
	 */
	private List<List<Integer>> pages() {
		ViewGroup pager = shown.findViewById(R.id.page_gridview);
		List<List<Integer>> pages = new ArrayList<>();
		for (int p = 0; p < pager.getChildCount(); p++) {
			ListAdapter cells = ((GridView) pager.getChildAt(p)).getAdapter();
			List<Integer> ids = new ArrayList<>();
			for (int i = 0; i < cells.getCount(); i++) {
				ids.add(((SongEntity) cells.getItem(i)).getSongId());
			}
			pages.add(ids);
		}
		assertEquals(pages.size(), ((ViewGroup) shown.findViewById(R.id.page_scr_bottom)).getChildCount());
		return pages;
	}

	/**
	 * A dot is lit when its background shares the ConstantState of the slion drawable. The assert
	 * inside the loop fails if a second dot is lit. The final check ties the dot to the scroll:
	 * with pager width W, page 1 must sit at scrollX W.
	 */
	private int litDot() {
		ViewGroup dots = shown.findViewById(R.id.page_scr_bottom);
		Object on = main.getDrawable(R.drawable.slion).getConstantState();
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).getBackground().getConstantState() == on) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		View pager = shown.findViewById(R.id.page_gridview);
		assertEquals(lit * pager.getWidth(), pager.getScrollX());
		return lit;
	}

	/** Drags the pager from x0 to x1 in four steps, stepMs apart, and lets it settle. */
	private void drag(float x0, float x1, long stepMs) {
		// i runs 0 to 4, giving down, three moves and up. For 500 to 100, x goes 500, 400, 300,
		// 200, 100, and the gesture lasts 4 times stepMs.
		ViewGroup pager = shown.findViewById(R.id.page_gridview);
		long t0 = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t0, t0 + i * stepMs, action, x0 + (x1 - x0) * i / 4, 50, 0);
			pager.dispatchTouchEvent(e);
			// Each obtained event is recycled once dispatched.
			e.recycle();
		}
		// Two seconds of looper time let the scroller run its settle animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pager.computeScroll(); // the frame a draw would run: the snap animation has ended
	}
}
