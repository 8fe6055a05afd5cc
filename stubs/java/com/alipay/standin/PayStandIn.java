/*
 * Stands in for the Alipay mobile payment SDK (its pay task), which can't be had: a plain
 * billing stand-in. It takes the signed order string and always answers NOT paid, as the SDK
 * answers when the user cancels (resultStatus 6001). Nothing is ever charged or marked paid.
 */
package com.alipay.standin;

import android.app.Activity;

public class PayStandIn {

	/** The order strings handed over, newest last. */
	public static final java.util.List<String> orders = new java.util.ArrayList<String>();

	public static String pay(Activity activity, String orderInfo) {
		synchronized (orders) {
			orders.add(orderInfo);
		}
		return "resultStatus={6001};memo={stand-in: no Alipay service, not paid};result={}";
	}
}
