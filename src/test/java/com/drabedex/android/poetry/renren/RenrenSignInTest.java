package com.drabedex.android.poetry.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.drabedex.android.poetry.AppTestBase;
import com.drabedex.android.poetry.MainActivity;
import com.drabedex.android.poetry.R;
import com.drabedex.android.poetry.util.Contast;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RenrenSignInTest extends AppTestBase {
	private static final String REDIRECT = "http://graph.renren.com/oauth/login_success.html?code=";

	@Before
	public void resetUtil() {
		Util.code = Util.access_token = Util.expires_in = Util.userid = Util.SESSION_KEY = "";
		Util.GRAPH_HOST = Contast.SERVER_URL.substring(0, Contast.SERVER_URL.length() - 1);
	}

	@Test
	public void mainsButtonSignsInWithWhatTheServerAnswersForEachCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("人人网", ((Button) main.findViewById(R.id.renren_btn)).getText().toString());
		Intent next = signIn(main, "Ab12x");
		String user = Util.userid, key = Util.SESSION_KEY;
		assertFalse(user.isEmpty() || key.isEmpty() || Util.expires_in.isEmpty());
		assertTrue(server.requests().contains("POST /renren_api/session_key {oauth_token=" + Util.access_token + "}"));
		signIn(main, "Cd34y");
		assertNotEquals(user, Util.userid);
		assertNotEquals(key, Util.SESSION_KEY);
		assertTrue(server.requests().contains("POST /renren_api/session_key {oauth_token=" + Util.access_token + "}"));

		// Replaying the first exchange after both codes were spent must reach /oauth/token a third
		// time. The server refuses it because it accepts each code only once, so SESSION_KEY stays
		// empty.
		Util.access_token = Util.SESSION_KEY = "";
		run(next);
		assertEquals(3, server.requests().stream().filter(r -> r.startsWith("POST /oauth/token")).count());
		assertEquals("", Util.SESSION_KEY);
	}

	/** Taps 人人网 on MainActivity, finishes the authorize page without and then with code; returns the exchange's intent, run. */
	private static Intent signIn(MainActivity main, String code) throws InterruptedException {
		main.findViewById(R.id.renren_btn).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		WebView view = web.findViewById(R.id.webView);
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://graph.renren.com/oauth/authorize?"));
		// A redirect without a code must neither start the exchange nor finish the web page.
		pageFinished(view, REDIRECT);
		assertNull(shadowOf(web).getNextStartedActivity());
		assertFalse(web.isFinishing());
		pageFinished(view, REDIRECT + code);
		assertEquals(code, Util.code);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(GetAccessTokenAndSessionKey.class.getName(), next.getComponent().getClassName());
		assertTrue(web.isFinishing());
		run(next);
		return next;
	}

	private static void pageFinished(WebView view, String url) {
		// Robolectric's shadow WebView only records the URL and fires no callbacks, so
		// onPageFinished is called by hand to reach the app's WebViewClient.
		view.loadUrl(url);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	private static void run(Intent intent) throws InterruptedException {
		Activity get = Robolectric.buildActivity(GetAccessTokenAndSessionKey.class, intent).setup().get();
		until(get::isFinishing);
		assertTrue(get.isFinishing());
	}
}
