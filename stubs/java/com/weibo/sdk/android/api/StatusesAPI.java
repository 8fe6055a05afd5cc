/*
 * Stands in for the Sina Weibo Android SDK's status API (posting a weibo), which can't be had:
 * a plain stand-in, no Weibo service is reached. upload keeps the post in memory (posts) and
 * answers with the new status, or an error when the token is not the stand-in account's.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.sso.SsoHandler;

public class StatusesAPI {

	public interface RequestListener {
		void onComplete(String response);

		void onError(String message);
	}

	/** Posted texts with their image path, newest last. */
	public static final java.util.List<String[]> posts = new java.util.ArrayList<String[]>();

	private final String mAccessToken;

	public StatusesAPI(String accessToken) {
		mAccessToken = accessToken;
	}

	public void upload(String content, String imgPath, RequestListener listener) {
		if (!SsoHandler.STANDIN_TOKEN.equals(mAccessToken)) {
			listener.onError("{\"error_code\":21332,\"error\":\"invalid_access_token\"}");
			return;
		}
		int id;
		synchronized (posts) {
			posts.add(new String[] { content, imgPath });
			id = posts.size();
		}
		listener.onComplete("{\"id\":" + id + ",\"text\":" + org.json.JSONObject.quote(content) + "}");
	}
}
