/*
 * Starts an Activity by class, optionally with extras, and optionally closes the starting
 * Activity.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具
 */
public class IntentUtil {

	/**
	 * 跳转到to页面
	 * @param extras 可为null
	 * @param finishFrom true时关闭from页面
	 */
	public static void activityForward(Context from, Class<?> to, Bundle extras, boolean finishFrom) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// 非Activity的Context启动页面需要新任务
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
		// finishFrom has no effect for a non-Activity Context, since only an Activity can be
		// finished.
		if (finishFrom && from instanceof Activity) {
			((Activity) from).finish();
		}
	}

	/**
	 * The result comes back to from.onActivityResult with the same requestCode.
	 */
	public static void startActivityForResult(Activity from, Class<?> to, int requestCode, Bundle extras) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivityForResult(intent, requestCode);
	}
}
