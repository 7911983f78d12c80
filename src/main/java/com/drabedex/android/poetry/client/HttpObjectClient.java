/*
 * Sends an ObjectRequest to Contast.SERVER_URL plus the request's API method name and turns the
 * UTF-8 JSON reply into the request's response class. Both execute overloads use POST with the
 * form-encoded params in the body; executeGet appends them to the URL instead. check() runs before
 * any connection is opened. A null connection, a non-200 status, or an I/O or JSON error each ends
 * in ApiException.
 */
package com.drabedex.android.poetry.client;

import android.content.Context;

import com.drabedex.android.poetry.internal.parser.json.JsonAndroidConverter;
import com.drabedex.android.poetry.net.HttpConnectionWraper;
import com.drabedex.android.poetry.util.Contast;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于HttpURLConnection的接口客户端：请求地址为 Contast.SERVER_URL + 接口名
 */
public class HttpObjectClient implements ObjectClient {

	private Context mContext;

	public HttpObjectClient(Context context) {
		mContext = context;
	}

	@Override
	public <T extends ObjectResponse> T execute(ObjectRequest<T> request) throws ApiException {
		return execute(request, null);
	}

	@Override
	public <T extends ObjectResponse> T execute(ObjectRequest<T> request, String session) throws ApiException {
		return send(request, true);
	}

	@Override
	public <T extends ObjectResponse> T executeGet(ObjectRequest<T> request) throws ApiException {
		return send(request, false);
	}

	/**
	 * POST时参数放在请求体，GET时放在地址后面
	 */
	private <T extends ObjectResponse> T send(ObjectRequest<T> request, boolean post) throws ApiException {
		request.check();
		HttpURLConnection conn = null;
		try {
			String query = buildQuery(request.getTextParams());
			String url = Contast.SERVER_URL + request.getApiMethodName();
			// A GET with no params gets no trailing '?'.
			if (!post && query.length() > 0) {
				url += "?" + query;
			}
			conn = new HttpConnectionWraper(mContext, url).getConnection();
			if (conn == null) {
				throw new ApiException("无法连接: " + url);
			}
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The declared charset matches the UTF-8 bytes written just below.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 fails, including other 2xx codes.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ApiException("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return new JsonAndroidConverter().toResponse(body.toString("UTF-8"), request.getResponseClass());
		} catch (IOException | JsonParseException e) {
			throw new ApiException(e);
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins entries in map order and encodes keys and values with URLEncoder, turning a null value
	 * into an empty string. For example, {a="x y", b=null} gives "a=x+y&b=".
	 */
	private String buildQuery(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

}
