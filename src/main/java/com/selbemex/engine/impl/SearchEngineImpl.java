/*
 * Runs a guide search by POST or GET and parses the stored response either as a SearchGuidesInfo
 * object or as a list of GuideListGuide items. guideGuidesInfo records the url and, for POST, the
 * params, and keeps the body in jsonArr. Both getters re-post with those recorded values when no
 * body is stored. Which getter fits depends on whether the response is an object or a top-level
 * array.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.SearchEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.SearchGuidesInfo;
import com.selbemex.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class SearchEngineImpl implements SearchEngine {

    private String TAG = "ListingEngineImpl";
    /**
     * Raw body of the last search request; getSearchGuidesInfo reads it as an object,
     * getGuidesInfo as an array.
     */
    private String jsonArr;
    private String url;
    private HashMap<String, String> postParams;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public SearchGuidesInfo getSearchGuidesInfo() {
        // When no body is stored, a POST with the last recorded url and postParams is sent before
        // parsing.
        if (jsonArr == null) {
            jsonArr = guideGuidesInfo(url, postParams);
        }
        if (jsonArr != null) {
            try {
                SearchGuidesInfo guidesInfos = JSON.parseObject(jsonArr, SearchGuidesInfo.class);
                return guidesInfos;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;

    }

    @Override
    public List<GuideListGuide> getGuidesInfo() {
        if (jsonArr == null) {
            jsonArr = guideGuidesInfo(url, postParams);
        }
        if (jsonArr != null) {
            try {
                // Expects a top-level JSON array in the stored body.
                List<GuideListGuide> guidesInfos = JSON.parseArray(jsonArr, GuideListGuide.class);
                return guidesInfos;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }

    @Override
    public String guideGuidesInfo(String url, HashMap<String, String> postParam) {
        this.url = url;
        this.postParams = postParam;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();

        jsonArr = clientAdapter.sendRequestByPost(url, postParam);
        return jsonArr;
    }

    @Override
    public String guideGuidesInfo(String url) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonArr = clientAdapter.sendRequestByGet(url);
        return jsonArr;
    }
}
