/*
 * Reports a desktop widget click to Umeng analytics as event "widget", with the widget id as text
 * for its value, and logs it in debug builds.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 桌面widget点击统计
 */
public class WidgetTongjiUtli {
	private static final String TAG = "WidgetTongjiUtli";

	public static void widgetTongji(Activity activity, int widgetId) {
		YokaLog.d(TAG, "widget点击统计==widgetId is " + widgetId);
		MobclickAgent.onEvent(activity, "widget", String.valueOf(widgetId));
	}
}
