/*
 * Sina Weibo binding and sharing. sinaAuthLogin runs the SSO sign-in and stores the token and uid
 * in static UserDataConstants. upload posts the text, plus the image path kept in mImgPath,
 * through StatusesAPI. shareToSinaweibo skips the sign-in when a token is already saved. Each
 * outcome is a Handler message, and the isBind flag set with the handler chooses between bind
 * codes and share codes.
 */
package com.renlaren.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博授权绑定与分享
 * 绑定：what 103 成功，-103 失败；分享：what 1 成功，0 失败，obj为进度框（可为null）
 */
public class SinaweiboShare {
	private static final String TAG = "SinaweiboShare";
	private Activity mActivity;
	private Handler mHandler;
	private boolean isBind;
	private SsoHandler mSsoHandler;
	private String mImgPath;

	public SinaweiboShare(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param isBind true：账号绑定，false：分享
	 */
	public void setHandler(Handler handler, boolean isBind) {
		mHandler = handler;
		this.isBind = isBind;
	}

	/**
	 * Returns the SsoHandler of the latest sinaAuthLogin call, or null before the first one.
	 */
	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * 新浪授权
	 * @param isShare 授权后分享content
	 * @param showProgress 分享时显示进度框
	 */
	public void sinaAuthLogin(final boolean isShare, final boolean showProgress, final String content) {
		mSsoHandler = new SsoHandler(mActivity);
		mSsoHandler.authorize(new SsoHandler.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				YokaLog.d(TAG, "sinaAuthLogin()==uid is " + values.getString("uid"));
				if (!StringUtil.checkStr(token)) {
					// A missing token is reported the same way as a cancel.
					onCancel();
					return;
				}
				UserDataConstants.sinaToken = token;
				UserDataConstants.sinaUid = values.getString("uid");
				if (isBind) {
					sendMessage(103, null);
				}
				if (isShare) {
					upload(content, showProgress);
				}
			}

			@Override
			public void onCancel() {
				// In bind mode this posts -103 even if a share was also asked for.
				sendMessage(isBind ? -103 : 0, null);
			}
		});
	}

	/**
	 * 分享到新浪微博，未授权时先授权
	 */
	public void shareToSinaweibo(String text, String imgPath, String url) {
		// Kept in a field so that an upload which first waits for sign-in still finds the image.
		mImgPath = imgPath;
		// Example: text "Hi" and url "u" give "Hi u"; an empty url leaves just "Hi".
		String content = StringUtil.checkStr(url) ? text + " " + url : text;
		if (StringUtil.checkStr(UserDataConstants.sinaToken)) {
			upload(content, true);
		} else {
			sinaAuthLogin(true, true, content);
		}
	}

	private void upload(String content, boolean showProgress) {
		final ProgressDialog pdialog = showProgress ? ProgressDialog.show(mActivity, null, "正在分享...") : null;
		new StatusesAPI(UserDataConstants.sinaToken).upload(content, mImgPath, new StatusesAPI.RequestListener() {
			@Override
			public void onComplete(String response) {
				YokaLog.d(TAG, "upload()==response is " + response);
				// Any completed request counts as success; the response body is only logged.
				sendMessage(1, pdialog);
			}

			@Override
			public void onError(String message) {
				YokaLog.d(TAG, "upload()==error is " + message);
				sendMessage(0, pdialog);
			}
		});
	}

	/**
	 * 解除绑定
	 */
	public void clearSinaData() {
		UserDataConstants.sinaToken = null;
		UserDataConstants.sinaUid = null;
	}

	private void sendMessage(int what, Object obj) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, obj));
		}
	}
}
