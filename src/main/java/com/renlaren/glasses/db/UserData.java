package com.renlaren.glasses.db;

/**
 * 登录用户信息
 *
 *
 */
public class UserData {
	/**
	 * 用户编号
	 */
	public static String userId;
	/**
	 * 用户手机
	 */
	public static String userPhone;
	/**
	 * 用户Token
	 */
	public static String userToken;
	/**
	 * 用户密码
	 */
	public static String user_password;
	/**
	 * haspwd为0则用户没有密码
	 */
	public static int haspwd;
	/**
	 * 是否开启消息推送
	 */
	public static String App_limit = "10";

}
