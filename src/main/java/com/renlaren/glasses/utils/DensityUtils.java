/*
 * Forwards to DisplayUtil.dip2px, which rounds dp times screen density to pixels.
 */
package com.renlaren.glasses.utils;

import android.content.Context;

/**
 * dp转px，实现见DisplayUtil
 */
public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}
}
