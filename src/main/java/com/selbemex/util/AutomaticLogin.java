/*
 * Restores a saved login. startThreadAutoLogin reads the login type and stored credentials from
 * the "user" preferences, builds request parameters and calls automaticLogin. That method runs
 * UserEngine.requestUser on a background thread. If the request succeeds and the returned user has
 * status true, the handler copies user data into GloableParams, writes the user id and unread
 * count back to preferences, and records an analytics event through MobclickAgent. If the saved
 * type is TYPE_LOGIN_NO, or any required value is empty, no request is made.
 */
package com.selbemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.pbean.User;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AutomaticLogin {
    /**
     * The only message code the handler acts on; it is sent once per successful automatic login.
     */
    private final int AUTOMATIC_LOGIN_SUCCESS = 0x00;
    private Context context;
    //保存用户登录信息用到的sharePreferences文件
    private SharedPreferences sp;
    private HashMap<String, String> loginParams;
    private User loginUser;
    private int currentLoginType;
    private HashMap<String, String> statisicsMap;

    /**
     * A Handler built without a Looper binds to the thread that creates this object, so
     * construction must happen on a thread with a Looper; handleMessage then runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case AUTOMATIC_LOGIN_SUCCESS:
                    // loginUser, loginParams and currentLoginType are all set before the message
                    // is sent, so they hold the values from the request that just succeeded.
                    GloableParams.userName = loginUser.getUsername();
                    GloableParams.userId = loginUser.getUid();
                    // The server's picture is used only when none was loaded from the "userPic"
                    // preference before the request.
                    if (GloableParams.userPic == null || "".equals(GloableParams.userPic)) {
                        GloableParams.userPic = loginUser.getFace_pic();
                    }
                    // The key comes from the parameters that were sent, not from the server's
                    // reply.
                    GloableParams.theKey = loginParams.get("key");
                    GloableParams.loginType = currentLoginType;

                    SharedPreferences.Editor edit = sp.edit();
                    // GexinSdkMsgReceiver compares incoming push uids against this "userId" value,
                    // so pushes are shown only after a successful login.
                    edit.putString("userId", loginUser.getUid());
                    edit.putString("noReadCount", loginUser.getNew_count());

                    edit.putBoolean("isNewUser", false);
                    edit.commit();
                    // The map is reused and cleared, so each event carries only this login's
                    // channel, name, id and type.
                    if (statisicsMap == null) {
                        statisicsMap = new HashMap<String, String>();
                    } else {
                        statisicsMap.clear();
                    }
                    statisicsMap.put("app_channel", Utils.getMetaValue(context, "UMENG_CHANNEL"));
                    statisicsMap.put("user_name", loginUser.getUsername());
                    statisicsMap.put("user_id", loginUser.getUid());
                    statisicsMap.put("loginType", currentLoginType + "");
                    // 第三方统计（友盟统计）记录登录成功事件
                    MobclickAgent.onEvent(context, ConstantValue.STATIS_LOGIN, statisicsMap);
                    break;

                default:
                    break;
            }
        }
    };

    public AutomaticLogin(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * @return void 返回值
     * @description 描述：自动登录
     */
    public void startThreadAutoLogin() {
        // Without a saved type the default is TYPE_LOGIN_NO, so a fresh install makes no request.
        currentLoginType = sp.getInt("loginType", ConstantValue.TYPE_LOGIN_NO);
        if (ConstantValue.TYPE_LOGIN_NO != currentLoginType) {
            loginParams = new HashMap<String, String>();
            String theKey;
            // 104为本站账号登录，其余为第三方账号登录
            if (ConstantValue.TYPE_LOGIN_NORMAL == currentLoginType) {
                theKey = sp.getString("theKey", "");
                String nameEncrypt = sp.getString("username", "");
                String passwordEncrypt = sp.getString("password", "");
                // All three values must be non-empty; otherwise the method returns with no request
                // and no callback.
                if (!"".equals(nameEncrypt) && !"".equals(passwordEncrypt)
                        && !"".equals(theKey)) {
                    GloableParams.userPic = sp.getString("userPic", "");
                    loginParams.put("username", nameEncrypt);
                    loginParams.put("password", passwordEncrypt);
                    loginParams.put("key", theKey);
                    loginParams.put("name", "crafter_user");
                    // The token is saved by GexinSdkMsgReceiver when the push SDK delivers a
                    // client id; until then it is left out of the request.
                    String token = sp.getString("token", "");
                    if (!"".equals(token)) {
                        loginParams.put("token", token);
                    }
                    automaticLogin("http://www.craftsite.example/index.php?m=Mob_member&a=login", loginParams);
                }
            } else {
                String open_uid = sp.getString("open_uid", "");
                String open_type = sp.getString("open_type", "");
                String email = sp.getString("email", "");
                String user_name = sp.getString("user_name", "");
                String sex = sp.getString("sex", "");
                theKey = sp.getString("theKey" + currentLoginType, "");
                // Email and sex are not required and are sent even when empty.
                if (!"".equals(open_uid) && !"".equals(open_type)
                        && !"".equals(user_name) && !"".equals(theKey)) {
                    GloableParams.userPic = sp
                            .getString("userPic", "");
                    loginParams.put("open_uid", open_uid);
                    loginParams.put("open_type", open_type);
                    loginParams.put("email", email);
                    loginParams.put("user_name", user_name);
                    loginParams.put("sex", sex);
                    loginParams.put("key", theKey);
                    loginParams.put("name", "crafter_user");
                    String token = sp.getString("token", "");
                    if (!"".equals(token)) {
                        loginParams.put("token", token);
                    }
                    automaticLogin("http://www.craftsite.example/index.php?m=Mob_member&a=OAuth", loginParams);
                }
            }
        }
    }

    /**
     * @return void 返回值
     * @description 描述：自动登录
     * @param @param url 接口
     * @param @param loginParams 登录参数
     */
    public void automaticLogin(final String url, final HashMap<String, String> loginParams) {
        // The url is captured as a final value and is also passed to execute; doInBackground uses
        // the captured copy.
        new AsyncTask<String, Void, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... urls) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(url,
                        loginParams);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // userEngine is the same instance that made the request in doInBackground, so
                    // getLoginUser returns that request's user. The handler is signalled only when
                    // the user's status is true.
                    loginUser = userEngine.getLoginUser();
                    if (loginUser.isStatus()) {
                        handler.sendEmptyMessage(AUTOMATIC_LOGIN_SUCCESS);
                    }
                }

            }

        }.execute(url);
    }
}
