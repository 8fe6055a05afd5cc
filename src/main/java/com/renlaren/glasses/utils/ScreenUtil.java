/*
 * Forwards to DisplayUtil.getWidth to get the screen width in pixels.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;

/**
 * 屏幕宽度，实现见DisplayUtil
 */
public class ScreenUtil {

	public static int getWidth(Activity activity) {
		return DisplayUtil.getWidth(activity);
	}
}
