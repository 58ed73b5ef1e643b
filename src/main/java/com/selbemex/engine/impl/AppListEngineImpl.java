/*
 * Fetches the recommended-app list with one HTTP GET through the shared HttpClientAdapter and
 * keeps the raw response body in a field. requestAppsInfo must run first, and getAppsInfo then
 * parses that stored body into an AppsInfo with fastjson.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.AppListEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.AppsInfo;
import com.selbemex.util.LogUtil;

/**
 * 更多应用（精美应用）列表的实现：GET 请求并保存响应，解析为 AppsInfo。
 */
public class AppListEngineImpl implements AppListEngine {

	private String TAG = "AppListEngineImpl";

	/**
	 * Raw body of the most recent request. It is null before any request, and also after a request
	 * that returned nothing, which makes getAppsInfo return null.
	 */
	private String jsonStr;

	@Override
	public boolean requestAppsInfo(String url) {
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		return jsonStr != null;
	}

	@Override
	public AppsInfo getAppsInfo() {
		// Parses the body of the last request; null if there is none or it does not parse.
		if (jsonStr != null) {
			try {
				return JSON.parseObject(jsonStr, AppsInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public void saveJsonStr(String json) {
	}
}
