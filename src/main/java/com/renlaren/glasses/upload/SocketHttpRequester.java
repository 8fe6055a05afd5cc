/*
 * Builds a multipart/form-data POST body by hand. Each text parameter becomes its own part, then
 * comes an optional file part streamed from disk, then the closing boundary. The request carries
 * the logged-in user's UID and ACCESSTOKEN headers from UserData. Success needs both HTTP 200 and
 * a JSON reply whose status is 200. I/O and JSON errors are thrown to the caller.
 */
package com.renlaren.glasses.upload;

import com.renlaren.glasses.Config;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.utils.YokaLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart/form-data方式上传文件
 */
public class SocketHttpRequester {
	private static final String TAG = "SocketHttpRequester";

	/**
	 * @param path 上传地址
	 * @param params 表单参数
	 * @param file 上传的文件
	 * @return 服务器返回200且status为200时为true
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		// The boundary is built from the current time, and the same value must appear in the
		// Content-Type header and in every part separator.
		String boundary = "---------------------------" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(Config.CONNECT_TIME_OUT);
		// The read timeout is fixed at 10 seconds, while the connect timeout comes from Config.
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// 登录用户
		conn.setRequestProperty("UID", UserData.userId);
		conn.setRequestProperty("ACCESSTOKEN", UserData.userToken);
		OutputStream out = conn.getOutputStream();
		StringBuilder text = new StringBuilder();
		// Each part is "--boundary", a Content-Disposition line, a blank line and then the value.
		// With null params, only the file part and the closing boundary are sent.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				text.append("--").append(boundary).append("\r\n");
				text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
				text.append(entry.getValue()).append("\r\n");
			}
		}
		out.write(text.toString().getBytes("UTF-8"));
		if (file != null) {
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\"" + file.getFilname() + "\"\r\n"
					+ "Content-Type: " + file.getContentType() + "\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getFile());
			// The file is copied in 1 KB chunks, so it is never held in memory all at once.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// This CRLF ends the file data before the closing boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing "--" after the boundary marks the end of the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// getResponseCode sends the request and blocks until the reply status arrives.
		int code = conn.getResponseCode();
		boolean ok = code == HttpURLConnection.HTTP_OK;
		if (ok) {
			// 服务器以json的status表示结果，200为成功
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			String reply = body.toString("UTF-8");
			YokaLog.d(TAG, "post()==reply is " + reply);
			// optInt gives 0 when status is missing or not numeric, so such replies count as
			// failure. A reply that is not a JSON object throws instead.
			ok = new JSONObject(reply).optInt("status") == 200;
		}
		YokaLog.d(TAG, "post()==path is " + path + ",code is " + code);
		conn.disconnect();
		return ok;
	}
}
