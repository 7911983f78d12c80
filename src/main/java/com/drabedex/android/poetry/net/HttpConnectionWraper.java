/*
 * Fetches a URL with HTTP GET and returns the body as a String, a Bitmap or raw bytes.
 * getConnection builds an unconnected HttpURLConnection, routing it through the system proxy when
 * a default proxy host exists and WiFi is not active. getContent, getPicture and getByte each take
 * that connection, accept only HTTP 200, read the body and disconnect. getPicture2 and
 * getDefaultHttpClient use Apache HttpClient instead, and the static getHtmlCodes goes through a
 * fixed gateway address with the real host in a header. Caught failures are logged and yield null,
 * or in getHtmlCodes the text read so far.
 */
package com.drabedex.android.poetry.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/** 
 * @className：HttpConnectionWraper
 * @description 一个简单的HTTP协议的GET请求
 *  
 */  
public class HttpConnectionWraper
{
	/**
	 * 超时为30秒
	 */
	private static final int TIME_OUT = 30 * 1000;
	/**
	 * 设置请求地址URL
	 */
	private String url;
	/**
	 * Read only when a default proxy host exists, for the WiFi check and the proxy host and port
	 * lookups.
	 */
	private Context mContext;

	/**
	 * Leaves url and context null, so getConnection returns null and new URL in getPicture2 throws
	 * MalformedURLException.
	 */
	public HttpConnectionWraper()
	{

	}

	public HttpConnectionWraper(Context context,String url)
	{
		this.url = url;
		mContext=context;
	}

	/**
	 * 判断是否是WAP网络
	 */
	private boolean isWap()
	{
		// Any non-null default proxy host counts as WAP; no network name is examined.
		String proxyHost = Proxy.getDefaultHost();
		return (proxyHost != null);
	}

	/**
	 * 获得连接
	 * 
	 * @return HttpURLConnection 联接对象
	 */
	public java.net.HttpURLConnection getConnection()
	{
		java.net.HttpURLConnection connection = null;
		try
		{
			// A null or empty url gives null without logging anything.
			if (url == null || "".equals(url))
			{
				return null;
			}
			URL u = new URL(url);
			// The context is dereferenced here only when a proxy host exists, so a null context
			// matters only on proxied networks.
			if (isWap()&&!NetworkHttpManager.isWiFiActive(mContext))
			{
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(Proxy.getHost(mContext), // 代理主机名
								Proxy.getPort(mContext))); // 代理端口号
				connection = (HttpURLConnection) u.openConnection(proxy);
			}
			else
			{
				connection = (HttpURLConnection) u.openConnection();
				Log.d("URL:", url);
			}
			// The connection is returned unconnected; the request is actually sent by the caller's
			// first getResponseCode or getInputStream call.
			connection.setDoInput(true);
			connection.setUseCaches(false);// 忽略缓存
			connection.setRequestMethod("GET");
			// Only the 30-second connect timeout is set, so reads use the connection's default
			// timeout.
			connection.setConnectTimeout(TIME_OUT);
			return connection;
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "getConnection error:", e);
			return null;
		}
	}

	/**
	 * 使用GET 方式请求
	 * 
	 * @return String 结果内容
	 */
	public String getContent()
	{
		String result = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try
		{
			connection = getConnection();
			// A null connection from getConnection is not checked here; dereferencing it throws
			// into the catch below.
			int stateCode = connection.getResponseCode();
			// HttpURLConnection follows same-protocol redirects by default, so this is the final
			// status; any code other than 200, such as 204, yields null.
			if (stateCode != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			is = connection.getInputStream();
			// 读到流结束，得到完整的内容
			ByteArrayOutputStream get = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				get.write(buffer, 0, len);
			}
			// The bytes are decoded as UTF-8 only after the whole body is read, so a multibyte
			// character split across two 1024-byte reads stays intact.
			result = new String(get.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), e.getMessage());
			return null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// nothing
				}
			}
			if (connection != null)
			{
				// Runs on the early non-200 return too, so the connection is released on every
				// path that reached getConnection.
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * 以图片格式隐式请求
	 */
	public Bitmap getPicture()
	{
		Bitmap result = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try
		{
			connection = getConnection();
			int stateCode = connection.getResponseCode();
			if (stateCode != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			is = new BufferedInputStream(connection.getInputStream(), 1024);
			// decodeStream returns null when the body is not a decodable image, so a null result
			// can also mean a 200 response with non-image content.
			result = BitmapFactory.decodeStream(is);
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), e.getMessage());
			return null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// nothing
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}
	/**
	 * 以图片格式隐式请求
	 */
	public Bitmap getPicture2()
	{
		URL myFileUrl = null;
		Bitmap result = null;
		InputStream is = null;
		try
		{
			HttpGet httpRequest = null;
			// This path ignores isWap and the context, so no proxy is applied; unlike getPicture,
			// the status code is not checked either.
			myFileUrl = new URL(url);
			try {
				httpRequest = new HttpGet(myFileUrl.toURI());
			} catch (URISyntaxException e1) {
				// 地址不能转成URI时没有请求可发
				e1.printStackTrace();
				return null;
			}
			HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response = httpclient.execute(httpRequest);  
	        HttpEntity entity = response.getEntity();  
	        // BufferedHttpEntity holds the whole body in memory, so decoding reads from that copy
	        // rather than the live connection.
	        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);  
	        is = bufHttpEntity.getContent();
	        result= BitmapFactory.decodeStream(is);
	        // Reached only after decoding, so shutting down the client's connections cannot cut
	        // the image short.
	        httpclient.getConnectionManager().shutdown();
		}
		catch (MalformedURLException e)
		{
			// Checked failures are printed and the method falls through, returning result, which
			// is still null unless decoding had finished.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 使用GET 方式请求
	 * 
	 * @return byte[] 结果内容
	 */
	public byte[] getByte()
	{
		byte[] result = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try
		{
			connection = getConnection();
			int stateCode = connection.getResponseCode();
			if (stateCode != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			is = connection.getInputStream();
			// Same whole-stream read as getContent.
			ByteArrayOutputStream get = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				get.write(buffer, 0, len);
			}
			// Unlike getContent, the raw bytes are returned without any charset decoding.
			result = get.toByteArray();
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "getByte error:", e);
			return null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// nothing
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}
	public static String getHtmlCodes(String httpUrl)
	{
		String htmlCode = "";
		try
		{
			// Always sends through this fixed proxy: the path goes in the URL, the host in
			// X-Online-Host.
			String pUrl = "http://10.0.0.200";
			String urlt = httpUrl.replace("http://", "");
			if (urlt.indexOf("/") < 0)
			{
				urlt += "/";
			}
			pUrl += urlt.substring(urlt.indexOf("/"));
			String domain = urlt.substring(0, urlt.indexOf("/"));
			java.net.URL gatewayUrl = new java.net.URL(pUrl);

			HttpURLConnection conn = (HttpURLConnection) gatewayUrl.openConnection();
			conn.setDoInput(true);
			// The gateway receives only the path in the URL, so the target host travels in this
			// header.
			conn.setRequestProperty("X-Online-Host", domain);
			// 连接主机
			conn.connect();
			InputStream in = conn.getInputStream();
			// getInputStream has already thrown for 4xx and 5xx responses, so those end in the
			// catch without this log line.
			Log.d(HttpConnectionWraper.class.getName(), "responseCode:" + conn.getResponseCode());
			// The reader decodes gb2312 across chunk boundaries, so a multibyte character split
			// between two reads stays whole.
			InputStreamReader reader = new InputStreamReader(in, "gb2312");
			char[] buffer = new char[512];
			int content = 0;
			int len;
			while ((len = reader.read(buffer, 0, buffer.length)) != -1)
			{
				content += len;
				// The running total of characters is capped at 200 * 1024, but reading keeps going
				// past that.
				if (content > 200 * 1024)
				{
					content = 200 * 1024;
				}
				htmlCode += new String(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			System.gc();
		}
		catch (Exception e)
		{
			// htmlCode is returned as it stands, empty or holding whatever text was read before
			// the failure.
			Log.e("getHtmlCode", e.getMessage());
		}
		return htmlCode;
	}

	/**
	 * 获取客户端，WAP网络下设置代理
	 * 
	 * @return 客户端链接
	 */
	public DefaultHttpClient getDefaultHttpClient()
	{
		// Returns a new client on each call; the caller owns it and must shut down its connection
		// manager.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// As in getConnection, the proxy is used only when WAP is detected and WiFi is not active.
		if (isWap()&&!NetworkHttpManager.isWiFiActive(mContext))
		{
			// 设置代理和端口
			HttpHost proxy = new HttpHost(Proxy.getHost(mContext), Proxy
					.getPort(mContext));
			// "http.route.default-proxy" is the Apache HttpClient key for the default proxy route,
			// so every request this client sends goes through the system proxy.
			httpClient.getParams().setParameter("http.route.default-proxy",
					proxy);
		}
		return httpClient;
	}
}
