/*
 * Shows Renren's OAuth authorize page in an in-app WebView and checks the URL of every finished
 * page for an authorization code. When the URL contains "code=", the text after it is stored in
 * Util.code. If that text is non-empty, the activity starts GetAccessTokenAndSessionKey and closes
 * itself. The back button only finishes the activity, so no code is saved.
 */
package com.drabedex.android.poetry.renren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabedex.android.poetry.R;

public class WebViewActivity extends Activity {

	/** 日志标示符 */
	public static final String TAG = "WebViewActivity";

	private Button back_btn;
	private TextView title_tv;

	private WebView webview;
	private String code;
	private String currentUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		back_btn = (Button) findViewById(R.id.weibo_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});

		title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText("人人网");

		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every redirect inside this
				// WebView, so the redirect that carries the code reaches onPageFinished.
				view.loadUrl(url);// 在当前WebView中加载页面
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentUrl = webview.getUrl();
				if (currentUrl != null) {
					Log.i(TAG, "webview.getUrl() = " + currentUrl);
					if (currentUrl.contains("code=")) {
						int begin = currentUrl.indexOf("code=");
						// Skips the five characters of "code=" and keeps everything up to the end
						// of the URL; for example, "...login_success.html?code=abc" gives "abc".
						code = currentUrl.substring(begin + 5, currentUrl.length());
						Log.i(TAG, "code = " + code);
						
						Util.code = code;
						
						// A URL that ends in "code=" gives an empty code, so the page stays open
						// and no token step starts.
						if (!Util.code.isEmpty()) {
							Intent intent = new Intent(WebViewActivity.this,
									GetAccessTokenAndSessionKey.class);
							startActivity(intent);
							WebViewActivity.this.finish();
						}
					}
				}
				super.onPageFinished(view, url);
			}
		});
		// The redirect_uri named here is the page whose URL onPageFinished parses for the code.
		webview.loadUrl("https://graph.renren.com/oauth/authorize?client_id="
				+ Util.RENREN_API_KEY
				+ "&&scope=status_update&response_type=code&display=touch&redirect_uri=http://graph.renren.com/oauth/login_success.html");
	}
}
