/*
 * Reads start images back from ImageLoad's local cache, with no network access.
 */
package com.renlaren.glasses.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlaren.glasses.model.StartImg;
import com.renlaren.glasses.model.StartImgItem;

/**
 * 开屏图工具：图片由DownloadService下载到ImageLoad的本地目录，这里只读本地文件
 */
public class ImgDownloadUtil {

	/**
	 * 开屏图全部已下载到本地时返回true
	 */
	public static boolean checkImgExist(StartImg startImg) {
		// A null or empty list counts as not ready, so the caller gets false when there is nothing
		// to show.
		if (startImg == null || startImg.list == null || startImg.list.isEmpty()) {
			return false;
		}
		for (StartImgItem item : startImg.list) {
			if (!ImageLoad.isExist(item.url)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 读取本地图片，不存在时返回null
	 */
	public static Bitmap getBitmapByUrl(String url) {
		if (!ImageLoad.isExist(url)) {
			return null;
		}
		// decodeFile can still return null if the file exists but can't be decoded as an image.
		return BitmapFactory.decodeFile(ImageLoad.getLocalImgPath(url));
	}
}
