/*
 * Stand-in for the Tencent open SDK's entry point (com.tencent.tauth.Tencent), written from the
 * app's calls. There is no network and no QQ: a login is answered with the account a setting hands
 * it, the JVM system properties oauth.qq.openid, oauth.qq.nickname, oauth.qq.gender and
 * oauth.qq.figureurl_qq_2. Without an openid the login is cancelled. The session is kept in memory
 * for all instances and app ids. Callbacks come on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ login and open API requests.
 */
public class Tencent {

	/** openid of the logged-in QQ account, or null. */
	private static volatile String sessionOpenid;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return sessionOpenid != null;
	}

	/** Logs in with the oauth.qq.openid account; cancelled when none is set. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		// Unlike the SDK, which opens QQ or a web login, the stub ignores activity and scope and
		// reads the account from system properties.
		final String openid = account("openid");
		if (openid != null) {
			sessionOpenid = openid;
		}
		post(new Runnable() {
			public void run() {
				if (openid == null) {
					listener.onCancel();
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openid);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}

	/**
	 * Answers the simple user info of the logged-in account (nickname, gender, figureurl_qq_2);
	 * without a session the answer carries a non-zero ret.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		// graphPath, params and httpMethod are ignored, so every request gets the same profile
		// answer, where the SDK calls the named open API over the network.
		final boolean loggedIn = isSessionValid();
		post(new Runnable() {
			public void run() {
				JSONObject response = new JSONObject();
				try {
					if (loggedIn) {
						response.put("ret", 0);
						for (String key : new String[] { "nickname", "gender", "figureurl_qq_2" }) {
							String v = account(key);
							response.put(key, v == null ? "" : v);
						}
					} else {
						response.put("ret", -1);
						response.put("msg", "not logged in");
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response, state);
			}
		});
	}

	/** No QQ activity is ever started here, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		sessionOpenid = null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String account(String key) {
		String v = System.getProperty("oauth.qq." + key);
		return v == null || v.isEmpty() ? null : v;
	}
}
