package com.renlaren.glasses.net;

import android.content.Context;

import com.renlaren.glasses.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpURLConnection 工具
 */
public class LCHttpUrlConnection {

	/**
	 * 带公共请求头的连接，见HttpRequestHeader
	 */
	public static HttpURLConnection getHttpConnectionWithHeader(Context context, String params) throws IOException {
		return HttpRequestHeader.constructHeader(context, params);
	}

	public static HttpURLConnection getHttpConnection(String baseUrl, String params) throws IOException {
		return (HttpURLConnection) new URL(baseUrl + params).openConnection();
	}

	/**
	 * 按UTF-8读取返回内容
	 */
	public static String decodeConnectionToString(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			return new String(StreamUtil.readStream(in), "UTF-8");
		} finally {
			in.close();
		}
	}
}
