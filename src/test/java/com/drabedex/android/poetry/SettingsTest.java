/*
 * Drives the settings dialog opened from MainActivity's set button. Each sleep row stores its
 * minutes as seconds, read back through Tools.distanctSleep, and shows only its own hook mark. The
 * woff and won buttons switch mobile data through Tools.getIS3G, and finish closes the dialog.
 * Reopening shows the stored choices again.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.drabedex.android.poetry.util.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {
	/**
	 * ROWS[i] and HOOKS[i] belong to the same choice, in the order 20, 30, 45 and 60 minutes used
	 * by the first test.
	 */
	private static final int[] ROWS = { R.id.two_btn, R.id.three_btn, R.id.fourtyfive_btn, R.id.sixty_btn };
	private static final int[] HOOKS = { R.id.two_hook, R.id.three_hook, R.id.four_five_hook, R.id.six_hook };

	@Test
	public void settingsDialogSavesSleepAndMobileDataAtOnce() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The stored default is 30 minutes, 1800 seconds.
		assertEquals(30 * 60, Tools.distanctSleep(main));
		Dialog dialog = open(main);
		int[] minutes = { 20, 30, 45, 60 };
		for (int i = 0; i < 4; i++) {
			dialog.findViewById(ROWS[i]).performClick();
			assertEquals(minutes[i] * 60, Tools.distanctSleep(main));
			assertHook(dialog, i);
		}
		assertFalse(Tools.getIS3G(main));
		dialog.findViewById(R.id.woff_btn).performClick();
		// woff turns mobile data on and replaces itself with the visible won button; won turns it
		// off again.
		assertTrue(Tools.getIS3G(main));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.won_btn).getVisibility());
		dialog.findViewById(R.id.won_btn).performClick();
		assertFalse(Tools.getIS3G(main));
		dialog.findViewById(R.id.finish_btn).performClick();
		assertFalse(dialog.isShowing());
		// A reopened dialog marks the last row chosen, 60 minutes at index 3.
		assertHook(open(main), 3);
	}

	@Test
	public void reopenedDialogShowsStoredMobileDataAndTheTimersSleepHook() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = open(main);
		// With nothing chosen, the default 30 minutes is marked at index 1.
		assertHook(dialog, 1);
		dialog.findViewById(R.id.woff_btn).performClick();
		dialog.findViewById(R.id.finish_btn).performClick();
		dialog = open(main);
		// After woff and finish, the reopened dialog hides woff and shows won, matching the stored
		// on state.
		assertEquals(View.GONE, dialog.findViewById(R.id.woff_btn).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.won_btn).getVisibility());
	}

	/**
	 * Clicks set and takes the latest dialog Robolectric recorded, which must be showing.
	 */
	private static Dialog open(MainActivity main) {
		main.findViewById(R.id.set_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * The chosen hook must be visible and each of the other three hidden.
	 */
	private static void assertHook(Dialog dialog, int chosen) {
		for (int j = 0; j < 4; j++) {
			assertEquals(j == chosen, dialog.findViewById(HOOKS[j]).getVisibility() == View.VISIBLE);
		}
	}
}
