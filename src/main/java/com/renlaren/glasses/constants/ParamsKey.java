package com.renlaren.glasses.constants;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 参数的key
 */
public class ParamsKey {

	/**
	 * 登录流程中打开的页面，登录成功后一起关闭
	 */
	public static ArrayList<Activity> list = new ArrayList<Activity>();

	/**
	 * 购物车id，Bundle的key及请求参数名
	 */
	public static final String cart_ids = "cart_ids";
}
