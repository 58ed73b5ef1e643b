/*
 * Fetches guide data over HTTP and turns the stored response into beans in two steps. A request
 * method, GET for content or POST for interactions, keeps the raw body in jsonStr and reports
 * whether one arrived. A getter then parses that stored body with fastjson. Callers must run the
 * request before the matching getter, and each getter reads whatever the latest request left, so a
 * later request replaces the body an earlier one fetched.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.util.LogUtil;

import java.util.HashMap;

public class GuideContentEngineImpl implements GuideContentEngine {
    /**
     * Raw body of the latest request; it is null before any request or when the adapter returned
     * nothing, and then every getter returns null.
     */
    private String jsonStr;
    private String TAG = "GuideContentEngineImpl";
    private String url;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public GuideContent getGuideContentInfo() {
        // A parse failure is logged and turned into null, so callers get null both when no body is
        // stored and when the JSON is malformed.
        if (jsonStr != null) {
            try {
                GuideContent content = JSON.parseObject(jsonStr, GuideContent.class);
                return content;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean getGuideContentInfo(String url) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByGet(url);
        // True means only that a non-null body arrived; its contents are not checked here.
        boolean isReq = jsonStr != null;
        return isReq;
    }

    @Override
    public boolean interactGuide(String url, HashMap<String, String> paramMap) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // This overwrites jsonStr, so content fetched earlier by getGuideContentInfo can no longer
        // be parsed after this call.
        jsonStr = clientAdapter.sendRequestByPost(url, paramMap);

        boolean isReq = jsonStr != null;
        return isReq;
    }

    @Override
    public CommonResp supportGuide() {
        // supportGuide, collectGuide, commentGuide and attentGuide parse the same stored body in
        // the same way, so which one is called changes nothing; the result reflects only the last
        // interactGuide or getGuideContentInfo call.
        if (jsonStr != null) {
            try {
                CommonResp resp = JSON.parseObject(jsonStr, CommonResp.class);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }

    @Override
    public CommonResp collectGuide() {
        if (jsonStr != null) {
            try {
                CommonResp resp = JSON.parseObject(jsonStr, CommonResp.class);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }

    @Override
    public CommonResp commentGuide() {
        if (jsonStr != null) {
            try {
                CommonResp resp = JSON.parseObject(jsonStr, CommonResp.class);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }

    @Override
    public CommonResp attentGuide() {
        if (jsonStr != null) {
            try {
                CommonResp resp = JSON.parseObject(jsonStr, CommonResp.class);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }
}
