/*
 * Loads the featured page by HTTP GET and exposes it two ways. getFeaturedInfo splits the reply
 * into four JSON substrings held in the static jsonStrArr, which the four list getters parse by
 * fixed index, while requestFeaturedInfo keeps the whole reply for getFeturedInfo to map into one
 * FeatruedInfo. Both request methods set url and jsonStr. saveJsonStr passes JSON to
 * app.setFeaturedJson.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.FeaturedEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.FeatruedInfo;
import com.selbemex.pbean.FeaturedCrafter;
import com.selbemex.pbean.FeaturedFocusImage;
import com.selbemex.pbean.FeaturedGuideImage;
import com.selbemex.pbean.FeaturedWorkImage;
import com.selbemex.util.LogUtil;

import java.util.List;

/**
 * 推荐页面接口实现类
 */
public class FeaturedEngineImpl implements FeaturedEngine {

	private String TAG = "FeaturedEngineImpl";
	private String jsonStr;
	private String url;
	private List<FeaturedFocusImage> focusesInfo;
	private List<FeaturedGuideImage> guidesInfo;
	private List<FeaturedWorkImage> worksInfo;
	private List<FeaturedCrafter> craftersInfo;
	private String jsonFocus;
	private String jsonGuide;
	private String jsonWorks;
	private String jsonCrafter;

	/**
	 * Static, so it is shared by every instance and outlives any one of them; it is replaced only
	 * by a successful getFeaturedInfo and never reset to null.
	 */
	private static String[] jsonStrArr;

	@Override
	public List<FeaturedFocusImage> getFocusesInfo() {
		// A reload happens only while jsonStrArr is still null, using the last url stored; once
		// filled, later calls reuse the same substrings.
		if(jsonStrArr == null){
			getFeaturedInfo(url);
		}
		if(jsonStrArr != null){
			try{
				jsonFocus = jsonStrArr[0];LogUtil.i(TAG, jsonFocus);
				focusesInfo = JSON.parseArray(jsonFocus, FeaturedFocusImage.class);
				return focusesInfo;
			}catch(JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public List<FeaturedGuideImage> getGuidesInfo() {
		if(jsonStrArr == null){
			getFeaturedInfo(url);
		}
		if(jsonStrArr != null){
			try{
				jsonGuide = jsonStrArr[1];
				guidesInfo = JSON.parseArray(jsonGuide, FeaturedGuideImage.class);
				return guidesInfo;
			}catch(JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public List<FeaturedWorkImage> getWorksInfo() {
		if(jsonStrArr == null){
			getFeaturedInfo(url);
		}
		if(jsonStrArr != null){
			try{
				jsonWorks = jsonStrArr[2];
				worksInfo = JSON.parseArray(jsonWorks, FeaturedWorkImage.class);
				return worksInfo;
			}catch(JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public List<FeaturedCrafter> getCraftersInfo() {
		if(jsonStrArr == null){
			getFeaturedInfo(url);
		}
		if(jsonStrArr != null){
			try{
				jsonCrafter = jsonStrArr[3];
				craftersInfo = JSON.parseArray(jsonCrafter, FeaturedCrafter.class);
				return craftersInfo;
			}catch(JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public String[] getFeaturedInfo(String url) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		JSONObject json = null;
		try{
			json = JSON.parseObject(jsonStr);
		}catch(JSONException e){
			e.printStackTrace();
			LogUtil.i(TAG, "json解析异常");
		}
		// If the reply does not parse into an object, null is returned and jsonStrArr keeps its
		// earlier content. Slots are 0 focus_img, 1 hot_guides, 2 hot_works, 3 crafters; a missing
		// key leaves null in its slot.
		if(json != null){
			jsonStrArr = new String[4];
			jsonStrArr[0] = json.getString("focus_img");
			jsonStrArr[1] = json.getString("hot_guides");
			jsonStrArr[2] = json.getString("hot_works");
			jsonStrArr[3] = json.getString("crafters");
			return jsonStrArr;
		}
		return null;
	}

	@Override
	public boolean requestFeaturedInfo(String url) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		return jsonStr != null ? true : false;
	}

	@Override
	public FeatruedInfo getFeturedInfo() {
		// Parses the reply stored by either request method, so calling it after getFeaturedInfo
		// also works on that same text.
		if(jsonStr != null){
			try{
				FeatruedInfo featuredInfo = JSON.parseObject(jsonStr, FeatruedInfo.class);
				return featuredInfo;
			}catch (JSONException e){
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}


	@Override
	public void saveJsonStr(String json) {
		if(json != null){
			// Strings of two characters or fewer, such as {} or [], are not stored.
			if(json.length()>2){
				app.setFeaturedJson(json);
			}
		}
		

	}

}
