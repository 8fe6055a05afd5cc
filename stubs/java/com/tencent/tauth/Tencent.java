/*
 * Stands in for the Tencent open SDK's com.tencent.tauth.Tencent (QQ sign-in and QZone share),
 * which can't be had: a plain stand-in, no QQ service is reached. login answers at once with
 * the token and openid of a stand-in account; shareToQzone needs a valid session and keeps the
 * shared parameters in memory (shares), then reports ret 0.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String STANDIN_OPENID = "standin-qq-openid";
	public static final String STANDIN_TOKEN = "standin-qq-token";

	/** What shareToQzone was given, newest last. */
	public static final java.util.List<Bundle> shares = new java.util.ArrayList<Bundle>();

	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public String getAppId() {
		return mAppId;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		mAccessToken = STANDIN_TOKEN;
		mOpenId = STANDIN_OPENID;
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", mOpenId);
			response.put("access_token", mAccessToken);
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(response);
		return 0;
	}

	/** login answers at once here, so no activity result is the SDK's own. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void logout(Context context) {
		mAccessToken = null;
		mOpenId = null;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (!isSessionValid()) {
			listener.onError(new UiError(100030, "not signed in", null));
			return;
		}
		synchronized (shares) {
			shares.add(new Bundle(params));
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(response);
	}
}
