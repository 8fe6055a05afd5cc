/*
 * Fetches payment settings from the server. getAlipayInfo reads the Alipay account values into an
 * Alipayinfo, copies them into static fields of AliSecurityKeyData and stores cdn_domain in
 * GoodsData, so code reading those statics sees new values only after a successful call.
 * getYinlianCheckCode returns the "data" object of the unipaysubmit reply for one id. Both return
 * null when StringUtil.checkStr rejects the reply, the JSON is malformed, or the status is not
 * 200.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.db.AliSecurityKeyData;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.model.Alipayinfo;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhifuService {
	private static final String TAG = "ZhifuService";
	public int code = -1;
	public boolean mNeedCach = false;
	private Context mContext = null;
	private NetRequestService mNetRequService = null;

	public ZhifuService(Context context) {
		this.mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean needCach) {
		mNeedCach = needCach;
	}

	public Alipayinfo getAlipayInfo() {
		String lableUrl = InterfaceParams.HELP_ALIPAY;
		String alipayInfo = mNetRequService.requestData("GET",
				lableUrl, null, mNeedCach);
		// the response carries the private key, so only its length is logged
		YokaLog.d(TAG, "获取支付宝账户相关信息str length is " + (alipayInfo == null ? 0 : alipayInfo.length()));
		Alipayinfo item = null;
		if (StringUtil.checkStr(alipayInfo)) {
			try {
				JSONObject obj = new JSONObject(alipayInfo);
				int status = obj.optInt("status");
				if (200 == status) {
					String cdn_domain = obj.optString("cdn_domain");
					// Overwritten on every 200 reply, with "" when the reply has no cdn_domain
					// key.
					GoodsData.cdn_domain = cdn_domain;
					JSONObject data = obj.optJSONObject("data");
					item = new Alipayinfo();
					item.ALIPAY_PARTNER_ID = data.optString("ALIPAY_PARTNER_ID");
					item.ALIPAY_SELLER_ID = data.optString("ALIPAY_SELLER_ID");
					// The private key comes from the reply key "RSA_PRIVATE_KEY" but is stored in
					// the ALIPAY_PRIVATE_KEY field.
					item.ALIPAY_PRIVATE_KEY = data.optString("RSA_PRIVATE_KEY");
					item.ALIPAY_PUBLIC_KEY = data.optString("ALIPAY_PUBLIC_KEY");
					AliSecurityKeyData.ALIPAY_PARTNER_ID = item.ALIPAY_PARTNER_ID;
					AliSecurityKeyData.ALIPAY_SELLER_ID = item.ALIPAY_SELLER_ID;
					AliSecurityKeyData.ALIPAY_PRIVATE_KEY = item.ALIPAY_PRIVATE_KEY;
					AliSecurityKeyData.ALIPAY_PUBLIC_KEY = item.ALIPAY_PUBLIC_KEY;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Example: id 42 requests "payment/unipaysubmit?id=42"; a 200 reply that has no "data" object
	 * also returns null.
	 */
	public JSONObject getYinlianCheckCode(int id) {
		String lableUrl = "payment/unipaysubmit?id=" + id;
		String checkCode = mNetRequService.requestData("GET", lableUrl,
				null, mNeedCach);
		YokaLog.d(TAG, "getYinlianCheckCode()==str is " + checkCode);

		JSONObject data = null;
		if (StringUtil.checkStr(checkCode)) {
			try {
				JSONObject obj = new JSONObject(checkCode);
				int status = obj.optInt("status");
				if (200 == status) {
					data = obj.optJSONObject("data");
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return data;
	}

}
