/*
 * Tencent Weibo binding and sharing over OAuth v1. authorize runs the sign-in, qqWeiboBindLogin
 * trades it for a token saved in static UserDataConstants, and addPic posts text and an image on a
 * worker thread. qqWeiboShare reuses a saved token without signing in again. Outcomes arrive as
 * Handler messages, and the isBind flag given with the handler decides whether a 102 message
 * follows a token exchange.
 */
package com.renlaren.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博授权绑定与分享
 * 绑定：what 102；分享：what 1 成功，0 失败，obj为进度框（可为null）
 */
public class QQweiboShare {
	private static final String TAG = "QQweiboShare";
	private static final String CALLBACK_URL = "null";
	private Activity mActivity;
	private Handler mHandler;
	private boolean isBind;

	public QQweiboShare(Activity activity) {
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
	 * 授权后绑定
	 */
	public void qqWeiboAuthLogin() {
		authorize(false, false, null, null);
	}

	private void authorize(boolean showProgress, boolean isShare, String content, String imgPath) {
		OAuthV1 oauth = new OAuthV1(CALLBACK_URL);
		oauth.authorize();
		YokaLog.d(TAG, "authorize()==status is " + oauth.getStatus());
		// Status 0 proceeds. Any other status is reported only when sharing, so a failed bind-only
		// sign-in posts nothing.
		if (oauth.getStatus() == 0) {
			qqWeiboBindLogin(oauth, showProgress, isShare, content, imgPath);
		} else if (isShare) {
			sendMessage(0, null);
		}
	}

	/**
	 * 用授权结果换取token并保存，isShare时接着分享
	 */
	public void qqWeiboBindLogin(OAuthV1 oauth, boolean showProgress, boolean isShare, String content, String imgPath) {
		// A failed exchange posts 0 with no dialog, even in bind mode.
		if (!oauth.accessToken()) {
			sendMessage(0, null);
			return;
		}
		UserDataConstants.qqweiboToken = oauth.getOauthToken();
		UserDataConstants.qqweiboUid = oauth.getName();
		if (isBind) {
			sendMessage(102, null);
		}
		if (isShare) {
			addPic(oauth, showProgress, content, imgPath);
		}
	}

	/**
	 * 分享到腾讯微博，未授权时先授权
	 */
	public void qqWeiboShare(boolean showProgress, String content, String imgPath) {
		if (StringUtil.checkStr(UserDataConstants.qqweiboToken)) {
			OAuthV1 oauth = new OAuthV1(CALLBACK_URL);
			// Only the saved token is put on this fresh OAuthV1.
			oauth.setOauthToken(UserDataConstants.qqweiboToken);
			addPic(oauth, showProgress, content, imgPath);
		} else {
			authorize(showProgress, true, content, imgPath);
		}
	}

	private void addPic(final OAuthV1 oauth, boolean showProgress, final String content, final String imgPath) {
		// Shown on the calling thread before the worker starts; the same dialog, or null, travels
		// as the message object.
		final ProgressDialog pdialog = showProgress ? ProgressDialog.show(mActivity, null, "正在分享...") : null;
		new Thread() {
			@Override
			public void run() {
				int what = 0;
				String result = new TAPI().addPic(oauth, "json", content, "127.0.0.1", imgPath);
				YokaLog.d(TAG, "addPic()==result is " + result);
				try {
					// Example: a reply {"ret":0} gives 1. A non-zero ret, a missing ret, or text
					// that is not JSON leaves what at 0.
					if (new JSONObject(result).optInt("ret", -1) == 0) {
						what = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMessage(what, pdialog);
			}
		}.start();
	}

	/**
	 * 解除绑定
	 */
	public void clearQQWeiboData() {
		UserDataConstants.qqweiboToken = null;
		UserDataConstants.qqweiboUid = null;
	}

	private void sendMessage(int what, Object obj) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, obj));
		}
	}
}
