/*
 * Fetches the latest version info from JsonDataService in the background and compares it with the
 * installed app's versionName. When the server's version is higher, it opens UpdateVersionActivity
 * with the server's fields in a Bundle. Both version strings become comparable numbers through
 * versionNum. setAutoUpdate must be called before checkUpdate to take effect. In auto mode a found
 * update also calls TimeService.getTime; in manual mode an up-to-date result shows a toast. A null
 * result from the service does nothing.
 */
package com.renlaren.glasses.ui.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renlaren.glasses.db.DeviceParamsDB;
import com.renlaren.glasses.db.service.TimeService;
import com.renlaren.glasses.model.VersionMessage;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.ui.activity.UpdateVersionActivity;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.MyAsyncTask;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

public class CheckUpdate {
	private Context mContext;
	/**
	 * False means a manual check, where an up-to-date result is reported with a toast.
	 */
	private boolean isAutoUpdate = false;
	/**
	 * Installed version as a versionNum number; it stays 0 if the package lookup fails.
	 */
	private long VersionNum;
	private String versionName;

	public CheckUpdate(Context con) {
		this.mContext = con;

	}

	public void setAutoUpdate(boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
	}

	public void checkUpdate() {
		new AsynCheckupdate(mContext).execute();

	}

	// 是否弹出升级窗口
	private class AsynCheckupdate extends MyAsyncTask {

		protected AsynCheckupdate(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... params) {
			JsonDataService dataService = new JsonDataService(mContext);
			return dataService.getVersion();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
					// android版本号，每段占三位，如: 1.2.3 为 1002003000
					VersionNum = versionNum(versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				VersionMessage versionMessage = (VersionMessage) result;
				String must = versionMessage.must;
				if ("1".equals(must)) {
					// mandatory upgrade; not handled here
				}
				// Stays 0 when versionNo fails checkStr, so such a server version never counts as
				// newer.
				long nowVersion = 0;
				String versionNo = versionMessage.versionNo;
				if (StringUtil.checkStr(versionNo)) {
					// Both versions become numbers with three digits a part, so they compare part by
					// part, e.g. "1.10" (1010000000) is newer than "1.9" (1009000000).
					nowVersion = versionNum(versionNo);
				}

				int localVersionCode = DeviceParamsDB.appVersionCode;

				if (nowVersion > VersionNum) {
					// 有最新版本
					if (isAutoUpdate) {
						TimeService service = new TimeService(mContext);
						service.getTime();
					}
					forwardActivity(versionMessage);
				} else {
					if (!isAutoUpdate) {
						ToastUtil.showToast(mContext, 0, "已是最新版本", true);
					}
				}
			}
		}
	}

	/**
	 * 版本号转成数字：最多四段，每段占三位，缺少的段为0
	 */
	private static long versionNum(String version) {
		// split takes a regex, so the dot is escaped; parseInt throws NumberFormatException on a
		// non-numeric part.
		String[] parts = version.split("\\.");
		long num = 0;
		// Always four rounds: "2.1" gives 2, 2001, 2001000, then 2001000000. Parts past the fourth
		// are ignored, and a part above 999 spills into the next slot.
		for (int i = 0; i < 4; i++) {
			num = num * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return num;
	}

	private void forwardActivity(VersionMessage versionMessage) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Every value is passed as the server's raw string, including the must flag under
		// "isMust".
		bundle.putString("version_title", versionMessage.appName);
		bundle.putString("version_size", versionMessage.size);
		bundle.putString("version_desc", versionMessage.appDesc);
		bundle.putString("version_url", versionMessage.link);
		bundle.putString("android_no", versionMessage.versionNo);
		bundle.putString("isMust", versionMessage.must);
		IntentUtil.activityForward(mContext, UpdateVersionActivity.class, bundle, false);

	}
}
