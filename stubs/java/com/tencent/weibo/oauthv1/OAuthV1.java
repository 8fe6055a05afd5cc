/*
 * Stands in for the Tencent Weibo SDK's com.tencent.weibo.oauthv1.OAuthV1 (QQ weibo OAuth 1.0
 * sign-in), which can't be had: a plain stand-in, no Tencent service is reached. authorize
 * stands for the authorize web page and answers at once for a stand-in account (status 0 =
 * authorized); accessToken exchanges the verifier for the stand-in account's token.
 */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

public class OAuthV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String STANDIN_NAME = "standin-qqweibo-name";
	public static final String STANDIN_TOKEN = "standin-qqweibo-token";

	private String oauthCallback;
	private String oauthToken;
	private String oauthTokenSecret;
	private String oauthVerifier;
	private String name;
	/** 0 authorized, 1 not yet, 2 refused */
	private int status = 1;

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public void authorize() {
		oauthVerifier = "standin-verifier";
		status = 0;
	}

	public boolean accessToken() {
		if (status != 0 || oauthVerifier == null) {
			return false;
		}
		oauthToken = STANDIN_TOKEN;
		oauthTokenSecret = "standin-qqweibo-secret";
		name = STANDIN_NAME;
		return true;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOauthCallback() {
		return oauthCallback;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public String getOauthVerifier() {
		return oauthVerifier;
	}

	public String getName() {
		return name;
	}
}
