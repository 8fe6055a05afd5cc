/*
 * Single debug-level log call, where String.valueOf prints a null message as the text "null".
 */
package com.renlaren.glasses.utils;

import android.util.Log;

import com.renlaren.glasses.Config;

/**
 * 日志工具，只在调试模式(Config.IS_DEBUG)下输出
 */
public class YokaLog {

	public static void d(String tag, String msg) {
		if (Config.IS_DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
