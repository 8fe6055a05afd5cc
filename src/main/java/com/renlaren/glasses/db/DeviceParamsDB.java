/*
 * Holds device and app details in static fields shared across the process; each stays null or zero
 * until assigned, except the constant platform.
 */
package com.renlaren.glasses.db;

/**
 * 平台公共参数
 */
public class DeviceParamsDB {
	/**
	 * 设备型号
	 */
	public static String deviceModel;

	/**
	 * 设备系统版本
	 */
	public static String systemVersion;

	/**
	 * APP版本号
	 */
	public static String appVersion;

	/**
	 * 渠道ID
	 */
	public static String channelID;

	/**
	 * 设备ID
	 */
	public static String deviceId;
	
	/**
	 * 当前网络类型
	 */
	public static String currentNetType;
	/**
	 * App 版本号
	 */
	public static int appVersionCode;

	/**
	 * 手机系统
	 */
	public static final String platform = "android";

	/**
	 * Stays null until assigned; no format is fixed here.
	 */
	public static String deviceSize;

}
