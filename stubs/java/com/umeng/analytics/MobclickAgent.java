/*
 * Plain stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent, written for
 * this project (the SDK can't be had); members the app calls only. Nothing is reported: it
 * only counts resumes and pauses and keeps the events (id and label), newest last.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static int resumes;
	public static int pauses;
	public static final java.util.List<String[]> events = new java.util.ArrayList<String[]>();

	public static void onResume(Context context) {
		resumes++;
	}

	public static void onPause(Context context) {
		pauses++;
	}

	public static void onEvent(Context context, String eventId, String label) {
		synchronized (events) {
			events.add(new String[] { eventId, label });
		}
	}
}
