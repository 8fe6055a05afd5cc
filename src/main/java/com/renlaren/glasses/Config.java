/*
 * Holds app-wide constants: a connection timeout, storage thresholds, debug and server switches,
 * and heap tuning values.
 */
package com.renlaren.glasses;

public class Config {


	/**
	 * 连接时间
	 */
	public static final int CONNECT_TIME_OUT = 10000;

	/**
	 * 可用存储卡不足最小值
	 */
	public static final int SD_AVAIABLE_SIZE = 100;
	
	/**
	 * 调试模式开关,false：不打开,true：打开
	 */
	public final static boolean IS_DEBUG = BuildConfig.DEBUG;
	public static final int SDCARD_SPACE_UNVALIABLE = 100;
	/**
	 * true服务器地址为：内网<br>
	 * false外网
	 */
	public static final boolean IS_TEST = BuildConfig.DEBUG;


	/**
	 * 8 * 1024 * 1024 = 8,388,608 bytes.
	 */
	public static final int MIN_HEAP_SIZE = 8 * 1024 * 1024;// 8M
	public static final float TARGET_HEAP_UTILIZATION = 0.75f;

}
