/*
 * Static helpers for HttpURLConnection. One delegates to HttpRequestHeader for a connection with
 * the common headers. One opens baseUrl plus params with non-ASCII bytes percent-encoded. One
 * reads a connection's body as UTF-8 text.
 */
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

	/**
	 * 地址里的中文等非ASCII字符按UTF-8编码成%XX（Android的HttpURLConnection也这样发送）
	 */
	public static HttpURLConnection getHttpConnection(String baseUrl, String params) throws IOException {
		StringBuilder url = new StringBuilder();
		for (byte b : (baseUrl + params).getBytes("UTF-8")) {
			// Java bytes are signed. Values 0 to 127 are ASCII and are copied as characters.
			// Negative bytes are parts of a UTF-8 multi-byte sequence; each is masked to 0–255 and
			// written as %XX, so 中 (E4 B8 AD) becomes %E4%B8%AD.
			url.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return (HttpURLConnection) new URL(url.toString()).openConnection();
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
