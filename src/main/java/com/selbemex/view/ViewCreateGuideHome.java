/*
 * Shows the first step of creating a guide: a title field with a live length counter and a brief
 * field, each copied into homeInfo on every change. onResume stores homeInfo in tempCreateGuide
 * and init takes it back from there, so a draft survives leaving and re-entering this view. upData
 * moves straight on to ViewCreateGuideTabloid when FragmentCreateGuide.guideId is already set;
 * otherwise it sends the title and brief through an HTTP task. The task's outcome reaches the
 * main-thread handler as one message, which either stores the returned id and moves on, or keeps
 * the step on home and shows the server's message when there is one.
 */
package com.selbemex.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.manager.CreateGuideTopManager;
import com.selbemex.view.manager.CreateGuideUiManger;

import java.util.HashMap;

/**
 * Descp:创建教程视图之首页
 */
public class ViewCreateGuideHome extends BaseView {
    /**
     * Message codes sent from the task's onPostExecute to handler; only their being different
     * matters.
     */
    private final int UP_INFO_SUCCESS = 0;
    private final int UP_INFO_FAIL = 1;
    private EditText et_guideTtile, et_guideBrief;
    private TextView tv_titleNumTip;
    /**
     * Draft of this step, keyed by guideTitle, guideBrief and userPic; its keys are what init uses
     * to refill the fields.
     */
    private HashMap<String, String> homeInfo;
    private String guideTitle, guideBrief;
    private FragmentCreateGuide theFrag;
    private View cGuideEnvelope;
    /**
     * Assigned by AsynFillData before the progress dialog is shown, so the dialog is given the
     * task it belongs to.
     */
    private BaseView.MyHttpTask<String, Boolean> runningTask;
    /**
     * Request body reused across upData calls; subject and summary are overwritten each time.
     */
    private HashMap<String, String> paramMap;
    /**
     * Latest parsed response, read first by onPostExecute and then by handler, which runs after
     * the task has finished.
     */
    private CommonResp upInfoResp;
    private ViewGroup container;
    /**
     * ActionBar按钮
     */
    private ImageView actionBar;

    @Override
    public void onResume() {
        openSoftInput();
        // Writes the draft back on each resume, so a map that init created new on a first visit is
        // kept too.
        tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME, homeInfo);
    }

    @Override
    public void onPause() {
        closeSoftInput();
    }

    public ViewCreateGuideHome(Context context, LayoutInflater inflater,
                               Bundle bundle) {
        super(context, inflater, bundle);
    }

    @Override
    protected void Layout() {
    }

    @Override
    public Integer getId() {
        return ConstantValue.MODULE_CREATE_GUIDE_HOME;
    }

    @Override
    protected void init() {
        // Reuses the draft saved by onResume; a null result means a first visit, so an empty map
        // is started.
        homeInfo = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME);
        if (homeInfo == null) {
            homeInfo = new HashMap<String, String>();
        }
        paramMap = new HashMap<String, String>();

        showView = (ViewGroup) inflater.inflate(
                R.layout.crafter_cguide_home, null);
        et_guideTtile = (EditText) findViewById(R.id.et_cguide_title);
        tv_titleNumTip = (TextView) findViewById(R.id.tv_cguide_title_tip);
        et_guideBrief = (EditText) findViewById(R.id.et_cguide_brief);

        // Restores text saved on an earlier visit of this step.
        if (homeInfo.containsKey("guideBrief")) {
            et_guideBrief.setText(homeInfo.get("guideBrief"));
        }

        if (homeInfo.containsKey("guideTitle")) {
            et_guideTtile.setText(homeInfo.get("guideTitle"));
        }

        // userPic is refreshed from GloableParams on every init, replacing any saved value.
        homeInfo.put("userPic",GloableParams.userPic);

        // Kept for the login redirect in handler, which needs the fragment's activity.
        theFrag = CreateGuideUiManger.getInstance().getFragment();
    }

    /**
     * 创建教程上传数据
     */
    public void upData() {
        //已经请求ID
        if (FragmentCreateGuide.guideId != null) {
            // An id already obtained means the guide was created before, so no second request is
            // sent.
            CreateGuideUiManger.getInstance().changeView(
                    ViewCreateGuideTabloid.class, null);
            //未申请
        } else {
            //网络错误
            if (!NetUtil.cheackNet(context)) {
                // Without a network nothing is sent and no dialog is shown.
                Utils.showToast(context, context.getString(R.string.net_out), Toast.LENGTH_SHORT);
                return;
                //请求网络数据
            } else {
                // Values come from homeInfo, filled by the text watchers; a field never typed into
                // gives null here.
                String guideTitle = homeInfo.get("guideTitle");
                String guideBrife = homeInfo.get("guideBrief");
                paramMap.put("subject", guideTitle);
                paramMap.put("summary", guideBrife);
                // AsynFillData must run before the dialog call, since it assigns runningTask,
                // which the dialog is given.
                AsynFillData("http://www.handicraft.example/index.php?m=Mob_handmade&a=add", paramMap);
                PromptManager.showProgressDialog(context, "申请创建教程...",
                        runningTask);
            }
        }
    }

    private void AsynFillData(String uri, final HashMap<String, String> paramMap) {

        // doInBackground runs the request; onPostExecute turns its outcome into exactly one
        // handler message.
        runningTask = new MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                createGuideEngine = BeanFactory
                        .getImpl(CreateGuideEngine.class);
                // params[0] is the uri passed to executeProxy.
                return createGuideEngine.upRecentInfo(params[0], paramMap);
            }


            @Override
            protected void onPostExecute(Boolean result) {

                // Success needs all three: the call returned true, a response was parsed, and its
                // status is true; every other case sends UP_INFO_FAIL.
                if (result) {
                    upInfoResp = createGuideEngine.getUpInfoRep();

                    if (upInfoResp != null) {

                        if (upInfoResp.isStatus()) {

                            //向Handler发送请求成功消息
                            handler.sendEmptyMessage(UP_INFO_SUCCESS);
                        } else {

                            //向Handler发送请求失败消息
                            handler.sendEmptyMessage(UP_INFO_FAIL);
                        }
                    } else {

                        //向Handler发送请求失败消息
                        handler.sendEmptyMessage(UP_INFO_FAIL);

                    }
                } else {

                    //向Handler发送请求失败消息
                    handler.sendEmptyMessage(UP_INFO_FAIL);
                }
                // Closed after the message is sent, on every branch.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }

        };
        runningTask.executeProxy(uri);
    }

    /**
     * @description 主线程的Handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case UP_INFO_SUCCESS:

                    // Storing the id in the static guideId makes later upData calls skip the
                    // request and go straight to the next view.
                    FragmentCreateGuide.guideId = upInfoResp.getHand_id();
                    CreateGuideUiManger.getInstance().changeView(
                            ViewCreateGuideTabloid.class, null);
                    break;

                case UP_INFO_FAIL:

                    // Keeps the top bar's current step on the home module, since the flow does not
                    // advance.
                    CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_HOME;
                    // upInfoResp is null when no response was parsed; then no toast is shown.
                    if (upInfoResp != null) {
                        Utils.showToastReal(context,upInfoResp.getMsg(), Toast.LENGTH_SHORT);
                        // A message equal to MARK_NO_LOGIN also sends the user to the login screen
                        // after the toast.
                        if(ConstantValue.MARK_NO_LOGIN.equals(upInfoResp.getMsg())){
                            Login.gotoLogin(theFrag.getActivity());
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void setListener() {
        et_guideTtile.setOnClickListener(this);
        et_guideBrief.setOnClickListener(this);
        et_guideTtile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Counter shows the current length over 30, e.g. 12 characters give 12/30.
                tv_titleNumTip.setText(new StringBuilder().append(s.length())
                        .append("/30").toString());
                guideTitle = s.toString();
                // Past 30 characters only a toast is shown; the longer text is still stored.
                if (s.length() > 30) {
                    Utils.showToastReal(
                            context,
                            "亲~字数最多三十个", Toast.LENGTH_SHORT);
                }
                // Every change copies the title into homeInfo, which upData later sends as
                // subject.
                homeInfo.put("guideTitle", guideTitle);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_guideBrief.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                guideBrief = s.toString();
                // The brief is stored the same way and sent as summary.
                homeInfo.put("guideBrief", guideBrief);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    @Override
    public EditText getEditTexter() {
        return et_guideTtile;
    }
}
