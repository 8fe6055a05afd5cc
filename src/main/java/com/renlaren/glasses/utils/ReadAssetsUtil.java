/*
 * Reads whole asset files into memory through StreamUtil. It either returns the text or copies the
 * bytes to FileDir.APP_LOCAL_PATH_DIR.
 */
package com.renlaren.glasses.utils;

import android.content.Context;

import com.renlaren.glasses.constants.FileDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 文件工具（AssetsUtil 也用这里的实现）
 */
public class ReadAssetsUtil {

	private static byte[] readAsset(Context context, String assetName) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		// The finally block closes the asset stream, because readStream leaves it open.
		try {
			return StreamUtil.readStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 读取渠道号，读取失败时返回null
	 */
	public static String readAgencyID(Context context, String assetName) {
		try {
			// trim removes surrounding whitespace and line breaks from the asset text.
			return new String(readAsset(context, assetName), "UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把assets中的文件复制到FileDir.APP_LOCAL_PATH_DIR下，返回复制后的路径，失败时返回null
	 */
	public static String copyApkFromAssets(Context context, String assetName) {
		// The copy keeps the asset's name and overwrites any earlier copy. The directory must
		// already exist, or opening the file fails and the method returns null.
		File file = new File(FileDir.APP_LOCAL_PATH_DIR, assetName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(readAsset(context, assetName));
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
