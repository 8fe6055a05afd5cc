/*
 * Null-tolerant checks on strings, each of which returns false for null.
 */
package com.renlaren.glasses.utils;

/**
 * 字符串校验工具
 */
public class StringUtil {

	/**
	 * 非null且去掉空白后不为空时返回true
	 */
	public static boolean checkStr(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches must cover the whole string, so the input must be exactly 11 digits starting
		// with 1, such as 13800000000.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/**
	 * 6到13位的密码
	 */
	public static boolean isPassword(String pwd) {
		// Only the character count is checked, not which characters are used.
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 13;
	}

	/**
	 * 只含数字（空字符串也返回true）
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d*");
	}
}
