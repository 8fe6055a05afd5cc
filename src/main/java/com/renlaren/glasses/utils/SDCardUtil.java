/*
 * subPath is appended directly with no separator, so "/img" gives root + "/img" while "img" gives
 * root + "img".
 */
package com.renlaren.glasses.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡路径工具
 */
public class SDCardUtil {

	/**
	 * 存储卡根目录 + subPath，目录不存在时创建
	 */
	public static String getStoragePath(String subPath) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
