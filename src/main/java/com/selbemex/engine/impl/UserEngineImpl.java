/*
 * Sends user requests through the shared HTTP adapter, as a POST with form params or as a GET, and
 * parses the single stored response into whichever bean the caller asks for. requestUser stores
 * the body in jsonStr, and every getter parses that same body, so the caller must pair each getter
 * with the request it just made. Only getRegistUser and getLoginUser send a request again by
 * themselves when no body is stored; the other getters return null. Parse errors are logged and
 * turned into null.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.UserEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.AttentList;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DialogInfo;
import com.selbemex.pbean.PlatFriendList;
import com.selbemex.pbean.User;
import com.selbemex.pbean.UserCollects;
import com.selbemex.pbean.UserHome;
import com.selbemex.util.LogUtil;

import java.util.HashMap;

public class UserEngineImpl implements UserEngine {
    private String TAG = "UserEngineImpl";
    /**
     * Raw body of the latest requestUser call, shared by all getters; it is null until a request
     * returns a body.
     */
    private String jsonStr;
    private String url;
    /**
     * Params of the last POST requestUser, kept so getRegistUser and getLoginUser can send it
     * again; the GET overload leaves this field unchanged.
     */
    private HashMap<String, String> postParams;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public User getRegistUser() {
        // Because of short-circuiting, the request is sent again with the recorded url and
        // postParams only when jsonStr is null, and parsing goes ahead only if that new request
        // produced a body.
        if (jsonStr != null || requestUser(url, postParams)) {
            try {
                User user = JSON.parseObject(jsonStr, User.class);
                return user;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }else{
            return null;
        }
    }

    @Override
    public User getLoginUser() {
        // Same retry rule and stored request as getRegistUser, so both methods parse the same
        // body.
        if (jsonStr != null || requestUser(url, postParams)) {
            try {
                User user = JSON.parseObject(jsonStr, User.class);
                return user;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }else{
            return null;
        }
    }

    @Override
    public boolean requestUser(String url, HashMap<String, String> registParams) {
        this.url = url;
        this.postParams = registParams;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByPost(url, registParams);
        // Logs only whether a body arrived, never the body itself.
        LogUtil.i(TAG, "response received: " + (jsonStr != null));
        boolean isReq = jsonStr != null;
        return isReq;
    }

    @Override
    public boolean requestUser(String url) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // The GET overload overwrites jsonStr as well, so a body from an earlier POST is lost
        // after this call.
        jsonStr = clientAdapter.sendRequestByGet(url);

        boolean isReq = jsonStr != null;
        return isReq;
    }

    @Override
    public DialogInfo getDialogInfo() {
        if (jsonStr != null) {
            try {
                DialogInfo dialogInfo = JSON.parseObject(jsonStr, DialogInfo.class);
                return dialogInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public CommonResp getSendResp() {
        if (jsonStr != null) {
            try {
                // The body is parsed to a JSONObject first so "_id" can be read from the raw tree
                // and set on the bean after binding; a missing "_id" sets null.
                JSONObject jo = JSON.parseObject(jsonStr);
                CommonResp resp = JSON.toJavaObject(jo, CommonResp.class);
                String _id = jo.getString("_id");
                resp.set_id(_id);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public CommonResp getLogOutResp() {
        if (jsonStr != null) {
            try {
                CommonResp resp = JSON.parseObject(jsonStr, CommonResp.class);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public UserHome getUserHome() {
        if (jsonStr != null) {
            try {
                JSONObject jo = JSON.parseObject(jsonStr);
                // Same two-step binding as getSendResp: bind the bean first, then copy "_id" from
                // the raw object.
                UserHome home = JSON.toJavaObject(jo, UserHome.class);
                String _id = jo.getString("_id");
                home.set_id(_id);
                return home;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public AttentList getUserAttents() {
        if (jsonStr != null) {
            try {
                // Like the remaining getters, this binds the stored body directly and sends no
                // follow-up request when jsonStr is null.
                AttentList attentList = JSON.parseObject(jsonStr, AttentList.class);
                return attentList;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public PlatFriendList getUserPlateformFriends() {
        if (jsonStr != null) {
            try {
                PlatFriendList friendList = JSON.parseObject(jsonStr, PlatFriendList.class);
                return friendList;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public UserCollects getUserCollects() {
        if (jsonStr != null) {
            try {
                UserCollects collects = JSON.parseObject(jsonStr, UserCollects.class);
                return collects;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public CommonResp deleteUserCollects() {
        if (jsonStr != null) {
            try {
                // Parses whatever body the last requestUser call stored, so the caller must send
                // the matching request just before this.
                CommonResp resp = JSON.parseObject(jsonStr, CommonResp.class);
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }
}
