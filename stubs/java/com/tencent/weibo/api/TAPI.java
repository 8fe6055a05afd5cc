/*
 * Stands in for the Tencent Weibo SDK's com.tencent.weibo.api.TAPI (posting to QQ weibo),
 * which can't be had: a plain stand-in, no Tencent service is reached. addPic keeps the post in
 * memory (posts) and answers as the service does: ret 0 when the OAuth token is the stand-in
 * account's, else ret 3 (not authorized).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class TAPI {

	/** Posted texts with their image path, newest last. */
	public static final java.util.List<String[]> posts = new java.util.ArrayList<String[]>();

	public String addPic(OAuthV1 oauth, String format, String content, String clientip, String picpath) {
		if (oauth == null || !OAuthV1.STANDIN_TOKEN.equals(oauth.getOauthToken())) {
			return "{\"ret\":3,\"errcode\":0,\"msg\":\"check sign error\"}";
		}
		int id;
		synchronized (posts) {
			posts.add(new String[] { content, picpath });
			id = posts.size();
		}
		return "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + id + "\"}}";
	}
}
