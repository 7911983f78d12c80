/*
 * Activity with no layout that, on a background thread, posts the authorization code from Util to
 * the token endpoint, stores the returned access token, expiry and user id in Util, then trades
 * that token for a session key and stores it too, and finally closes itself on the UI thread.
 * getToken must run before getSessionKey because the second request sends Util.access_token. A
 * failure is logged and the activity still finishes, possibly with only the token fields set.
 */
package com.drabedex.android.poetry.renren;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 用授权码换取access token和session key, 存入Util后关闭。
 */
public class GetAccessTokenAndSessionKey extends Activity {

	/** 日志标示符 */
	public static final String TAG = "GetAccessTokenAndSessionKey";

	/** 与WebViewActivity授权时的回调地址一致 */
	private static final String REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The requests run off the main thread, where Android rejects network calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getToken();
					getSessionKey();
					Log.i(TAG, "userid = " + Util.userid + ", session_key = "
							+ Util.SESSION_KEY);
				} catch (Exception e) {
					Log.e(TAG, "获取access token或session key失败", e);
				}
				// Reached after success or any caught exception, so the activity closes in both
				// cases; finish is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}).start();
	}

	/** 授权码换access token */
	private void getToken() throws Exception {
		String params = "grant_type=authorization_code"
				+ "&client_id=" + encode(Util.RENREN_API_KEY)
				+ "&client_secret=" + encode(Util.RENREN_SECRET)
				+ "&redirect_uri=" + encode(REDIRECT_URI)
				+ "&code=" + encode(Util.code);
		JSONObject json = new JSONObject(request(Util.GRAPH_HOST
				+ "/oauth/token", params));
		Util.access_token = json.getString("access_token");
		// JSONObject.getString also turns a numeric value into text, so expires_in is kept as a
		// string.
		Util.expires_in = json.getString("expires_in");
		Util.userid = json.getJSONObject("user").getString("id");
	}

	/** access token换session key */
	private void getSessionKey() throws Exception {
		JSONObject json = new JSONObject(request(Util.GRAPH_HOST
				+ "/renren_api/session_key", "oauth_token="
				+ encode(Util.access_token)));
		Util.SESSION_KEY = json.getJSONObject("renren_token").getString(
				"session_key");
	}

	/**
	 * Form encoding: a space becomes '+', and ':' and '/' become %3A and %2F.
	 */
	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** POST表单参数, 返回应答内容; 非200时抛出异常 */
	private static String request(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, redirects included, fails with a message such as "HTTP
			// 400: " followed by the error body.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + ": "
						+ read(conn.getErrorStream()));
			}
			return read(conn.getInputStream());
		} finally {
			// Runs on success and on failure, releasing the connection.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		// Decoding once at the end keeps a multibyte UTF-8 character intact even when it spans two
		// 1024-byte reads.
		return bos.toString("UTF-8");
	}

}
