/*
 * Stand-in for the Tencent open SDK's UI callback (com.tencent.tauth.IUiListener), with the methods
 * the app implements.
 */
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Result of a QQ login.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
