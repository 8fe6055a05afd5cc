/*
 * Turns a pushed JSON message into a system notification that opens one of three screens. The
 * message arrives as the "push_message" extra in onStartCommand, which parses it on the main
 * thread before passing the intent to the IntentService base; onHandleIntent only logs. showNotify
 * copies gid, title and url into extras, sets "frompush" to "true" and picks the target activity
 * from the "type" field. showNotification then posts the notification under an id taken from the
 * title. onCreate must run first because it sets mContext and mNotificationManager, which both
 * steps use.
 */
package com.renlaren.glasses.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.renlaren.glasses.R;
import com.renlaren.glasses.ui.activity.GoodsDetailActivity;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;
import com.renlaren.glasses.ui.activity.WebviewActivity;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushService extends IntentService {
	private static final String TAG = "MyPushService";

	/**
	 * Values of the message's "type" field; any other value, including 0 when the key is missing,
	 * posts no notification.
	 */
	private final static int SHOUYE_TYPE = 1;
	private final static int DETAIL_TYPE = 2;
	private final static int WEBPAGE_TYPE = 3;

	private Context mContext = null;
	private NotificationManager mNotificationManager;

	public MyPushService() {
		super(TAG);
		YokaLog.d(TAG, "MyPushService() ");
	}

	/**
	 * The name argument is ignored; the worker thread is always named TAG.
	 */
	public MyPushService(String name) {
		super(TAG);
		YokaLog.d(TAG, "MyPushService(String name) ");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		YokaLog.d(TAG, "MyPushService()==onCreate ");
		mContext = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives null, and showNotify then returns without posting anything.
		String msg = intent.getStringExtra("push_message");
		YokaLog.d(TAG, "MyPushService()==onStartCommand=msg is " + msg);
		showNotify(msg);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		YokaLog.d(TAG, "MyPushService()==onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		YokaLog.d(TAG, "MyPushService()==onBind");
		return super.onBind(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		YokaLog.d("MyReceiver", "MyPushService()==onHandleIntent=intent.getAction() is " + intent.getAction());
	}

	private void showNotify(String message) {
		YokaLog.d(TAG, "MyPushService()==showNotify==message is " + message);
		if (!StringUtil.checkStr(message)) {
			return;
		}
		try {
			JSONObject jsobj = new JSONObject(message);
			int id = jsobj.optInt("id");
			String tit = jsobj.optString("tit");
			String msg = jsobj.optString("msg");
			String gid = jsobj.optString("gid");
			int type = jsobj.optInt("type");
			String url = jsobj.optString("url");

			Bundle bundle = new Bundle();

			bundle.putString("push_gid", gid);
			bundle.putString("push_title", tit);
			bundle.putString("push_url", url);
			bundle.putString("frompush", "true");

			Intent intent = new Intent();
			intent.putExtras(bundle);
			YokaLog.d(TAG, "showNotify()==id is " + id + ",msg is " + msg + ",gid is " + gid + ",type is " + type + ",url is " + url);

			switch (type) {
			case SHOUYE_TYPE:
				// Only the home-screen type sets FLAG_ACTIVITY_CLEAR_TOP; the other two types
				// launch their activity with no flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mContext, SlidingPresentshopActivity.class);
				showNotification(tit, msg, intent);
				break;
			case DETAIL_TYPE:
				intent.setClass(mContext, GoodsDetailActivity.class);
				showNotification(tit, msg, intent);
				break;
			case WEBPAGE_TYPE:
				intent.setClass(mContext, WebviewActivity.class);
				showNotification(tit, msg, intent);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies under title.hashCode(), so a later push with the same title replaces the one shown;
	 * a missing "tit" arrives as "" and maps to id 0.
	 */
	private void showNotification(String title, String summary, Intent intent) {

		Notification notification = new Notification(R.drawable.app_logo_show, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL applies the default sound, vibration and lights on top of the flags set
		// above.
		notification.defaults = Notification.DEFAULT_ALL;
		// Math.round(Math.random() * 100) gives a request code from 0 to 100, so separate pushes
		// usually get separate PendingIntents; FLAG_CANCEL_CURRENT makes a matching earlier one
		// give way so this tap carries the new extras.
		int rand = (int) Math.round(Math.random() * 100);
		PendingIntent contentIntent = PendingIntent.getActivity(this, rand, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, title, summary, contentIntent);
		mNotificationManager.notify(title.hashCode(), notification);
		YokaLog.d(TAG, "notify -> title hash code : " + title.hashCode());
	}

}
