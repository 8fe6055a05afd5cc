/*
 * Sends the F code, URL-encoded as UTF-8, as a query parameter to the coupon F-code endpoint. It
 * uses the connection that HttpRequestHeader prepares and returns the raw response body decoded as
 * UTF-8.
 */
package com.renlaren.glasses.utils;

import com.renlaren.glasses.RenlaRenApplication;
import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.net.HttpRequestHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 验证F码，返回服务器的json：{status, data:{coupon_sn, money}}
 */
public class Http_FCode {
	private static final String TAG = "Http_FCode";

	public String getFCodeString(String fCode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HttpURLConnection connection = HttpRequestHeader.constructHeader(RenlaRenApplication.mContext,
					InterfaceParams.COUPON_FCODE + "?fcode=" + URLEncoder.encode(fCode, "utf-8"));
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int rc = 0;
			while ((rc = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, rc);
			}
			inputStream.close();
			return out.toString("utf-8");
		} catch (Exception e) {
			YokaLog.d(TAG, "getFCodeString()==Exception " + e);
		}
		return "";
	}
}
