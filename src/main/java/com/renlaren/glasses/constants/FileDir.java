/*
 * Names the agency id file, the downloaded apk's folder and file name, and a local time file.
 */
package com.renlaren.glasses.constants;

import com.renlaren.glasses.utils.SDCardUtil;

public class FileDir {
	public static final String AGENCY_FILE       = "agency.txt";
	

	/**
	 * Computed once through SDCardUtil when FileDir is first loaded.
	 */
	public static final String APP_LOCAL_PATH_DIR = SDCardUtil
			.getStoragePath("/app");
	public static final String APP_LOCAL_FILE_NAME = "liwudian.apk";
	public static final String IMG_DIR = "";
	public static final String TIME_FILE_NAME = "localtime";

}
