/*
 * Stands in for the UnionPay payment plug-in, which can't be had: a plain billing stand-in.
 * Given a transaction number (tn) it answers at once, as the plug-in does when it returns, by
 * starting the result activity with its result XML in extra "xml". The answer is always NOT
 * paid (respCode other than 0000); nothing is ever charged or marked paid.
 */
package cn.com.argorse.plugin.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UnionPayStandIn {

	public static final String RESP_CODE = "9999";
	public static final String RESP_DESC = "银联支付插件不可用，订单未支付";

	public static void startPay(Activity activity, Class<?> resultActivity, String tn) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<upomp application=\"PayOrder.Rsp\">"
				+ "<tn>" + (tn == null ? "" : tn.replace("&", "&amp;").replace("<", "&lt;")) + "</tn>"
				+ "<respCode>" + RESP_CODE + "</respCode>"
				+ "<respDesc>" + RESP_DESC + "</respDesc>"
				+ "</upomp>";
		Intent intent = new Intent(activity, resultActivity);
		intent.putExtra("xml", xml);
		activity.startActivity(intent);
	}
}
