/*
 * Shows the signed-in user's home page: a header with name, picture and counts, plus rows that
 * open lists of published, draft and collected guides, followed users, fans, messages and platform
 * friends. The profile comes either from GloableParams.userHome or from a background UserEngine
 * request. That request starts after a delay or on pull-to-refresh and posts LOAD_SUCCESS or
 * LOAD_FAIL to the shared handler, which fills the views and caches the result globally. Taps are
 * checked first for being online and then for isLoadSuccesse. Logout runs a second UserEngine
 * request; on success the handler clears global state and the "user" preferences, and for
 * third-party logins it revokes the platform authorization through deleteOauth.
 */
package com.selbemex.view.mainmodule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.UserHome;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.GoToLogin;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityCollectGuidesList;
import com.selbemex.view.ActivityDraftGuidesList;
import com.selbemex.view.ActivityMessageList;
import com.selbemex.view.ActivityOthersList;
import com.selbemex.view.ActivityPlatFriends;
import com.selbemex.view.ActivityPublishedGuidesList;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.SmartRoundAngleImageView;
import com.selbemex.view.ui.SmartScrollView;
import com.selbemex.view.ui.mFrameLayout;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;

public class FragmentMe extends BaseFragment {
    /**
     * Serves as the log tag and as the page name passed to MobclickAgent.onPageStart and
     * onPageEnd.
     */
    protected static final String TAG = "FragmentMe";
    /**
     * LOAD_SUCCESS (0), LOAD_FAIL (1), EXIT_SUCCESS (2) and EXIT_FAIL (3) are the msg.what codes
     * that handleMessage switches on, so the four values must stay distinct.
     */
    protected static final int EXIT_FAIL = 3;
    private static final int EXIT_SUCCESS = 2;
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FAIL = 1;

    private ImageView actionBar;
    private Button bt_logout;
    private TextView tv_userName;
    private SmartImageView siv_mePic;
    private TextView tv_topGuideCount;
    private TextView tv_topAttentionCount;
    private TextView tv_topFansCount;
    private TextView tv_publishedGuideCount;
    private TextView tv_draftGuideCount;
    private TextView tv_collectedGuideCount;
    private TextView tv_attentionCount;
    private TextView tv_fansCount;
    private TextView tv_letterCount;
    private TextView tv_meBrief;
    private LinearLayout ll_top_guide_count;
    private LinearLayout ll_attention_count;
    private LinearLayout ll_fan_count;
    private RelativeLayout rl_publish;
    private RelativeLayout rl_draft;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_attent;
    private RelativeLayout rl_fans;
    private RelativeLayout rl_notification;
    private RelativeLayout rl_friends;
    private Button bt_lookPuclishedGuide;
    private Button bt_lookDraftGuide;
    private Button bt_lookCollectedGuide;
    private Button bt_lookAttentionGuide;
    private Button bt_lookFans;
    private Button bt_lookLetter;
    /**
     * Profile currently shown. It is set from the global cache or from a finished request, and
     * reset to null after a successful logout.
     */
    private UserHome userHome;
    /**
     * Content inflated on its own in initView and placed inside the pull-to-refresh scroll view
     * with addChild; every profile widget is looked up in it rather than in the fragment view.
     */
    private LinearLayout ll_home_element;
    /**
     * Null until the first successful logout needs it.
     */
    private SharedPreferences sp;
    /**
     * Written by the logout task before it posts EXIT_SUCCESS, then read by the handler; a null
     * value there only closes the progress dialog.
     */
    private CommonResp logOutResp;
    /**
     * Gate for onClick: while it is false, an online user gets a refresh hint instead of
     * navigation. It becomes true when a profile with a true status is shown, and false on load
     * failure or a false status.
     */
    private boolean isLoadSuccesse = false;
    private HashMap<String, String> statisicsMap;
    /**
     * Profile request address, reassigned by initData and by the refresh listener before each
     * AsynFillData call.
     */
    private String url;
    /**
     * Current logout task, kept so it can be handed to the progress dialog.
     */
    private MyHttpTask<String, Boolean> runningTask;
    private SmartScrollView sc_home_container;
    private RotateAnimation ra;
    /**
     * Snapshot of GloableParams.isOnLine() taken on each onfragResume. startViewWithAnimation and
     * the friends row read this copy, while onClick reads the global value directly.
     */
    private boolean isOnLine;
    private SmartRoundAngleImageView raiv_topBg;

    /**
     * Assigned only on devices below API 14, in adaptiveLowVersion.
     */
    private mFrameLayout fl_top;

    @Override
    public void onfragResume() {
        GloableParams.setRecentOtherRelationChanged(false);
        // Refreshes the online snapshot. The logout button is shown only to an online user;
        // otherwise it is INVISIBLE, so it keeps its layout space.
        isOnLine = GloableParams.isOnLine();
        if (isOnLine) {
            bt_logout.setVisibility(View.VISIBLE);
        } else {
            bt_logout.setVisibility(View.INVISIBLE);
        }
        // Paired with onPageEnd in onfragPause, so the analytics page span matches the time the
        // page is in front.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onDetach() {
        // Removes the profile request that AsynFillData registered under THREAD_NAME_ME_FRAGMENT,
        // so the pool no longer holds this fragment's task once it leaves the activity.
        removeThreadFromPool(ConstantValue.THREAD_NAME_ME_FRAGMENT);
        super.onDetach();
    }

    @Override
    public void onfragPause() {
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // 打开侧滑菜单栏
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast ties this fragment to a FragmentsController host; any other activity
                // would fail here on the first tap.
                FragmentsController activity = (FragmentsController) getActivity();
                activity.showMenu();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View getfragView(LayoutInflater inflater) {
        // Inflated without a parent; the profile content is added into the scroll view later, from
        // initView.
        return inflater.inflate(R.layout.crafter_me_home, null);
    }

    @Override
    protected void initData() {
        url = "http://www.handcraft.example/index.php?m=Mob_User";
        sc_home_container = (SmartScrollView) findViewById(R.id.sc_home_container);

        // Waits ConstantValue.DELAY_ACCESS_NET before touching the profile, then makes the
        // decision below in runOnUiThread.
        new DelayTask() {

            @Override
            protected void runOnUiThread() {
                // A cached profile is reused only while online, and it goes straight to
                // LOAD_SUCCESS without a request. Otherwise a request is made only if the network
                // check passes; with no network nothing is posted and no toast is shown.
                if (GloableParams.isOnLine() && GloableParams.userHome != null) {
                    userHome = GloableParams.userHome;
                    handler.sendEmptyMessage(LOAD_SUCCESS);
                } else if (NetUtil.cheackNet(context)) {
                    // Shows the refresh indicator, which AsynFillData's onPostExecute later clears
                    // with onRefreshComplete.
                    sc_home_container.setRefreshingState();
                    AsynFillData(url);
                }
            }
        }.execute(ConstantValue.DELAY_ACCESS_NET);


    }

    private void AsynFillData(String url) {
        // doInBackground gets the engine and runs the request. onPostExecute then reads
        // getUserHome from that same engine instance, which is why the engine is held in a field
        // of the task.
        MyHttpTask<String, Boolean> myTask = new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A false result means the request itself failed. A successful request can still
                // carry a false status, which the LOAD_SUCCESS branch handles.
                if (result) {
                    userHome = userEngine.getUserHome();
                    handler.sendEmptyMessage(LOAD_SUCCESS);
                } else {
                    handler.sendEmptyMessage(LOAD_FAIL);
                }
                // Ends the pull-to-refresh state on both outcomes, whether the load came from
                // initData or from a manual refresh.
                sc_home_container.onRefreshComplete();
                super.onPostExecute(result);
            }
        };

        myTask.execute(url);
        // Registered under the fragment's thread name so onDetach can remove it from the pool.
        addThreadInTool(ConstantValue.THREAD_NAME_ME_FRAGMENT, myTask);
    }

    @Override
    protected void initTitleView() {
        actionBar = (ImageView) view.findViewById(R.id.iv_common_slidingmenu);
        view.findViewById(R.id.bt_common_search).setVisibility(View.GONE);
        bt_logout = (Button) view.findViewById(R.id.ib_logout);
        // Starts visible; onfragResume then hides it if the user is offline.
        bt_logout.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) view
                .findViewById(R.id.tv_common_module_title);
        // The module title is fixed to the Chinese word for "me".
        tv_title.setText("我");
    }

    @Override
    protected void initView() {

        // Inflated with a null parent, then attached to the scroll view with addChild below.
        ll_home_element = (LinearLayout) inflater.inflate(
                R.layout.crafter_me_home_element, null);
        siv_mePic = (SmartImageView) ll_home_element
                .findViewById(R.id.iv_me_user_pic);
        tv_userName = (TextView) ll_home_element
                .findViewById(R.id.tv_me_home_username);
        tv_topGuideCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_top_guide_count);
        tv_topAttentionCount = (TextView) ll_home_element
                .findViewById(R.id.tv_top_me_attention_count);
        tv_topFansCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_top_fan_count);
        tv_publishedGuideCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_published_guide_count);
        tv_draftGuideCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_draft_guide_count);
        tv_collectedGuideCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_collected_guide_count);
        tv_attentionCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_attention_count);
        tv_fansCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_home_fans_count);
        tv_letterCount = (TextView) ll_home_element
                .findViewById(R.id.tv_me_home_letter_count);
        tv_meBrief = (TextView) ll_home_element.findViewById(R.id.tv_me_brief);

        ll_top_guide_count = (LinearLayout) ll_home_element
                .findViewById(R.id.ll_top_guide_count);
        ll_attention_count = (LinearLayout) ll_home_element
                .findViewById(R.id.ll_top_attention_count);
        ll_fan_count = (LinearLayout) ll_home_element
                .findViewById(R.id.ll_top_fan_count);

        rl_publish = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_published);
        rl_draft = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_draft);
        rl_collect = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_collected);
        rl_attent = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_attent);
        rl_fans = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_fans);
        rl_notification = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_notification);
        rl_friends = (RelativeLayout) ll_home_element
                .findViewById(R.id.rl_me_firends);

        bt_lookPuclishedGuide = (Button) ll_home_element
                .findViewById(R.id.bt_me_published_guide);
        bt_lookDraftGuide = (Button) ll_home_element
                .findViewById(R.id.bt_me_draft_guide);
        bt_lookCollectedGuide = (Button) ll_home_element
                .findViewById(R.id.bt_me_collected_guide);
        bt_lookAttentionGuide = (Button) ll_home_element
                .findViewById(R.id.bt_me_attention);
        bt_lookFans = (Button) ll_home_element.findViewById(R.id.bt_me_home_fans);
        bt_lookLetter = (Button) ll_home_element.findViewById(R.id.bt_me_home_letter);


        // sc_home_container is assigned in initData, so initData must already have run before
        // initView, or this call fails on null.
        sc_home_container.addChild(ll_home_element);
        // Fills the views only when a profile is already held; while userHome is null they stay
        // empty until the handler gets LOAD_SUCCESS. handleMessage fills the same widgets, so a
        // new field has to be added in both places.
        if (userHome != null) {
            if (GloableParams.userPic != null) {
                siv_mePic.setImageUrl(GloableParams.userPic,
                        ImageLoaderUtil.getHeaderOption());
            }
            tv_userName.setText(userHome.getUname());
            tv_topGuideCount.setText(userHome.getCourse());
            tv_topAttentionCount.setText(userHome.getFollow());
            tv_topFansCount.setText(userHome.getFans());
            // Detail rows wrap counts in parentheses, so a draft count of 5 shows as "(5)"; the
            // header counts are shown bare.
            tv_publishedGuideCount.setText("("
                    + userHome.getCourse() + ")");
            tv_collectedGuideCount.setText("("
                    + userHome.getCollect() + ")");
            tv_draftGuideCount.setText("("
                    + userHome.getDraft() + ")");
            tv_attentionCount.setText("("
                    + userHome.getFollow() + ")");
            tv_fansCount.setText("("
                    + userHome.getFans() + ")");
            tv_letterCount
                    .setText("("
                            + userHome
                            .getMsg_count()
                            + ")");
            tv_meBrief
                    .setText(userHome
                            .getDes());

            isLoadSuccesse = true;
        }
        adaptiveLowVersion();

    }

    private void adaptiveLowVersion() {
        // Runs only below API 14 (ICE_CREAM_SANDWICH); on newer versions fl_top and raiv_topBg
        // stay null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            fl_top = (mFrameLayout) ll_home_element.findViewById(R.id.rl_me_top_view);
            raiv_topBg = (SmartRoundAngleImageView) ll_home_element.findViewById(R.id.raiv_roudangle_bg);
            // Hands the rounded background image to the frame layout as its child view.
            fl_top.setChildView(raiv_topBg);

        }
    }

    /**
     * No extra layout work is done here; placement comes from the inflated layouts.
     */
    @Override
    protected void layout() {
    }

    @Override
    protected void setListener() {
        // Every listener is the fragment itself, so each tap goes through onClick and its online
        // and load checks.
        bt_logout.setOnClickListener(this);

        ll_top_guide_count.setOnClickListener(this);
        ll_attention_count.setOnClickListener(this);
        ll_fan_count.setOnClickListener(this);

        rl_publish.setOnClickListener(this);
        rl_draft.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_attent.setOnClickListener(this);
        rl_fans.setOnClickListener(this);
        rl_notification.setOnClickListener(this);
        rl_friends.setOnClickListener(this);

        bt_lookPuclishedGuide.setOnClickListener(this);
        bt_lookDraftGuide.setOnClickListener(this);
        bt_lookCollectedGuide.setOnClickListener(this);
        bt_lookAttentionGuide.setOnClickListener(this);
        bt_lookFans.setOnClickListener(this);
        bt_lookLetter.setOnClickListener(this);

        // 设置下拉刷新监听器
        sc_home_container.setonRefreshListener(new SmartScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network the refresh ends at once with a toast. Otherwise the profile is
                // reloaded, and onPostExecute ends the refresh.
                if (!NetUtil.cheackNet(context)) {
                    Utils.showToast(context,
                            getString(R.string.net_out),
                            Toast.LENGTH_SHORT);
                    sc_home_container.onRefreshComplete();
                } else {
                    url = "http://www.handcraft.example/index.php?m=Mob_User";
                    AsynFillData(url);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order. An offline user is sent to login for any tap, the
        // logout button included. An online user without a loaded profile gets a refresh hint.
        // Only after both checks is the view id dispatched.
        if (!GloableParams.isOnLine()) {
            Login.gotoLogin(getActivity());
        } else if (!isLoadSuccesse) {
            Utils.showToastReal(context, "请重新刷新一下~亲", Toast.LENGTH_SHORT);
        } else {
            switch (v.getId()) {
                case R.id.ib_logout:
                    // This local url shadows the profile url field, so the field keeps the profile
                    // address.
                    String url = "http://www.handcraft.example/index.php?"
                            + "m=Mob_member&a=loginOut&name=sample_user";
                    // AsynLogout must run first, so runningTask already holds the new task when it
                    // is passed to the progress dialog.
                    AsynLogout(url);
                    PromptManager.showProgressDialog(context, "正在退出登录...", runningTask);
                    break;
                // Each header count block opens the same screen as the matching detail row below.
                case R.id.ll_top_guide_count:
                    startViewWithAnimation(bt_lookPuclishedGuide, ActivityPublishedGuidesList.class, false);
                    break;
                case R.id.ll_top_attention_count:
                    // ActivityOthersList serves both followed users and fans. The boolean "what"
                    // extra is true for the followed list and false for fans.
                    startViewWithAnimation(bt_lookAttentionGuide, ActivityOthersList.class, true);
                    break;
                case R.id.ll_top_fan_count:
                    startViewWithAnimation(bt_lookFans, ActivityOthersList.class, false);
                    break;
                case R.id.rl_me_published:
                case R.id.bt_me_published_guide:
                    startViewWithAnimation(bt_lookPuclishedGuide, ActivityPublishedGuidesList.class, false);
                    break;
                case R.id.rl_me_draft:
                case R.id.bt_me_draft_guide:
                    startViewWithAnimation(bt_lookDraftGuide, ActivityDraftGuidesList.class, false);
                    break;
                case R.id.rl_me_collected:
                case R.id.bt_me_collected_guide:
                    startViewWithAnimation(bt_lookCollectedGuide, ActivityCollectGuidesList.class, false);
                    break;
                case R.id.rl_me_attent:
                case R.id.bt_me_attention:
                    startViewWithAnimation(bt_lookAttentionGuide, ActivityOthersList.class, true);
                    break;
                case R.id.rl_me_fans:
                case R.id.bt_me_home_fans:
                    startViewWithAnimation(bt_lookFans, ActivityOthersList.class, false);
                    break;
                case R.id.rl_me_notification:
                case R.id.bt_me_home_letter:
                    startViewWithAnimation(bt_lookLetter, ActivityMessageList.class, false);
                    break;
                case R.id.rl_me_firends:
                    // Uses the isOnLine snapshot from onfragResume, not the global check above.
                    // The current login type is forwarded to ActivityPlatFriends under the
                    // "loginType" extra.
                    if (isOnLine) {
                        Intent intent = new Intent(context, ActivityPlatFriends.class);
                        intent.putExtra("loginType", GloableParams.loginType);
                        startActivity(intent);
                    } else {
                        GoToLogin.gotoLogin(getActivity(), "我的主页");
                    }

                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Checks the network first and then the isOnLine snapshot. Only when both pass is clazz
     * started with param under the "what" extra; an offline snapshot goes to GoToLogin with this
     * page's label instead.
     */
    private void startViewWithAnimation(View view, Class clazz, boolean param) {
        if (!NetUtil.cheackNet(context)) {
            Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
        } else {
            if (isOnLine) {
                Intent intent = new Intent(context, clazz);
                intent.putExtra("what", param);
                startActivity(intent);
            } else {
                GoToLogin.gotoLogin(getActivity(), "我的主页");
            }
        }
    }

    private void AsynLogout(String url) {
        // Makes the same UserEngine.requestUser call as the profile load, but onPostExecute reads
        // getLogOutResp from the engine and posts EXIT_SUCCESS or EXIT_FAIL.
        runningTask = new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    logOutResp = userEngine.getLogOutResp();
                    handler.sendEmptyMessage(EXIT_SUCCESS);
                } else {
                    handler.sendEmptyMessage(EXIT_FAIL);
                }
                super.onPostExecute(result);
            }
        };

        // Started with executeProxy and not added to the thread pool, so onDetach does not remove
        // this task.
        runningTask.executeProxy(url);
    }

    /**
     * Receives the msg.what codes posted by the profile task, the logout task and the delayed
     * check in initData, and applies them to the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    if (userHome != null) {
                        // A false status carries a server message, which is shown as a toast. When
                        // that message equals MARK_NO_LOGIN, the user is also sent to login.
                        if (userHome.isStatus()) {
                            isLoadSuccesse = true;
                            // Caching the profile globally lets initData skip the network the next
                            // time the page is built while online.
                            GloableParams.userHome = userHome;
                            tv_userName.setText(userHome.getUname());
                            if (GloableParams.userPic != null) {
                                siv_mePic.setImageUrl(
                                        GloableParams.userPic,
                                        ImageLoaderUtil
                                                .getHeaderOption());
                            }
                            tv_topGuideCount.setText(userHome
                                    .getCourse());
                            tv_topAttentionCount.setText(userHome
                                    .getFollow());
                            tv_topFansCount.setText(userHome
                                    .getFans());
                            tv_publishedGuideCount.setText("("
                                    + userHome.getCourse() + ")");
                            tv_collectedGuideCount.setText("("
                                    + userHome.getCollect() + ")");
                            tv_draftGuideCount.setText("("
                                    + userHome.getDraft() + ")");
                            tv_attentionCount.setText("("
                                    + userHome.getFollow() + ")");
                            tv_fansCount.setText("("
                                    + userHome.getFans() + ")");
                            tv_letterCount
                                    .setText("("
                                            + userHome
                                            .getMsg_count()
                                            + ")");
                            tv_meBrief
                                    .setText(userHome
                                            .getDes());

                        } else {
                            isLoadSuccesse = false;
                            Utils.showToastReal(context,
                                    userHome.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(userHome.getMsg())) {
                                Login.gotoLogin(getActivity());
                            }
                        }
                    }
                    break;
                case LOAD_FAIL:
                    // Failure leaves the old views in place but blocks navigation until a later
                    // load succeeds.
                    isLoadSuccesse = false;
                    Utils.showToast(context,
                            getString(R.string.net_not_good),
                            Toast.LENGTH_SHORT);
                    break;
                case EXIT_FAIL:
                    Utils.showToast(context,
                            getString(R.string.net_not_good),
                            Toast.LENGTH_SHORT);
                    PromptManager.closeProgressDialog();
                    // Keeps the logout button available so the user can try again.
                    bt_logout.setVisibility(View.VISIBLE);

                    break;
                case EXIT_SUCCESS:
                    if (logOutResp != null) {
                        if (logOutResp.isStatus()) {
                            // Logs out globally first, then drops the local profile and the saved
                            // credentials; which preference keys are removed depends on the login
                            // type.
                            GloableParams.logOutUser();
                            userHome = null;
                            bt_logout.setVisibility(View.INVISIBLE);

                            if (sp == null) {
                                // Loaded lazily the first time a logout succeeds.
                                sp = context.getSharedPreferences(
                                        "user", Context.MODE_PRIVATE);
                            }
                            SharedPreferences.Editor edit = sp.edit();
                            edit.remove("userId");
                            edit.remove("noReadCount");

                            // Normal logins remove the stored name, password, key and picture.
                            // Third-party logins remove the platform identity fields and a key
                            // suffixed with the login type, so type 3 would remove "theKey3".
                            if (ConstantValue.TYPE_LOGIN_NORMAL == GloableParams.loginType) {
                                edit.remove("username");
                                edit.remove("password");
                                edit.remove("theKey");
                                edit.remove("userPic");
                            } else {
                                edit.remove("open_uid");
                                edit.remove("open_type");
                                edit.remove("email");
                                edit.remove("user_name");
                                edit.remove("sex");
                                edit.remove("userPic");
                                edit.remove("theKey" + String.valueOf(GloableParams.loginType));
                            }

                            // Resets the saved loginType to TYPE_LOGIN_NO. commit writes the edits
                            // before the platform logout below starts.
                            edit.putInt("loginType", ConstantValue.TYPE_LOGIN_NO);
                            edit.commit();
                        } else {
                            PromptManager.closeProgressDialog();
                            Utils.showToastReal(context, logOutResp.getMsg(), Toast.LENGTH_SHORT);
                            // A false logout status stops here, leaving the session and the stored
                            // data untouched.
                            break;
                        }
                        // Normal logins are finished at this point. For other types the dialog
                        // stays open until deleteOauth ends, and a type not listed below leaves
                        // media null.
                        if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_NORMAL) {
                            PromptManager.closeProgressDialog();
                        } else {
                            SHARE_MEDIA media = null;
                            if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_SINA) {
                                media = SHARE_MEDIA.SINA;
                            } else if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_TENCENT) {
                                media = SHARE_MEDIA.TENCENT;
                            } else if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_QQ) {
                                media = SHARE_MEDIA.QQ;
                            } else if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_DOUBAN) {
                                media = SHARE_MEDIA.DOUBAN;
                            }

                            bt_logout.setVisibility(View.INVISIBLE);
                            deleteOauth(media);
                        }
                    } else {
                        PromptManager.closeProgressDialog();
                    }
                // EXIT_SUCCESS has no break of its own and falls into default, which only breaks.
                default:
                    break;
            }
        }
    };

    private void deleteOauth(SHARE_MEDIA plat) {

        // QQ logs out through the Tencent SDK and closes the dialog right away. Any other value,
        // null included, goes to the social service's deleteOauth, where the dialog closes only in
        // onComplete.
        if (SHARE_MEDIA.QQ == plat) {
            Tencent mTencent = Tencent.createInstance(ConstantValue.QQ_APP_ID, context);
            mTencent.logout(context);
            PromptManager.closeProgressDialog();
        } else {
            UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
            mController.deleteOauth(context, plat, new SocializeListeners.SocializeClientListener() {

                @Override
                public void onStart() {
                    // Logs whether the platform still reports authorization when removal starts;
                    // onComplete logs it again together with the status code.
                    Log.d(TAG, "result=" + UMInfoAgent.isOauthed(context, plat));
                }

                @Override
                public void onComplete(int status, SocializeEntity entity) {
                    PromptManager.closeProgressDialog();
                    Log.d(TAG, status + "  result=" + UMInfoAgent.isOauthed(context, plat));
                }
            });
        }
    }
}
