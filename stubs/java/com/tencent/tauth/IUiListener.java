/*
 * Stands in for the Tencent open SDK's com.tencent.tauth.IUiListener (QQ sign-in and share
 * callbacks), which can't be had: a plain stand-in with the members the app calls.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
