package com.drabedex.android.poetry.renren;

/**
 * Shared, process-wide Renren login state: WebViewActivity writes code here before starting
 * GetAccessTokenAndSessionKey.
 */
public class Util {
	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	public static final String RENREN_SECRET = "YOUR_RENREN_SECRET";
	/** Renren's graph host; a run points it at the stand-in. */
	public static String GRAPH_HOST = "https://graph.renren.com";
	/**
	 * Authorization code (授权码), taken from the OAuth redirect URL.
	 */
	public static String code = "";

	/** Access token (访问令牌) */
	public static String access_token = "";

	/**
	 * Expiry of the current access token.
	 */
	public static String expires_in = "";

	/** User`s Renren ID. */
	public static String userid = "";

	/** Session key. */
	public static String SESSION_KEY = "";

}
