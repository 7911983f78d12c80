/*
 * Shows a settings screen whose preferences are loaded from the set_preference XML resource.
 */
package com.drabedex.android.poetry;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SetPreference extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_preference);
	}

}
