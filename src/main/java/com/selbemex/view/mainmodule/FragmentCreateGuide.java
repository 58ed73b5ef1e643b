/*
 * Hosts the guide editor for creating a new guide or editing a draft or a published one. The
 * constructors reset process-wide state: the image loader's memory cache, the draft map in
 * CrafterApp.tempCreatGuide and the static guideId. initView hands the middle container to the
 * CreateGuideUiManger singleton, sets the task type and title, then shows the first screen through
 * changeView. Touches on the container and activity results are passed to whichever view the
 * manager shows. Each isEnable* check reads the draft map by page index, stops at the first
 * missing item, shows an error dialog and returns false.
 */
package com.selbemex.view.mainmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.ConstantValue;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.util.LogUtil;
import com.selbemex.view.ViewCreateGuideContent;
import com.selbemex.view.ViewCreateGuideCover;
import com.selbemex.view.ViewCreateGuideHome;
import com.selbemex.view.ViewCreateGuideTabloid;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.manager.CreateGuideTopManager;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.SmartRelativeLayout2;
import com.selbemex.view.ui.smartimage.WebImage;
import com.selbemex.view.ui.smartimage.WebImageCache;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @description 创建教程
 */
@SuppressLint("ValidFragment")
public class FragmentCreateGuide extends BaseFragment {
    private String TAG = "FragmentCreateGuide";

    /**
     * Requires the manager's currentView to be non-null; onDetach sets it to null.
     */
    public void onfragResume() {
        LogUtil.i(TAG, "resume");
        CreateGuideUiManger.getInstance().currentView.onResume();
        MobclickAgent.onPageStart("FragmentCreateGuide");
    }

    public void onfragPause() {
        CreateGuideUiManger.getInstance().currentView.onPause();
        MobclickAgent.onPageEnd("FragmentCreateGuide");
    }

    /**
     * 创建教程中间区域的容器controller
     */
    private RelativeLayout middleContainer;
    private SmartRelativeLayout2 viewPagerContainer;
    /**
     * 教程id
     */
    public static String guideId;
    private ViewPager viewPager;
    private int totalStep;
    /**
     * 教程内容
     */
    private GuideContent guideContent = null;
    private RelativeLayout vp_editStep;
    private View lastView;
    private View homeView;
    private View editVpView;
    private View view = null;
    private static final int CG_STEP_EDITING = 0;
    private int guideStep = 0;
    private int currentStep = 1;
    private String guideBrife;
    private HashMap<Integer, BaseView> stepViewMap;
    /**
     * Together with isDraft, selects the task type, title and first screen in initView and
     * changeView.
     */
    public boolean isPublished = false;
    public boolean isDraft = false;

    /**
     * Starts a new guide: drops the image loader's memory cache when the loader is initialised,
     * and empties the shared draft map so no earlier draft's entries reach the checks below.
     */
    public FragmentCreateGuide() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        isPublished = false;
        CrafterApp.tempCreatGuide.clear();
        guideId = null;
    }

    /**
     * Opens an existing guide, so guideContent must be non-null because its hand id is read. An
     * unpublished guide is a draft, and isEnableCover still checks its title and brief; a
     * published one counts as saved once, which skips those checks.
     */
    public FragmentCreateGuide(GuideContent guideContent, boolean isPublished) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        this.isPublished = isPublished;
        this.guideContent = guideContent;
        guideId = guideContent.getHand_id();
        CrafterApp.tempCreatGuide.clear();
        if (!isPublished) {
            this.isSavedOnce = false;
            this.isDraft = true;
        } else {
            this.isSavedOnce = true;
        }
    }

    @Override
    protected void layout() {

    }

    @Override
    public View getfragView(final LayoutInflater inflate) {
        view = inflate.inflate(R.layout.crafter_cguide, null);
        return view;
    }

    @Override
    protected void initData() {
        stepsInfo = new HashMap<String, String>();
        paramMap = new HashMap<String, String>();

        // Reuses WebImage's shared cache when one exists, otherwise makes one for this context.
        webImageCache = WebImage.webImageCache;
        if (webImageCache == null) {
            webImageCache = new WebImageCache(context);
        }
        stepViewMap = new HashMap<Integer, BaseView>();
        // The same map object as CrafterApp.tempCreatGuide, not a copy, so entries other screens
        // write there are what the isEnable* checks read.
        recentDraftInfo = CrafterApp.tempCreatGuide;

    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        // The top manager is initialised with this fragment before the UI manager is set up, then
        // registered with addObserver on the UI manager.
        CreateGuideTopManager.getInstance().init(this);
        CreateGuideTopManager.getInstance().showCGTitle();
        middleContainer = (RelativeLayout) findViewById(R.id.rl_cguide_middle_container);

        CreateGuideUiManger.getInstance().setMiddleContainer(middleContainer, context, this, inflater);
        CreateGuideUiManger.getInstance().addObserver(CreateGuideTopManager.getInstance());
        // Published guides get TASK_EDIT_PUBLISH_GUIDE and the alter title; drafts get
        // TASK_EDIT_DRAFT_GUIDE and new guides TASK_CREATE_GUIDE, and both of those use the create
        // title.
        if (isPublished) {
            CreateGuideUiManger.getInstance().setCurrentTaskType(ConstantValue.TASK_EDIT_PUBLISH_GUIDE);
            CreateGuideTopManager.getInstance().setTitleDesc(ConstantValue.MODEL_ALTER_GUIDE);
        } else {
            if (isDraft) {
                CreateGuideUiManger.getInstance().setCurrentTaskType(ConstantValue.TASK_EDIT_DRAFT_GUIDE);
            } else {
                CreateGuideUiManger.getInstance().setCurrentTaskType(ConstantValue.TASK_CREATE_GUIDE);
            }
            CreateGuideTopManager.getInstance().setTitleDesc(ConstantValue.MODEL_CREATE_GUIDE);
        }
        changeView();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean changeView() {
        if (isPublished) {
            Bundle bundle = null;
            if (guideContent != null) {
                bundle = new Bundle();
                bundle.putSerializable("guideContent", guideContent);
            }
            CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class, bundle);
        } else if (isDraft) {
            Bundle bundle = null;
            if (guideContent != null) {
                bundle = new Bundle();
                bundle.putSerializable("guideContent", guideContent);
            }
            CreateGuideUiManger.getInstance().changeView(ViewCreateGuideTabloid.class, bundle);
        } else {
            CreateGuideUiManger.getInstance().changeView(ViewCreateGuideHome.class, null);
        }
        return true;
    }

    @Override
    public void onDetach() {
        // The manager is a singleton that outlives this fragment, so its current view is dropped
        // here.
        CreateGuideUiManger.getInstance().currentView = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 事件监听
     */
    @Override
    protected void setListener() {
        middleContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the container goes to the manager's current view, and its result
                // says whether the touch was consumed; a current view must be set by then.
                return CreateGuideUiManger.getInstance().getCurrentView().getView()
                        .dispatchTouchEvent(event);
            }
        });
    }

    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only the tabloid, cover and content views; any other current view, or
        // null, gets nothing.
        BaseView view = CreateGuideUiManger.getInstance().currentView;
        if (view instanceof ViewCreateGuideTabloid) {
            ViewCreateGuideTabloid viewTabloid = (ViewCreateGuideTabloid) view;
            viewTabloid.onActivityResult(requestCode, resultCode, data);
        } else if (view instanceof ViewCreateGuideCover) {
            ViewCreateGuideCover viewCover = (ViewCreateGuideCover) view;
            viewCover.onActivityResult(requestCode, resultCode, data);
        } else if (view instanceof ViewCreateGuideContent) {
            ViewCreateGuideContent viewContent = (ViewCreateGuideContent) view;
            viewContent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 是否具备发布草稿的条件
     *
     * @return
     */
    public boolean isEnableTabloid() {

        // The home entry must already be in the draft map. The title must be present and at least
        // five characters long, then the brief must be present; for example, a 4-character title
        // is rejected and a 5-character one passes.
        boolean isEnabled = true;
        guideInfo = recentDraftInfo.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME);
        if (guideInfo.get("guideTitle") == null
                || "".equals(guideInfo.get("guideTitle"))) {
            PromptManager.showErrorDialog(context, "请填写教程题目");
            isEnabled = false;
            return isEnabled;
        }
        if (guideInfo.get("guideTitle").length() < 5) {
            PromptManager.showErrorDialog(context, "题目须大于五个字");
            isEnabled = false;
            return isEnabled;
        }
        if (guideInfo.get("guideBrief") == null
                || "".equals(guideInfo.get("guideBrief"))) {
            PromptManager.showErrorDialog(context, "请填写教程简介");
            isEnabled = false;
            return isEnabled;
        }

        return isEnabled;

    }

    /**
     * Filled by the check methods from the draft map and kept between calls.
     */
    private HashMap<String, String> guideInfo;
    private String guideTitle;
    private int count;

    private HashMap<String, String> guideTools;
    private HashMap<String, String> guideMateria;

    /**
     * 检查是否符合发布教程的基本条件
     *
     * @return
     */
    public boolean isEnableCover() {

        // Title and brief are checked, with the same five-character rule, only while isSavedOnce
        // is false; after that at least one step must exist.
        boolean isEnabled = true;

        /**
         * 教程题目是否合法
         */
        if (!isSavedOnce) {
            // 从内存中获取发布教程需要的数据
            guideInfo = recentDraftInfo.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME);
            guideTools = recentDraftInfo.get(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO);
            guideMateria = recentDraftInfo.get(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO);

            // 判断基本信息的有效性
            if (guideInfo.get("guideTitle") == null || "".equals(guideInfo.get("guideTitle"))) {
                PromptManager.showErrorDialog(context, "请填写教程题目并保存");
                isEnabled = false;
                return isEnabled;
            }
            if (guideInfo.get("guideTitle").length() < 5) {
                PromptManager.showErrorDialog(context, "教程题目必须大于五个字");
                isEnabled = false;
                return isEnabled;
            }
            if (guideInfo.get("guideBrief") == null
                    || "".equals(guideInfo.get("guideBrief"))) {
                PromptManager.showErrorDialog(context, "请填写教程简介并保存");
                isEnabled = false;
                return isEnabled;
            }


        }

        /**
         * 检查步骤
         */
        int stepCount = (recentDraftInfo.containsKey(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO)) ? recentDraftInfo.size() - 4 : recentDraftInfo.size() - 3;
        // Steps are the entries beyond the fixed ones: 4 when a cover entry exists, else 3.
        // Example: 6 entries including a cover give 6 - 4 = 2 steps; 3 entries with no cover give
        // 0, and the check fails.
        if (stepCount < 1) {
            PromptManager.showErrorDialog(context, "教程至少有一个步骤");
            isEnabled = false;
            return isEnabled;
        }
        return isEnabled;
    }

    /**
     * 检查封面
     *
     * @return
     */
    public boolean isEnableClassfiy() {

        boolean isEnabled = true;
        // The cover entry may be absent; a missing entry and a missing or empty host_pic all show
        // the same dialog.
        coverInfo = recentDraftInfo.get(ConstantValue.CREATE_GUIDE_INFOINDEX_COVERINFO);
        /**
         * 是否填写图片
         */
        if (coverInfo == null || coverInfo.get("host_pic") == null || "".equals(coverInfo.get("host_pic"))) {
            PromptManager.showErrorDialog(context, "请选择封面图片");
            isEnabled = false;
            return isEnabled;
        }

        return isEnabled;

    }

    private final int UP_INFO_SUCCESS = 4;
    private final int UP_INFO_FAIL = 5;
    private CommonResp upInfoResp;

    // 创建教程的草稿数据，按页面key保存
    private HashMap<Integer, HashMap<String, String>> recentDraftInfo;
    private boolean isVPVisibilitiedFirst = true;
    private boolean isStepPicsChanged = false;

    private HashMap<String, String> stepsInfo;
    private HashMap<String, String> coverInfo;
    private HashMap<String, String> paramMap;
    /**
     * json形式的步骤内容
     */
    private String stepsInfoJson;
    /**
     * json形式的materials集合
     */
    private String materialJson;
    /**
     * json形式的tools集合
     */
    private String toolsJson;

    /**
     * Set in initData from WebImage's shared cache or a new one.
     */
    private WebImageCache webImageCache;

    /**
     * Field initialisers run before any constructor body, so this false is replaced by what the
     * constructors set; true makes isEnableCover skip the title and brief checks.
     */
    @SuppressWarnings("unused")
    /**
     * 不是草稿时，是否点击保存过教程标题、简介、封面图片
     */
    private boolean isSavedOnce = false;

    /**
     * Setting true makes later isEnableCover calls skip the title and brief checks; false restores
     * them.
     */
    public void setSavedOnce(boolean isSavedOnce) {
        this.isSavedOnce = isSavedOnce;
    }
}
