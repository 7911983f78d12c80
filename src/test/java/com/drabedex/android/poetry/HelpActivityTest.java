/*
 * Opens HelpActivity with the intent that MainActivity's help button starts. It then turns the
 * three pages by flings and by the arrow buttons. After every step, assertPage checks the
 * flipper's shown child and that exactly that page's dot uses the lit drawable. The first test
 * also checks that the home button on page 0 starts an http view intent and that the close button
 * finishes the screen.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpActivityTest extends AppTestBase {

	@Test
	public void helpFlingsThroughThreePagesWithWrappingDotsAsksAndCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.help_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		ViewFlipper pages = help.findViewById(R.id.help_layout);
		assertEquals(3, pages.getChildCount());
		assertPage(help, 0);
		// Each leftward fling (x falling from 300 to 100) moves forward one page, and the third
		// wraps from page 2 back to 0.
		int[] afterLeftFlings = { 1, 2, 0 };
		for (int page : afterLeftFlings) {
			fling(help, 300, 100);
			assertPage(help, page);
		}
		// A rightward fling on page 0 wraps back to page 2.
		fling(help, 100, 300);
		assertPage(help, 2);
		// A 100-pixel rightward drag leaves the page unchanged, unlike the 200-pixel ones; the two
		// after it step back 2 to 1 to 0.
		fling(help, 100, 200);
		assertPage(help, 2);
		fling(help, 100, 300);
		fling(help, 100, 300);
		assertPage(help, 0);
		// The home button is looked up inside the page now shown, so it is page 0's button.
		pages.getCurrentView().findViewById(R.id.go_home_btn).performClick();
		Intent browser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		help.findViewById(R.id.colse_help_btn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void prevAndNextButtonsTurnThePages() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Right steps 0 to 1; the two lefts go 1 to 0 and then wrap to 2.
		help.findViewById(R.id.help_right_btn).performClick();
		assertPage(help, 1);
		help.findViewById(R.id.help_left_btn).performClick();
		help.findViewById(R.id.help_left_btn).performClick();
		assertPage(help, 2);
	}

	/**
	 * One gesture: down, a move at the midpoint 20 ms later, and up at 40 ms, all sharing the down
	 * time and a fixed y of 420.
	 */
	private static void fling(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 420, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 420, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 420, 0));
	}

	/**
	 * The dot row must hold three children on every page, with only the chosen one built from the
	 * lit drawable.
	 */
	private static void assertPage(HelpActivity help, int page) {
		assertEquals(page, ((ViewFlipper) help.findViewById(R.id.help_layout)).getDisplayedChild());
		ViewGroup dots = help.findViewById(R.id.img_src_layout);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == page ? R.drawable.slion : R.drawable.slioff,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}
}
