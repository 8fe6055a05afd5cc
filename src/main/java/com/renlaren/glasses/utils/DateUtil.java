/*
 * Makes a new SimpleDateFormat on each call, using the device's default time zone and locale.
 */
package com.renlaren.glasses.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 毫秒转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getFullDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
