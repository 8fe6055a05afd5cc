/*
 * Static, mutable token and uid pairs for three social platforms.
 */
package com.renlaren.glasses.constants;

/**
 * 社交平台绑定信息
 */
public class UserDataConstants {
	public static String sinaToken;
	public static String sinaUid;
	public static String qqweiboToken;
	public static String qqweiboUid;
	public static String qqToken;
	public static String qqUid;
}
