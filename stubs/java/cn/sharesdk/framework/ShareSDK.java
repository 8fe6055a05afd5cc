/*
 * Plain stand-in for the ShareSDK share framework's cn.sharesdk.framework.ShareSDK, written for
 * this project (the SDK can't be had); members the app calls only. Both do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
	}

	public static void stopSDK(Context context) {
	}
}
