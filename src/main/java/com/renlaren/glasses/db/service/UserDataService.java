/*
 * Reads and writes the logged-in user's data in a preference store named userdata. Each getter
 * rereads the whole store and picks out one key, returning null when the store yields no map.
 * hasPwd looks up the password flag using the stored phone number itself as the key. clearData
 * wipes the store.
 */
package com.renlaren.glasses.db.service;

import android.content.Context;

import com.renlaren.glasses.db.SharePreferDB;
import com.renlaren.glasses.utils.StringUtil;

import java.util.Map;

/**
 * 用户信息
 *
 *
 */
public class UserDataService {
	/**
	 * 条件
	 */
	private SharePreferDB mSharePreferDB;
	private Context mActivity;

	/**
	 *
	 * @param
	 *            activity 上下文
	 */
	public UserDataService(Context activity) {
		mActivity = activity;
		mSharePreferDB = new SharePreferDB(mActivity, "userdata");
	}

	/**
	 * 保存用户信息
	 *
	 * @param map
	 *            用户信息
	 */
	public void saveData(Map<String, String> map) {
		// Keys written here must match the ones the getters read, such as newuserid.
		mSharePreferDB.saveData(map);
	}

	/**
	 * 获取用户userid
	 *
	 * @return 用户编号
	 */
	public String getUserId() {
		Map<String, String> maps = readUserData();
		return maps == null ? null : maps.get("newuserid");
	}

	/**
	 * 获取userToken
	 *
	 * @return 用户token
	 */
	public String getUserToken() {
		Map<String, String> maps = readUserData();
		return maps == null ? null : maps.get("newusertoken");
	}

	/**
	 * 获取用户手机账户
	 *
	 * @return 用户手机号
	 */
	public String getUserPhone() {
		Map<String, String> maps = readUserData();
		return maps == null ? null : maps.get("newuserphone");
	}

	/**
	 * 是否设置过密码
	 *
	 * @return 0没有设置
	 */
	public int hasPwd() {
		int pwd = 0;
		Map<String, String> maps = readUserData();
		// Example: with newuserphone holding p and the key p holding 1, the result is 1. A missing
		// phone or flag gives 0, and a non-numeric flag makes parseInt throw
		// NumberFormatException.
		if(maps!=null && StringUtil.checkStr(getUserPhone())){
            String haspwd  = maps.get(getUserPhone());
            if(StringUtil.checkStr(haspwd)){
                pwd = Integer.parseInt(haspwd);
            }
        }
		return  pwd;
	}
	/**
	 *  清楚用户存储的所有信息
	 */
	public void clearData(){
		mSharePreferDB.deletePreference();
	}


	/**
	 * 读取用户信息
	 *
	 * @return
	 */
	private Map<String, String> readUserData() {
		return mSharePreferDB.readData();
	}

}
