/*
 * Application subclass that, at process start, loads the saved user session and device parameters
 * into static holders, starts JPush, and records the activity manager and the UI thread. Other
 * code reaches the instance through the static mContext, which stays null until onCreate runs.
 * setJpushTag later builds a tag set from those static values and registers it with JPush, with
 * this object as the callback. A Handler made during construction calls popAllActivity on message
 * id 1 and runs actions queued by runOnUiThread.
 */
package com.renlaren.glasses;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renlaren.glasses.constants.FileDir;
import com.renlaren.glasses.db.DeviceParamsDB;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.model.DeviceInfo;
import com.renlaren.glasses.model.OrderInfoCoupon;
import com.renlaren.glasses.utils.DeviceInfoUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.ReadAssetsUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RenlaRenApplication extends Application implements TagAliasCallback {
	public static final String TAG = "YmallApplication";
	/**
	 * Assigned in onCreate, so any static access before then sees null.
	 */
	public static RenlaRenApplication mContext = null;

	public ActivityManager activityManager;

	public ArrayList<OrderInfoCoupon> couponList;

	public Thread mUiThread;

	/**
	 * Message id that makes mHandler call popAllActivity on the activity manager.
	 */
	public final int MSGID_KILLACTIVITYS = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread building this object, which for an
	 * Application is the main thread; runOnUiThread depends on that.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Relies on onCreate having already assigned activityManager.
			case (MSGID_KILLACTIVITYS):
				activityManager.popAllActivity();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the init calls below, because they pass mContext to the user and
		// device helpers.
		mContext = this;
		initUserData();
		initPramsData();
		// JPush starts only after user and device data are loaded; tags are not sent here but by a
		// separate call to setJpushTag.
		initJpush();
		activityManager = ActivityManager.getActivityManagerInstance();
		// onCreate runs on the main thread, so this records the UI thread; until it is set,
		// runOnUiThread compares against null and always posts.
		mUiThread = Thread.currentThread();
	}

	public void initJpush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	/**
	 * deviceId is always added, while userId, appVersion and userPhone go in only when
	 * StringUtil.checkStr accepts them; the HashSet collapses equal values, so a userId equal to
	 * userPhone yields one tag.
	 */
	public void setJpushTag() {
		YokaLog.d(TAG, "调用JPush API设置Tag==deviceId is " + DeviceParamsDB.deviceId + ",userId is " + UserData.userId);
		Set<String> tagSet = new HashSet<String>();
		tagSet.add(DeviceParamsDB.deviceId);
		if (StringUtil.checkStr(UserData.userId))
			tagSet.add(UserData.userId);
		if (StringUtil.checkStr(DeviceParamsDB.appVersion))
			tagSet.add(DeviceParamsDB.appVersion);
		if (StringUtil.checkStr(UserData.userPhone))
			tagSet.add(UserData.userPhone);
		// Alias is passed as null, and the outcome is reported to gotResult on this object.
		JPushInterface.setAliasAndTags(mContext, null, tagSet, this);

	}

	/**
	 * Returns null until setCouponList has been called.
	 */
	public ArrayList<OrderInfoCoupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(ArrayList<OrderInfoCoupon> couponList) {
		this.couponList = couponList;
	}

	/**
	 * Copies the stored id, token, phone and password flag from UserDataService into the static
	 * UserData fields, then logs them.
	 */
	public void initUserData() {
		UserDataService userService = new UserDataService(mContext);
		UserData.userId = userService.getUserId();
		UserData.userToken = userService.getUserToken();
		UserData.userPhone = userService.getUserPhone();
		UserData.haspwd = userService.hasPwd();
		YokaLog.d(TAG, "初始化用户信息==userId is " + UserData.userId + ",userPhone is " + UserData.userPhone + ",UserData.haspwd is "
				+ UserData.haspwd);
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	/**
	 * Fills the static DeviceParamsDB fields from DeviceInfoUtil, the AGENCY_FILE channel id read
	 * by ReadAssetsUtil, and the current network type name.
	 */
	public void initPramsData() {
		DeviceInfo deviceinfo = DeviceInfoUtil.getDeviceInfo(mContext);
		DeviceParamsDB.appVersion = deviceinfo.getSoftVersion();
		DeviceParamsDB.appVersionCode = deviceinfo.getAppVersionCode();
		DeviceParamsDB.channelID = ReadAssetsUtil.readAgencyID(mContext, FileDir.AGENCY_FILE);
		// Joins width and height with an asterisk, e.g. 1080 and 1920 give "1080*1920".
		DeviceParamsDB.deviceSize = deviceinfo.getScreenWidth() + "*" + deviceinfo.getScreenHeight();
		DeviceParamsDB.deviceModel = deviceinfo.getDeviceModel();
		DeviceParamsDB.deviceId = deviceinfo.getDeviceID();
		DeviceParamsDB.systemVersion = deviceinfo.getSystemVersion();
		DeviceParamsDB.currentNetType = NetworkUtil.getCurrentNetworkTypeName(mContext);
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	/*
	 * Runs the action at once on the UI thread, otherwise posts it there.
	 */
	public final void runOnUiThread(Runnable action) {
		// From any other thread the action is only queued on mHandler, so it may run after this
		// method has returned.
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}

	/**
	 * Receives the outcome of setAliasAndTags; the body does nothing with the code or the tags.
	 */
	@Override
	public void gotResult(int responsecoode, String arg1, Set<String> arg2) {

	}

	/**
	 * Returns the static instance, which is null before onCreate.
	 */
	public Context getContext() {
		return mContext;
	}
}
