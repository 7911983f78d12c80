package com.drabedex.android.poetry;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: registers with MyApplication so that exit() can close every screen.
 */
public class AbsCommonActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered only after super.onCreate, so exit() can finish this screen along with the
		// others.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so the list never holds a destroyed screen.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void findViews() {
	}

	protected void setViews() {
	}

	protected void setListeners() {
	}

}
