/*
 * Handles push-SDK broadcasts, branching on the integer "action" extra. For a pass-through message
 * it parses a "uid_count" payload. When that uid matches the "userId" stored in the "user"
 * preferences, it posts a status-bar notification unless the app reports a visible dialog. When
 * online, it also forwards the unread count as an ordered broadcast. For a client id it saves the
 * id under "token" in the same preferences and, if online with a network, uploads it on a
 * background task. All other actions are only logged.
 */
package com.selbemex.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.view.mainmodule.FragmentsController;

import java.util.HashMap;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

    private final String TAG = "GexinSdkMsgReceiver";
    /**
     * Filled lazily on first use and reused if this instance handles later broadcasts; both
     * message branches read the same "user" preferences file.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private Intent menuIntent;
    private HashMap<String, String> updateParam;
    private CrafterApp app;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // A missing "action" extra reads as 0 and falls to the default branch, doing nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    String data = new String(payload);

                    LogUtil.i(TAG, "GET_MSG_DATA:" + data);
                    // 透传数据格式：用户id_未读数
                    String[] info = data.split("_");
                    String pushUid = info[0];
                    String noReadCount = info[1];
                    if (sp == null) {
                        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    }
                    // Only pushes for the account whose id was last saved under "userId" by a
                    // successful login go any further; others are dropped silently.
                    String currentUid = sp.getString("userId", "");
                    if (pushUid.equals(currentUid)) {
                        if (app == null) {
                            app = (CrafterApp) context.getApplicationContext();
                        }
                        // While the app reports a dialog as visible the notification is skipped,
                        // but the unread-count broadcast below is still sent.
                        if (!app.isDialogVis()) {
                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                            //定义Notification的各种属性
                            CharSequence tickerText = "您有一条新通知";   //状态栏显示的通知文本提示
                            long when = System.currentTimeMillis();   //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                            Notification notification = new Notification(R.drawable.notification_icon, tickerText, when);
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;   //通知被点击后，自动消失
                            // Plain assignment replaces any defaults set by the constructor, then
                            // the next line ORs in vibration, so the result is sound plus vibrate.
                            notification.defaults = Notification.DEFAULT_SOUND;
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            CharSequence contentTitle = "您有一条新通知";  //通知栏标题
                            CharSequence contentText = "点击我查看我的通知^_^";      //通知栏内容
                            Intent notificationIntent = new Intent(context, FragmentsController.class);  //点击该通知，更新界面
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);//参数1,上下文Context;参数2,标题;参数3,详细内容;参数4点击后发出的Intent
                            // The fixed id 1 makes each new push replace the previous notification
                            // instead of stacking a second one.
                            mNotificationManager.notify(1, notification);//参数1，通知的id;参数2，notification
                        }
                        if (GloableParams.isOnLine()) {
                            menuIntent = new Intent();
                            menuIntent.putExtra("noReadCount", noReadCount);
                            menuIntent.setAction("COM.WOWSAI.CRAFTER4ANDROID.NOTIFICATION");
                            // An ordered broadcast reaches matching receivers one at a time by
                            // priority, each able to stop it. The count travels as the raw String
                            // from the payload.
                            context.sendOrderedBroadcast(menuIntent, null);
                        }
                    }
                }

                break;
            case 10002:
                // 获取ClientID
                String cid = bundle.getString("clientid");
                // 将CID上传到服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                LogUtil.i(TAG, "GET_CLIENTID:" + cid);
                if (sp == null) {
                    sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                }
                // commit writes synchronously, so the token is on disk before any upload.
                // AutomaticLogin reads this same "token" key and adds it to its login request.
                edit = sp.edit();
                edit.putString("token", cid);
                edit.commit();
                if (GloableParams.isOnLine() && NetUtil.cheackNet(context)) {
                    // The map is reused across broadcasts and cleared, so the request carries only
                    // the current token.
                    if (updateParam == null) {
                        updateParam = new HashMap<String, String>();
                    } else {
                        updateParam.clear();
                    }
                    updateParam.put("token", cid);
                    // The token is saved even when offline or without a network, so a later
                    // automatic login can still send it.
                    AsynFillData("http://www.craftsite.example/index.php?m=Mob_member&a=bindAndroid", updateParam);
                }
                break;
            // These action codes only write bundle fields to the log; nothing is stored or
            // forwarded.
            case 10004:
                String cell = bundle.getString("cell");
                LogUtil.i(TAG, "BIND_CELL_STATUS" + cell);
                Log.d("GexinSdkDemo", "BIND_CELL_STATUS:" + cell);
                break;
            case 10006:
                String appid = bundle.getString("appid");
                String taskid = bundle.getString("taskid");
                String actionid = bundle.getString("actionid");
                String result = bundle.getString("result");
                long timestamp = bundle.getLong("timestamp");

                Log.d("GexinSdkDemo", "appid:" + appid);
                Log.d("GexinSdkDemo", "taskid:" + taskid);
                Log.d("GexinSdkDemo", "actionid:" + actionid);
                Log.d("GexinSdkDemo", "result:" + result);
                Log.d("GexinSdkDemo", "timestamp:" + timestamp);
                break;
            default:
                break;
        }
    }

    /**
     * Runs UserEngine.requestUser with the given url and map on a background thread; the Boolean
     * result reaches onPostExecute, which does nothing with it.
     */
    private void AsynFillData(String url, final HashMap<String, String> updateParam) {
        new AsyncTask<String, Void, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... urls) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(urls[0], updateParam);
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute(url);
    }

}
