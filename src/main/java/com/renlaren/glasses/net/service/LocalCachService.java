/*
 * Caches response strings per user in a SharedPreferences file named "cach" plus the user id. Each
 * cachData call commits a single key, and getCachData reads the whole file to look up one key.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.db.SharePreferDB;

import java.util.Collections;

/**
 * 按用户缓存接口返回的数据
 */
public class LocalCachService {

	private SharePreferDB mSharePreferDB;

	public LocalCachService(Context context, String userId) {
		mSharePreferDB = new SharePreferDB(context, "cach" + userId);
	}

	/**
	 * 没有缓存时返回null
	 */
	public String getCachData(String key) {
		return mSharePreferDB.readData().get(key);
	}

	public void cachData(String key, String value) {
		mSharePreferDB.saveData(Collections.singletonMap(key, value));
	}
}
