/*
 * Fetches the guide category page by HTTP GET and splits it into two JSON substrings, the
 * focus_images part and the category part, which the two getters parse into lists. Each getter
 * refetches from the last url only while its own substring is null.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.GuideCateEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.GuideCateOne;
import com.selbemex.pbean.GuideFocusImage;
import com.selbemex.util.LogUtil;

import java.util.List;

public class GuideCateEngineImpl implements GuideCateEngine {

	private String TAG = "GuideCateEngineImpl";
	private String url;
	private String focusJson;
	private String cateInfo;
	
	@Override
	public boolean getGuideCateInfo(String url) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		String jsonArr = client.sendRequestByGet(url);//网络取值
		// Returns true once the reply parses as an object, even when a key is absent and its field
		// becomes null; after a failed request both fields keep their earlier values.
		if(jsonArr != null){
			try{
				JSONObject obj = JSON.parseObject(jsonArr);
				focusJson = obj.getString("focus_images");
				cateInfo = obj.getString("category");
				return true;
			}catch(JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return false;
	}

	@Override
	public List<GuideFocusImage> getGuideCateFocusInfo() {
		if(focusJson == null){
			getGuideCateInfo(url);
		}
		if(focusJson != null){
			try{
				List<GuideFocusImage> focusInfo = JSON.parseArray(focusJson, GuideFocusImage.class);
				return focusInfo;
			}catch (JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public List<GuideCateOne> getGuideCateCateInfo() {
		if(cateInfo == null){
			getGuideCateInfo(url);
		}
		if(cateInfo != null){
			try{
				// The local name shadows the field, so this.cateInfo selects the stored string.
				List<GuideCateOne> cateInfo = JSON.parseArray(this.cateInfo, GuideCateOne.class);
				return cateInfo;
			}catch(JSONException e){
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
