/*
 * Wraps the Tencent SDK for QQ Zone. Logging in stores the token and openid in static
 * UserDataConstants. Depending on the isBind and isShare flags, it then posts a bind message,
 * continues into the share, or both. Results reach callers only as empty messages on the Handler
 * from setHandler; with no handler they are dropped. setShareParams and the flags must be set
 * before shareToQQSpace, because a share that first needs a login resumes only when isShare is
 * true.
 */
package com.renlaren.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ空间授权绑定与分享
 * 绑定：what 101；分享：what 1 成功，0 失败
 */
public class QQSpaceShare {
	private static final String TAG = "QQSpaceShare";
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	public Tencent mTencent;
	private Activity mActivity;
	private Handler mHandler;
	private boolean isShare;
	private boolean isBind;
	private String mImageUrl, mTitle, mSummary, mTargetUrl;

	public QQSpaceShare(Activity activity) {
		mActivity = activity;
		mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
		// A saved token is restored with no expiry, so the session can count as valid without a
		// new login.
		if (StringUtil.checkStr(UserDataConstants.qqToken)) {
			mTencent.setAccessToken(UserDataConstants.qqToken, null);
			mTencent.setOpenId(UserDataConstants.qqUid);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setIsShare(boolean isShare) {
		this.isShare = isShare;
	}

	public void setIsBind(boolean isBind) {
		this.isBind = isBind;
	}

	public void setShareParams(String imageUrl, String title, String summary, String targetUrl) {
		mImageUrl = imageUrl;
		mTitle = title;
		mSummary = summary;
		mTargetUrl = targetUrl;
	}

	/**
	 * QQ授权，成功后保存token；isShare时接着分享
	 */
	public void qqAuthLogin() {
		mTencent.login(mActivity, "all", new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				YokaLog.d(TAG, "qqAuthLogin()==response is " + response);
				String token = response.optString("access_token");
				// A response without access_token is handled like a cancel.
				if (!StringUtil.checkStr(token)) {
					onCancel();
					return;
				}
				UserDataConstants.qqToken = token;
				UserDataConstants.qqUid = response.optString("openid");
				mTencent.setAccessToken(token, response.optString("expires_in"));
				mTencent.setOpenId(UserDataConstants.qqUid);
				if (isBind) {
					sendMessage(101);
				}
				if (isShare) {
					shareToQQSpace();
				}
			}

			@Override
			public void onError(UiError e) {
				YokaLog.d(TAG, "qqAuthLogin()==error is " + e.errorMessage);
				// Errors reuse onCancel, so in bind-only mode a failed login posts nothing.
				onCancel();
			}

			@Override
			public void onCancel() {
				if (isShare) {
					sendMessage(0);
				}
			}
		});
	}

	/**
	 * 分享到QQ空间，未授权时先授权
	 */
	public void shareToQQSpace() {
		// If isShare is false, the share stops after login, and only the bind message follows when
		// isBind is set.
		if (!mTencent.isSessionValid()) {
			qqAuthLogin();
			return;
		}
		Bundle params = new Bundle();
		params.putString("title", mTitle);
		params.putString("summary", mSummary);
		params.putString("targetUrl", mTargetUrl);
		params.putString("imageUrl", mImageUrl);
		mTencent.shareToQzone(mActivity, params, new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				YokaLog.d(TAG, "shareToQQSpace()==response is " + response);
				// A ret of 0 maps to 1; any other value, or a missing ret (read as -1), maps to 0.
				sendMessage(response.optInt("ret", -1) == 0 ? 1 : 0);
			}

			@Override
			public void onError(UiError e) {
				YokaLog.d(TAG, "shareToQQSpace()==error is " + e.errorMessage);
				sendMessage(0);
			}

			@Override
			public void onCancel() {
				sendMessage(0);
			}
		});
	}

	/**
	 * 解除绑定
	 */
	public void clearQQData() {
		// Logs out of the SDK session and drops the static copies, so a QQSpaceShare built later
		// starts without a restored token.
		mTencent.logout(mActivity);
		UserDataConstants.qqToken = null;
		UserDataConstants.qqUid = null;
	}

	private void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
