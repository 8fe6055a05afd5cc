/*
 * Plain stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface, written for this
 * project (the Android push client can't be had); members the app calls only. Nothing is sent
 * anywhere: the settings are kept in static fields, and setAliasAndTags answers
 * gotResult(0, alias, tags) (0 = OK, tags never null) later on the main looper, like the real
 * SDK's asynchronous callback. deliverMessage stands for the push service handing the app a custom
 * message: it broadcasts ACTION_MESSAGE_RECEIVED with the message to the app's package, as the SDK does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static boolean debugMode;
	public static boolean initialized;
	public static String alias;
	public static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		final Set<String> result = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(newTags);
		alias = newAlias;
		tags = result;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, result);
				}
			});
		}
	}

	public static void deliverMessage(Context context, String message) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
