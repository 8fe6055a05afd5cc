/*
 * Copies in 4 KB chunks until read returns -1, so it blocks until the stream ends. An empty stream
 * gives a zero-length array.
 */
package com.renlaren.glasses.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtil {

	/**
	 * 读出流中的全部字节（不关闭流）
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
