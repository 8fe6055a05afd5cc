/*
 * Empties a directory recursively, depth first. Each delete result is ignored.
 */
package com.renlaren.glasses.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 删除目录下的所有文件及子目录，目录本身保留
	 */
	public static void deleteFiles(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null for a missing path or for a non-directory, and then nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file.getPath());
			}
			file.delete();
		}
	}
}
