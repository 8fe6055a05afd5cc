/*
 * Picks JPush custom-message broadcasts and forwards their text to MyPushService in the
 * "push_message" extra; any other action is only logged.
 */
package com.renlaren.glasses.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlaren.glasses.utils.YokaLog;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush的自定义消息，交给MyPushService显示通知
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		YokaLog.d(TAG, "onReceive()==action is " + intent.getAction());
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent service = new Intent(context, MyPushService.class);
			// getStringExtra gives null when the broadcast carries no message text.
			service.putExtra("push_message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			context.startService(service);
		}
	}
}
