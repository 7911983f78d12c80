/*
 * Checks that the IS3G checkbox on the SetPreference screen and SpinnerDialog edit one stored
 * value. Clicking list row 0 checks the box, and Tools.getIS3G then reads true. The dialog's off
 * button followed by its on button leaves it false, and a newly set-up screen shows the box
 * unchecked. The class runs on the Robolectric runner directly rather than through AppTestBase.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.CheckBoxPreference;

import com.drabedex.android.poetry.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetPreferenceTest {

	@Test
	public void is3gSwitchEditsTheSettingsDialogsValue() {
		SetPreference screen = Robolectric.setupActivity(SetPreference.class);
		CheckBoxPreference is3g = (CheckBoxPreference) screen.findPreference("IS3G");
		assertFalse(is3g.isChecked());
		// Row 0 of the preference list is the IS3G checkbox; the click toggles it from unchecked
		// to checked.
		screen.getListView().performItemClick(null, 0, 0);
		assertTrue(is3g.isChecked());
		assertTrue(Tools.getIS3G(screen));
		Dialog dialog = new SpinnerDialog(screen);
		dialog.findViewById(R.id.woff_btn).performClick();
		// In this dialog woff turns the setting on and won turns it off, so the pair ends at
		// false.
		dialog.findViewById(R.id.won_btn).performClick();
		// A fresh screen rereads the stored value instead of reusing the checkbox state above.
		screen = Robolectric.setupActivity(SetPreference.class);
		assertFalse(((CheckBoxPreference) screen.findPreference("IS3G")).isChecked());
	}
}
