/*
 * Uploads device information by POST, keeps the response body, and parses it into a CommonResp
 * when asked. upPhoneInfo must be called before getUpPhoneInfoUp, which returns null when no body
 * was stored or the JSON cannot be parsed.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selbemex.engine.StatisticsEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.LogUtil;

import java.util.HashMap;

public class StatisticsEngineImpl implements StatisticsEngine {
    private final String TAG = "StatisticsEngineImpl";

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public CommonResp getUpPhoneInfoUp() {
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
    public boolean upPhoneInfo(String url, HashMap<String, String> postParams) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();

        jsonStr = clientAdapter.sendRequestByPost(url, postParams);

        // Reports only whether a body arrived; its content is read through getUpPhoneInfoUp.
        boolean isReq = jsonStr != null;
        return isReq;
    }


}
