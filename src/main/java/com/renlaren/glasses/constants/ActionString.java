/*
 * Collects action strings for menu, search, goods detail, address and wish-list events, plus
 * integer request and result codes used in pairs, where each result code is its request code plus
 * one.
 */
package com.renlaren.glasses.constants;

public class ActionString {

	// 菜单项action
	public static final String LEFT_MENU_SAIXUAN = "com.ymall.presentshop.left.menu.saixuan";
	/**
	 * Left and right variants differ only in their left or right path segment.
	 */
	public static final String RIGHT_MENU_SAIXUAN = "com.ymall.presentshop.right.menu.saixuan";

	public static final String LEFT_MENU_DATA = "com.ymall.presentshop.left.menu.data";
	public static final String RIGHT_MENU_DATA = "com.ymall.presentshop.right.menu.data";

	// 搜索action
	public static final String SEARCH_CONTENT = "com.ymall.presentshop.left.menu.search";

	// 商品详情action
	public static final String GOODS_INFO_ACTION = "com.ymall.presentshop.goodsinfo.action";
	public static final String GOODS_INFO_SEARCH_ACTION = "com.ymall.presentshop.goodsinfo.search.action";

	// 设置收货人地址操作action
	public static final String SET_SHOUHUOREN_ADDR = "com.ymall.presentshop.goodsinfo.set.shouhuorenaddr";
	public static final String DEL_SHOUHUOREN_ADDR = "com.ymall.presentshop.goodsinfo.del.shouhuorenaddr";
	// 心愿操作
	public static final String MYLIKE_OPERATE = "com.ymall.presentshop.goodsinfo.set.mylike";

	/**
	 * Request codes run from 1 to 16 with no repeats; keep new ones distinct so returning results
	 * can be told apart.
	 */
	public static final int SEARCH_REQUEST_CODE = 1;
	public static final int SEARCH_RESULT_CODE = 2;

	public static final int TUIKUAN_REQUEST_CODE = 3;
	public static final int TUIKUAN_RESULT_CODE = 4;
	
	public static final int WAITINGPAY_REQUESTCODE = 9;
	public static final int WAITINGPAY_RESULTCODE = 10;
	
	public static final int GOODSDETAIL_REQUESTCODE = 11;
	public static final int GOODSDETAIL_RESULTCODE = 12;
	
	public static final int CHOOSETAOCAN_REQUESTCODE = 13;
	public static final int CHOOSETAOCAN_RESULTCODE = 14;

	public static final int CHOOSEDUSHU_REQUESTCODE = 15;
	public static final int CHOOSEDUSHU_RESULTCODE = 16;

	/**
	 * Listed out of numeric order: the 5/6 and 7/8 pairs fill the gap between 3/4 and 9/10.
	 */
	public static final int CHANGE_ADDR_REQUESTCODE = 5;
	public static final int CHANGE_ADDR_RESULTCODE = 6;
	
	public static final int COUPN_REQUESTCODE = 7;
	public static final int COUPN_RESULTCODE = 8;
}
