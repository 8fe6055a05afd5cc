/*
 * Starts a UnionPay payment from the given activity. setParams first stores the goods details in
 * static GoodsData fields. yinLianzhifu then hands the transaction number to the UnionPay plugin,
 * along with PayResultActivity as the screen to return to.
 */
package com.renlaren.glasses.zhifu;

import android.app.Activity;

import cn.com.argorse.plugin.unionpay.UnionPayStandIn;

import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.ui.activity.PayResultActivity;
import com.renlaren.glasses.utils.YokaLog;

/**
 * 银联支付：调起银联支付插件，结果xml返回PayResultActivity
 */
public class YinlianZhifu {
	private static final String TAG = "YinlianZhifu";
	private Activity mActivity;

	public YinlianZhifu(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 保存商品信息，支付结果页使用
	 */
	public void setParams(String goodsImg, String goodsName, String num, String price, String goodsId) {
		// These are static fields, so the latest call from any instance wins.
		GoodsData.goods_image = goodsImg;
		GoodsData.goods_name = goodsName;
		GoodsData.goods_num = num;
		GoodsData.goods_price = price;
		GoodsData.goods_id = goodsId;
	}

	/**
	 * @param tn 银联交易流水号
	 */
	public void yinLianzhifu(String tn) {
		YokaLog.d(TAG, "yinLianzhifu()==tn is " + tn);
		UnionPayStandIn.startPay(mActivity, PayResultActivity.class, tn);
	}
}
