/*
 * Thin static wrappers that pass URL encoding and decoding straight to ParamsEncodeUtil.
 */
package com.renlaren.glasses.utils;

/**
 * URL 编码/解码(UTF-8)，实现见ParamsEncodeUtil
 */
public class URLEncodUtil {

	public static String getEncodeStr(String str) {
		return ParamsEncodeUtil.encodeParam(str);
	}

	public static String getDecodeStr(String str) {
		return ParamsEncodeUtil.decodeParam(str);
	}
}
