/*
 * Loads the theme filter options with one HTTP GET, keeps the raw response, and parses it on
 * demand into a list of top-level option groups. getThemeCateInfo must be called before
 * getThemeCateCateInfo, because the parser reads only the stored body.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.ThemeCateEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.ThemeOptionOne;
import com.selbemex.util.LogUtil;

import java.util.List;

/**
 * 专题筛选分类（option_list）的实现：GET 请求并保存响应，解析为一级分类列表。
 */
public class ThemeCateEngineImpl implements ThemeCateEngine {

	private String TAG = "ThemeCateEngineImpl";

	/**
	 * Overwritten by every request, so a request that returns null also discards the body of the
	 * earlier one.
	 */
	private String jsonStr;

	@Override
	public boolean getThemeCateInfo(String url) {
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		return jsonStr != null;
	}

	@Override
	public List<ThemeOptionOne> getThemeCateCateInfo() {
		// The body is the array of option groups, in the order ThemeMenuFragment maps them to
		// form keys: [{"option_name": ..., "sub_option": [ThemeOptionTwo, ...]}, ...]. null when
		// there is no body or it does not parse.
		if (jsonStr != null) {
			try {
				return JSON.parseArray(jsonStr, ThemeOptionOne.class);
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
