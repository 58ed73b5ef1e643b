/*
 * Sends guide-publishing requests and parses their replies. upImage posts a file, one upRecentInfo
 * posts form parameters and the other sends a GET, and all three overwrite the single jsonStr
 * field. Each getter parses whatever that field holds into its own bean type, so a getter must be
 * called right after the request whose reply it expects, before the next request replaces it.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CGuideCateInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideTag;
import com.selbemex.util.LogUtil;

import java.io.File;
import java.util.HashMap;

public class CreateGuideEngineImpl implements CreateGuideEngine {

	private String TAG = "CreateGuideEngineImpl";

	/**
	 * Last raw response from any request method; null until one succeeds, and null again after a
	 * request that returns nothing.
	 */
	private String jsonStr;
	private String url;
	private File file;
	@Override
	public boolean upImage(String url, File file, HashMap<String, String> paramMap) {
		this.url = url;
		this.file = file;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.postImage(file, url, paramMap);
		return jsonStr != null ? true : false;
	}

	/**
	 * Each getter returns null when no response is stored or the text does not parse into its
	 * type; parsing does not clear jsonStr, so a getter can be called repeatedly on the same
	 * reply.
	 */
	@Override
	public CommonResp getUpInfoRep() {
		if(jsonStr != null){
			try {
				CommonResp re = JSON.parseObject(jsonStr, CommonResp.class);
				return re;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public CommonResp getCreateGuideRep() {
		if(jsonStr != null){
			try {
				CommonResp re = JSON.parseObject(jsonStr, CommonResp.class);
				return re;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public CommonResp getDeleteStepResp() {
		if(jsonStr != null){
			try {
				CommonResp re = JSON.parseObject(jsonStr, CommonResp.class);
				return re;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public GuideTag getTags() {
		if(jsonStr != null){
			try {
				GuideTag re = JSON.parseObject(jsonStr, GuideTag.class);
				return re;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	@Override
	public boolean upRecentInfo(String url, HashMap<String, String> paramMap) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByPost(url, paramMap);
		if(jsonStr != null){
			LogUtil.i(TAG, jsonStr);
			return true;
		}
		return false;
	}


	@Override
	public CGuideCateInfo getGuideCateInfo() {
		if(jsonStr != null){
			try {
				CGuideCateInfo re = JSON.parseObject(jsonStr, CGuideCateInfo.class);
				return re;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i(TAG, "json解析异常");
			}
		}
		return null;
	}

	/**
	 * GET variant with the same storage and logging as the POST overload, but without a parameter
	 * map.
	 */
	@Override
	public boolean upRecentInfo(String url) {
		this.url = url;
		HttpClientAdapter client = HttpClientAdapter.getInstanceClient();
		jsonStr = client.sendRequestByGet(url);
		if(jsonStr != null){
			LogUtil.i(TAG, jsonStr);
			return true;
		}
		return false;
	}

}
