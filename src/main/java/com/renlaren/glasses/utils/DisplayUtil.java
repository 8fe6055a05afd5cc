/*
 * Reads screen DisplayMetrics from a Context's resources, or from the system resources when the
 * Context is null, and derives pixel sizes from them.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸工具；ScreenUtil、DensityUtils、DeviceInfoUtil 都用这里的实现
 */
public class DisplayUtil {

	/**
	 * 屏幕宽高(px)：wh[0]宽，wh[1]高
	 */
	public static int[] wh = getWH(null);

	/**
	 * context为null时取系统的DisplayMetrics
	 */
	private static DisplayMetrics getMetrics(Context context) {
		return context == null ? Resources.getSystem().getDisplayMetrics()
				: context.getResources().getDisplayMetrics();
	}

	public static int[] getWH(Context context) {
		DisplayMetrics dm = getMetrics(context);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dp * getMetrics(context).density + 0.5f);
	}

	public static int dipToPixel(int dp) {
		// Uses the system metrics, so it needs no Context.
		return dip2px(null, dp);
	}

	/**
	 * 标题栏高度设为48dp
	 */
	public static void adapterHeadLayout(View headLayout) {
		// A null view, or one without layout params, is left unchanged. Otherwise 48dp becomes,
		// for example, 144px at density 3.
		if (headLayout == null) {
			return;
		}
		ViewGroup.LayoutParams params = headLayout.getLayoutParams();
		if (params != null) {
			params.height = dipToPixel(48);
			headLayout.setLayoutParams(params);
		}
	}
}
