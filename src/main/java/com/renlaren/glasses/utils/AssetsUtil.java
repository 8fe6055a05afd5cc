/*
 * Forwards to ReadAssetsUtil, which copies the asset to local storage and returns its path, or
 * null on failure.
 */
package com.renlaren.glasses.utils;

import android.content.Context;

/**
 * assets 文件复制，实现见ReadAssetsUtil
 */
public class AssetsUtil {

	public static String copyApkFromAssets(Context context, String assetName) {
		return ReadAssetsUtil.copyApkFromAssets(context, assetName);
	}
}
