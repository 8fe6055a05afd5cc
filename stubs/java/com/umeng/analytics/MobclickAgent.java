/*
 * Plain stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent, written for
 * this project (the SDK can't be had); members the app calls only. Nothing is reported: it
 * only counts resumes and pauses.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static int resumes;
	public static int pauses;

	public static void onResume(Context context) {
		resumes++;
	}

	public static void onPause(Context context) {
		pauses++;
	}
}
