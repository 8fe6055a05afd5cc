/*
 * Asks the server, through RegLoginJsonService, whether the SMS code matches the phone number, and
 * turns the JSON reply into its status as a string.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;

import com.renlaren.glasses.net.service.RegLoginJsonService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单时校验短信验证码（验证码由 sms/login?type=auto 发送）
 */
public class CheckCodeUtils {
	private static final String TAG = "CheckCodeUtils";

	/**
	 * @return 校验结果status的十进制字符串，"200"为通过
	 */
	public String getCheckCode(Activity activity, String phone, String code) {
		String str = new RegLoginJsonService(activity).sendSms_verify(phone, code, "auto");
		YokaLog.d(TAG, "getCheckCode()==str is " + str);
		// A blank reply or invalid JSON leaves status at 0, so the method returns "0" and never
		// null.
		int status = 0;
		if (StringUtil.checkStr(str)) {
			try {
				status = new JSONObject(str).optInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return String.valueOf(status);
	}
}
