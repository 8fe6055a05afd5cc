/*
 * Stands in for the Sina Weibo Android SDK's com.weibo.sdk.android.sso.SsoHandler (Sina
 * sign-in), which can't be had: a plain stand-in, no Weibo client or web sign-in is reached.
 * authorize answers at once with the access token and uid of a stand-in account, so no
 * activity result ever comes back to authorizeCallBack.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SsoHandler {

	public static final String STANDIN_UID = "standin-sina-uid";
	public static final String STANDIN_TOKEN = "standin-sina-token";

	public interface AuthListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	public SsoHandler(Activity activity) {
	}

	public void authorize(AuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", STANDIN_TOKEN);
		values.putString("expires_in", "2592000");
		values.putString("uid", STANDIN_UID);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// the stand-in opens no sign-in screen, so no result of its own comes back here
	}
}
