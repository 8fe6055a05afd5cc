/*
 * Builds Alipay payments in two ways: a web URL carrying the order id, or a client payment. For a
 * client payment, the order fields are joined into a quoted key=value string, signed with the
 * merchant RSA key and handed to the Alipay SDK. The SDK call runs on a worker thread, and its
 * result string is posted back to the main thread. There payResult reads resultStatus and either
 * opens the success screen with the goods fields from setParams or shows a toast. So setParams
 * must be called before clientZhifubao if those fields are to be filled.
 */
package com.renlaren.glasses.zhifu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.standin.PayStandIn;
import com.renlaren.glasses.db.AliSecurityKeyData;
import com.renlaren.glasses.net.NetUrl;
import com.renlaren.glasses.ui.activity.ZhifuSuccessActivity;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：网页支付地址和客户端支付
 */
public class ZhifubaoClient {
	private static final String TAG = "ZhifubaoClient";
	private Activity mActivity;
	private String goods_id;
	private String goods_img;
	private String goods_name;
	private String goods_num;
	private String goods_price;

	public ZhifubaoClient(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 网页支付地址
	 */
	public String callZhifuByWeb(String orderId) {
		// The order id is appended as given, with no encoding.
		return NetUrl.getZhifuWebCallBack() + "&order_id=" + orderId;
	}

	/**
	 * 支付成功页显示的商品信息
	 */
	public void setParams(String goodsId, String goodsImg, String goodsName, String num, String price) {
		goods_id = goodsId;
		goods_img = goodsImg;
		goods_name = goodsName;
		goods_num = num;
		goods_price = price;
	}

	/**
	 * 客户端支付：订单信息用商户私钥签名后交给支付宝
	 */
	public void clientZhifubao(String orderSn, String subject, String body, String price) {
		final String payInfo;
		try {
			String orderInfo = getOrderInfo(orderSn, subject, body, price);
			// The signature covers orderInfo exactly as built. It is URL-encoded because Base64
			// output can contain +, / and = characters. The sign fields are appended only after
			// signing, so they are not part of the signed text.
			String sign = URLEncoder.encode(sign(orderInfo, AliSecurityKeyData.ALIPAY_PRIVATE_KEY), "UTF-8");
			payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			YokaLog.d(TAG, "clientZhifubao()==sign error " + e);
			ToastUtil.showToast(mActivity, 0, "支付信息有误，请稍后再试", true);
			return;
		}
		// Created here so the result can be posted to the main thread, where the toasts and the
		// activity start run.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 支付接口会阻塞，在子线程调用
		new Thread() {
			@Override
			public void run() {
				final String result = PayStandIn.pay(mActivity, payInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						payResult(result);
					}
				});
			}
		}.start();
	}

	private String getOrderInfo(String orderSn, String subject, String body, String price) {
		return "partner=\"" + AliSecurityKeyData.ALIPAY_PARTNER_ID + "\""
				+ "&seller_id=\"" + AliSecurityKeyData.ALIPAY_SELLER_ID + "\""
				+ "&out_trade_no=\"" + orderSn + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + NetUrl.getZhifuClientCallBack() + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/**
	 * RSA签名（SHA1withRSA），私钥为PKCS8格式的Base64串
	 */
	private static String sign(String content, String privateKey) throws Exception {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 结果形如 resultStatus={9000};memo={...};result={...}，9000为支付成功
	 */
	private void payResult(String result) {
		YokaLog.d(TAG, "payResult()==result is " + result);
		String status = null;
		// Example: "resultStatus={6001};memo={};result={}" splits into three items, the first
		// yields "6001", and the cancel toast shows. A string with no resultStatus item leaves
		// status null and falls through to the failure toast.
		for (String item : result.split(";")) {
			// If several resultStatus items appear, the last one wins.
			if (item.startsWith("resultStatus={") && item.endsWith("}")) {
				status = item.substring("resultStatus={".length(), item.length() - 1);
			}
		}
		if ("9000".equals(status)) {
			Bundle bundle = new Bundle();
			bundle.putString("goods_img", goods_img);
			bundle.putString("goods_name", goods_name);
			bundle.putString("goods_num", goods_num);
			bundle.putString("goods_price", goods_price);
			bundle.putString("goods_id", goods_id);
			IntentUtil.activityForward(mActivity, ZhifuSuccessActivity.class, bundle, true);
		} else if ("8000".equals(status)) {
			ToastUtil.showToast(mActivity, 0, "支付结果确认中", true);
		} else if ("6001".equals(status)) {
			ToastUtil.showToast(mActivity, 0, "支付已取消", true);
		} else {
			ToastUtil.showToast(mActivity, 0, "支付失败", true);
		}
	}
}
