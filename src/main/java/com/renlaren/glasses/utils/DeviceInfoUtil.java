/*
 * Gathers into one DeviceInfo the app version, the screen size in pixels, the device model, the
 * ANDROID_ID and the OS release.
 */
package com.renlaren.glasses.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.renlaren.glasses.model.DeviceInfo;

/**
 * 读取设备及应用信息
 */
public class DeviceInfoUtil {

	public static DeviceInfo getDeviceInfo(Context context) {
		// If the package lookup fails, the version name stays null and the version code stays 0,
		// and the method still returns a DeviceInfo.
		String versionName = null;
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int[] wh = DisplayUtil.getWH(context);
		// A null ANDROID_ID is passed on as an empty string.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new DeviceInfo(versionName, versionCode, wh[0], wh[1], Build.MODEL,
				deviceId == null ? "" : deviceId, Build.VERSION.RELEASE);
	}
}
