/*
 * Strips HTML tags through Html.fromHtml and trims the result. Null input gives an empty string.
 */
package com.renlaren.glasses.utils;

import android.text.Html;

/**
 * html 转纯文本
 */
public class HtmlToString {

	public static String HtmlToTextGb2312(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}
}
