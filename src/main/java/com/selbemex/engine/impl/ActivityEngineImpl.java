/*
 * Fetches activity data by HTTP GET and turns it into an ActivityInfo. requestActivityInfo stores
 * the raw response in jsonStr and reports whether one arrived; getActivityInfo parses that stored
 * string, so it must be called after a request.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.ActivityEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.ActivityInfo;
import com.selbemex.util.LogUtil;

public class ActivityEngineImpl implements ActivityEngine {

	private String TAG = "ActivityEngineImpl";
	
	private String jsonStr;
	private String url;
	@Override
	public boolean requestActivityInfo(String url) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		return jsonStr != null ? true : false;
	}

	
	@Override
	public void saveJsonStr(String json) {

		
	}

	@Override
	public ActivityInfo getActivityInfo() {
		if(jsonStr != null){
			try{
				ActivityInfo activityInfo = JSON.parseObject(jsonStr, ActivityInfo.class);
				return activityInfo;
			}catch(JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		// Null when no response was stored or when parsing throws.
		return null;
	}

	
}
