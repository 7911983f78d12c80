package com.drabedex.android.poetry.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.drabedex.android.poetry.AppTestBase;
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
	public void signInExchangesTheCodeForTokenAndSessionKeyOnce() throws Exception {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView view = web.findViewById(R.id.webView);
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://graph.renren.com/oauth/authorize?"));
		pageFinished(view, REDIRECT);
		assertNull(shadowOf(web).getNextStartedActivity());
		assertFalse(web.isFinishing());
		pageFinished(view, REDIRECT + "Ab12x");
		assertEquals("Ab12x", Util.code);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(GetAccessTokenAndSessionKey.class.getName(), next.getComponent().getClassName());
		assertTrue(web.isFinishing());

		run(next);
		assertFalse(Util.access_token.isEmpty());
		assertFalse(Util.expires_in.isEmpty());
		assertFalse(Util.userid.isEmpty());
		assertFalse(Util.SESSION_KEY.isEmpty());

		Util.access_token = Util.SESSION_KEY = "";
		run(next);
		assertEquals(2, server.requests().stream().filter(r -> r.startsWith("POST /oauth/token")).count());
		assertEquals("", Util.SESSION_KEY);
	}

	private static void pageFinished(WebView view, String url) {
		view.loadUrl(url);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	private static void run(Intent intent) throws InterruptedException {
		Activity get = Robolectric.buildActivity(GetAccessTokenAndSessionKey.class, intent).setup().get();
		until(get::isFinishing);
		assertTrue(get.isFinishing());
	}
}
