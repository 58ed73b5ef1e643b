/*
 * Fetches notifications with a GET, keeps the raw body, and later parses it into a Notifications
 * bean whose list items also get their "_id" from the raw JSON. requestNotifications must run
 * first; getNotificationList returns null until a body has been stored, or when parsing fails.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.Notification;
import com.selbemex.pbean.Notifications;
import com.selbemex.util.LogUtil;

import java.util.List;

public class NotificationEngineImpl implements NotificationEngine {
    /**
     * Raw body of the last requestNotifications call; it stays null until a call returns a body.
     */
    private String jsonStr;
    private String TAG = "UserEngineImpl";
    private String url;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public Notifications getNotificationList() {
        if (jsonStr != null) {
            try {
                // Parsing to a JSONObject first lets the same tree feed both the bean binding and
                // the raw "list" lookup below.
                JSONObject jo = JSON.parseObject(jsonStr);
                Notifications notifies = JSON.toJavaObject(jo, Notifications.class);
                List<Notification> datas = notifies.getList();
                String arrStr = jo.getString("list");
                JSONArray jarr = JSON.parseArray(arrStr);
                if (jarr != null) {
                    // the bean parser skips "_id", so copy it over from the raw array
                    for (int i = 0; i < jarr.size(); i++) {
                        JSONObject jos = jarr.getJSONObject(i);
                        String _id = jos.getString("_id");
                        // Entries are matched by position, with array element i giving the id for
                        // bean i, so this relies on the bean list keeping the response's order and
                        // length.
                        datas.get(i).set_id(_id);
                    }
                }
                return notifies;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean requestNotifications(String url) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByGet(url);

        boolean isReq = jsonStr != null;
        return isReq;
    }
}
