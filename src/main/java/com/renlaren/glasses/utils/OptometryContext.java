/*
 * Sends a GET for the given method through NetRequestService, logs the raw reply string and
 * returns it unchanged.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;

import com.renlaren.glasses.net.service.NetRequestService;

/**
 * 获取用户保存的验光数据（json）
 */
public class OptometryContext {
	private static final String TAG = "OptometryContext";

	public String getContext(Activity activity, String method) {
		String str = new NetRequestService(activity).requestData("GET", method, null, false);
		YokaLog.d(TAG, "getContext()==str is " + str);
		return str;
	}
}
