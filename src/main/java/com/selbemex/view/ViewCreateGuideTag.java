/*
 * Lets the user pick tags in four groups (style, festival, scene, crowd) for a craft guide and
 * send them to the server. init starts a background load through AsynFillData, and the handler
 * turns the result into either a filled tagInfos map plus a refreshed TagSelectorAdapter, or a
 * retry view. Each group row holds a grid of every tag option (TagItem2GVAdapter) and a list of
 * the chosen tags (TagItem2SelectedAdapter). Clicks in either one edit the shared tagInfos lists
 * and refresh both adapters through the gvAdapters and lvAdapters slots. upData checks that every
 * group is non-empty, serializes the groups as JSON and posts them through AsynUpData, whose
 * outcome the handler turns into navigation or an error toast.
 */
package com.selbemex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.ConstantValue;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideTag;
import com.selbemex.pbean.Tags;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.mainmodule.FragmentMe;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.manager.CreateGuideTopManager;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.InertiaListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewCreateGuideTag extends BaseView {
    private String TAG = "ViewCreateGuideTag";
    /**
     * Top-level list of group rows; the load-success branch puts it back into showView after a
     * retry view has replaced it.
     */
    private InertiaListView lv_tagItem1;
    /**
     * Stays null until the first load failure builds the retry view, and the handler branches on
     * that: null means build the retry view, non-null means only stop its spinner.
     */
    private ImageView iv_rotateNet;
    // 标签值映射map
    private HashMap<String, ArrayList<String>> tagInfos;
    /**
     * Adapter for the four group rows plus the trailing prompt row.
     */
    private TagSelectorAdapter madapter;
    /**
     * Slots 0 to 3 match the row positions of TagSelectorAdapter; both arrays are created on a
     * successful load and filled as rows are built, so each row's click listeners can refresh
     * their sibling adapter.
     */
    private TagItem2GVAdapter[] gvAdapters;
    private TagItem2SelectedAdapter[] lvAdapters;
    /**
     * Spinner animation for the retry icon, built on the first retry click and reused after that.
     */
    private RotateAnimation ra;
    /**
     * Null when a new guide is being created, which selects the load address without an id.
     */
    private String currentGuideId;
    /**
     * Last loaded tag response; besides feeding the rows, it decides how many rows
     * TagSelectorAdapter reports.
     */
    private GuideTag guideTag;
    /**
     * Request parameters for the save call, cleared and refilled on each upData.
     */
    private HashMap<String, String> paramMap;
    /**
     * Set in onPostExecute before the UP_INFO messages are sent, so the handler can read its
     * message text.
     */
    private CommonResp upInfoResp;
    private HashMap<String, String> statisicsMap;
    /**
     * Loads and uploads both overwrite this, so it refers to whichever task started last; it is
     * handed to the progress dialog.
     */
    private MyHttpTask<String, Boolean> runningTask;

    /**
     * Message codes for the handler; each must stay distinct so the switch routes correctly.
     */
    private final int UP_INFO_SUCCESS = 3;
    private final int UP_INFO_FAIL = 4;
    private final int LOAD_TAG_INFO_SUCCESS = 0;
    private final int LOAD_TAG_INFO_FAIL = 1;
    private static String currentItem1Tag;
    /**
     * Cell width for the two-column tag grid: two thirds of the screen, minus 30dp, split in two,
     * minus 5 px. With winWidth 1080 and 30dp at 90 px: 1080/3 = 360, times 2 is 720, (720 - 90)/2
     * - 5 = 310.
     */
    private final int item2GVItemWidth = ((app.winWidth / 3) * 2 - DensityUtil.dip2px(context, 30)) / 2 - 5;
    /**
     * The int cast truncates, so the 310 px width above gives 124 px.
     */
    private final int item2GVItemHeight = (int) (item2GVItemWidth / 2.5);
    /**
     * Recorded by upData and passed as an extra to the published-list screen after a successful
     * save.
     */
    private boolean isPublished = true;
    /**
     * Kept so the retry click reloads the same address that init chose.
     */
    private String url;

    public ViewCreateGuideTag(Context ctx, LayoutInflater inflater, Bundle bd) {
        super(ctx, inflater, bd);
    }

    @Override
    protected void Layout() {
    }

    @Override
    public Integer getId() {
        return ConstantValue.MODULE_CREATE_GUIDE_TAG;
    }

    @Override
    public void init() {
        showView = (ViewGroup) inflater.inflate(R.layout.crafter_cguide_edit_tag, null);
        lv_tagItem1 = (InertiaListView) findViewById(R.id.slv_cguide_itme1s);
        // 第一层listView
        madapter = new TagSelectorAdapter();
        lv_tagItem1.setAdapter(madapter);
        // The id is read once here to pick the load address, while upData reads
        // FragmentCreateGuide.guideId again when saving.
        currentGuideId = FragmentCreateGuide.guideId;
        if (currentGuideId != null) {
            // 编辑已发布的教程标签数据
            url = "http://www.handcraft.example/index.php?m=Mob_handmade&a=course_label&id=" + currentGuideId;
        } else {
            // 新建教程时候的标签数据
            url = "http://www.handcraft.example/index.php?m=Mob_handmade&a=course_label";
        }

        // Both maps exist even when the screen opens offline, because upData reads them once the
        // network is back.
        tagInfos = new HashMap<String, ArrayList<String>>();
        paramMap = new HashMap<String, String>();
        // Offline, only a toast appears and no retry view is built; guideTag stays null, so the
        // list shows just the prompt row.
        if (!NetUtil.cheackNet(context)) {
            Utils.showToast(context, context.getString(R.string.net_out), Toast.LENGTH_SHORT);
        } else {
            AsynFillData(url);
            // The dialog is opened after the task starts and is closed by the handler, either in
            // the success branch or when the first failure builds the retry view.
            PromptManager.showProgressDialog(context, "正在获取标签信息...", runningTask);
        }
    }

    private void AsynFillData(String url) {
        // The engine is kept in a field so onPostExecute reads the tags parsed by the same engine
        // that made the request.
        runningTask = new MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
                return createGuideEngine.upRecentInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A load counts as successful only when the request succeeded and the engine
                // returned a non-null tag object; every other case becomes LOAD_TAG_INFO_FAIL.
                if (result) {
                    guideTag = createGuideEngine.getTags();
                    if (guideTag != null) {
                        handler.sendEmptyMessage(LOAD_TAG_INFO_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(LOAD_TAG_INFO_FAIL);
                    }
                } else {
                    // 加载错误
                    handler.sendEmptyMessage(LOAD_TAG_INFO_FAIL);
                }
            }
        };
        runningTask.executeProxy(url);
    }

    /**
     * paramMap is captured as final so the background call sends the map exactly as upData left
     * it.
     */
    private void AsynUpData(String url, final HashMap<String, String> paramMap) {
        runningTask = new MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
                // The finally block turns the top bar's right button back on whether the request
                // returns or throws, undoing the disable done in upData.
                try {
                    return createGuideEngine.upRecentInfo(params[0], paramMap);
                } finally {
                    CreateGuideTopManager.getInstance().rightButtonEnable = true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A request that went through but has a false status becomes UP_INFO_FAIL. A
                // request that failed outright sends no message and only moves the step back to
                // the tag screen.
                if (result) {
                    upInfoResp = createGuideEngine.getUpInfoRep();
                    if (upInfoResp.isStatus()) {
                        handler.sendEmptyMessage(UP_INFO_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(UP_INFO_FAIL);
                    }
                } else {
                    // 更新错误
                    CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_TAG;
                }
                // Runs in both branches, so the save dialog never stays open after the task ends.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TAG_INFO_SUCCESS:
                    // A non-null spinner means a retry view replaced the list, so the spinner is
                    // stopped and the list is put back before it is refilled.
                    if (iv_rotateNet != null) {
                        iv_rotateNet.clearAnimation();
                        showView.removeAllViews();
                        showView.addView(lv_tagItem1);
                    }
                    // A false status means the server refused the load. Its message is shown, and
                    // the login screen opens when that message is the not-logged-in marker.
                    if (guideTag.isStatus()) {
                        // 设置已选标签
                        Tags guideSelectedTag = guideTag.getCourse_info();
                        ArrayList<String> styles = (ArrayList<String>) guideSelectedTag.getStyle();
                        ArrayList<String> festivals = (ArrayList<String>) guideSelectedTag.getFestival();
                        ArrayList<String> scenes = (ArrayList<String>) guideSelectedTag.getScene();
                        ArrayList<String> crowds = (ArrayList<String>) guideSelectedTag.getCrowd();
                        // These keys must match the group names used by TagSelectorAdapter rows
                        // and by the checks in upData.
                        tagInfos.put("风格", styles);
                        tagInfos.put("节日", festivals);
                        tagInfos.put("场所", scenes);
                        tagInfos.put("人群", crowds);

                        // Both arrays must exist before the refresh below, because each row's
                        // getView stores its adapters in them.
                        gvAdapters = new TagItem2GVAdapter[4];
                        lvAdapters = new TagItem2SelectedAdapter[4];
                        // With an accepted guideTag, getCount now reports 5 rows: four groups and
                        // the prompt.
                        madapter.notifyDataSetChanged();
                    } else {
                        Utils.showToastReal(context, guideTag.getMsg(), Toast.LENGTH_SHORT);
                        if (ConstantValue.MARK_NO_LOGIN.equals(guideTag.getMsg())) {
                            Login.gotoLogin(CreateGuideUiManger.getInstance().getFragment().getActivity());
                        }
                    }
                    PromptManager.closeProgressDialog();
                    break;
                case LOAD_TAG_INFO_FAIL:
                    // On a repeat failure the retry view is already shown, so the spinner is only
                    // stopped. On the first failure the dialog closes and the content is swapped
                    // for the no-network layout.
                    if (iv_rotateNet != null) {
                        iv_rotateNet.clearAnimation();
                    } else {
                        PromptManager.closeProgressDialog();
                        showView.removeAllViews();
                        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.no_network, null);
                        RelativeLayout rl_reLoad = (RelativeLayout) view.findViewById(R.id.rl_reLoad);
                        iv_rotateNet = (ImageView) view.findViewById(R.id.iv_rotate_net);
                        rl_reLoad.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetUtil.cheackNet(context)) {
                                    Utils.showToast(context, context.getString(R.string.net_out), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // A full turn (0 to 359 degrees) around the icon centre, 500 ms
                                // per turn at constant speed. It repeats until the handler calls
                                // clearAnimation.
                                if (ra == null) {
                                    ra = new RotateAnimation(0,
                                            359, Animation.RELATIVE_TO_SELF,
                                            0.5f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.5f);
                                    ra.setFillAfter(true);
                                    ra.setDuration(500);
                                    ra.setRepeatCount(Animation.INFINITE);
                                    LinearInterpolator lin = new LinearInterpolator();
                                    ra.setInterpolator(lin);
                                }
                                iv_rotateNet.startAnimation(ra);
                                // A retry shows the spinner instead of a progress dialog and
                                // reuses the saved address.
                                AsynFillData(url);
                            }
                        });
                        showView.addView(view);
                    }
                    break;
                case UP_INFO_SUCCESS:
                    // A successful save opens the published-guides list with a slide-up
                    // transition, then switches the main content to FragmentMe.
                    final FragmentsController activity = (FragmentsController) CreateGuideUiManger.getInstance().getFragment().getActivity();
                    // 要启动新的Activity，为了配合这个启动新的Activity的动画，需要在startActivity后调用overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out)设置切换动画
                    Intent intent = new Intent(context, ActivityPublishedGuidesList.class);
                    intent.putExtra("isPublished", isPublished);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    activity.switchContent(new FragmentMe(), ConstantValue.MODULE_USER);
                    break;
                case UP_INFO_FAIL:
                    // Moving the step back to the tag module keeps the user on this screen after a
                    // refused save.
                    CreateGuideTopManager.getInstance().currentStep = ConstantValue.MODULE_CREATE_GUIDE_TAG;
                    Utils.showToastReal(context, upInfoResp.getMsg(), Toast.LENGTH_SHORT);
                    if (ConstantValue.MARK_NO_LOGIN.equals(upInfoResp.getMsg())) {
                        Login.gotoLogin(CreateGuideUiManger.getInstance().getFragment().getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setListener() {

    }

    @Override
    public EditText getEditTexter() {
        return null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * A false argument means the guide is being published for the first time and adds release=yes;
     * true saves edits to an already published guide. Groups are checked in the order crowd,
     * style, scene, festival, and only the first empty one is reported.
     */
    public void upData(boolean isPublished) {
        if (!NetUtil.cheackNet(context)) {
            Utils.showToast(context, context.getString(R.string.net_out), Toast.LENGTH_SHORT);
            return;
        }
        // Cleared before validation, so a failed check leaves only hand_id in the map until the
        // next call.
        paramMap.clear();
        paramMap.put("hand_id", FragmentCreateGuide.guideId);
        // A group passes when its list exists and holds at least one tag; both a missing key and
        // an empty list stop the save.
        if (!(tagInfos.get("人群") != null && tagInfos.get("人群").size() >= 1)) {
            Utils.showToastReal(context, "请选择人群", Toast.LENGTH_SHORT);
            return;
        } else if (!(tagInfos.get("风格") != null && tagInfos.get("风格").size() >= 1)) {
            Utils.showToastReal(context, "请选择风格", Toast.LENGTH_SHORT);
            return;
        } else if (!(tagInfos.get("场所") != null && tagInfos.get("场所").size() >= 1)) {
            Utils.showToastReal(context, "请选择场所", Toast.LENGTH_SHORT);
            return;
        } else if (!(tagInfos.get("节日") != null && tagInfos.get("节日").size() >= 1)) {
            Utils.showToastReal(context, "请选择节日", Toast.LENGTH_SHORT);
            return;
        } else {
            paramMap.put("crowd", JSON.toJSONString(tagInfos.get("人群")));
            paramMap.put("festival", JSON.toJSONString(tagInfos.get("节日")));
            paramMap.put("scene", JSON.toJSONString(tagInfos.get("场所")));
            paramMap.put("style", JSON.toJSONString(tagInfos.get("风格")));
            this.isPublished = isPublished;
            if (!isPublished) {
                paramMap.put("release", "yes");
                // The right button is disabled before the request, and AsynUpData's finally block
                // turns it back on.
                CreateGuideTopManager.getInstance().rightButtonEnable = false;
                AsynUpData("http://www.handcraft.example/index.php?m=Mob_handmade&a=save", paramMap);
                PromptManager.showProgressDialog(context, "正在发布教程...", runningTask);
            } else {
                CreateGuideTopManager.getInstance().rightButtonEnable = false;
                AsynUpData("http://www.handcraft.example/index.php?m=Mob_handmade&a=save", paramMap);
                PromptManager.showProgressDialog(context, "正在保存修改...", runningTask);
            }
        }

        // Reached only after a save request has started, because the offline path and every failed
        // check return earlier; the map is reused between calls.
        if (statisicsMap == null) {
            statisicsMap = new HashMap<String, String>();
        } else {
            statisicsMap.clear();
        }

        statisicsMap.put("guide_id", FragmentCreateGuide.guideId);
        statisicsMap.put("guide_title", CrafterApp.tempCreatGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_HOME).get("guideTitle"));
        // Reported as the size of tempCreatGuide minus 4, so 9 entries give "5".
        statisicsMap.put("guide_step", new StringBuilder().append(CrafterApp.tempCreatGuide.size() - 4).toString());
        MobclickAgent.onEvent(context, ConstantValue.STATIS_PUBLISH_GUIDE, statisicsMap);
    }

    /**
     * Grid of every tag option in one group. Cells whose text is in that group's tagInfos list get
     * the bg2 background with dark text; all other cells get bg1 with light grey text.
     */
    private class TagItem2GVAdapter extends BaseAdapter {
        private String item1TagContent;
        private List<String> item2Info;
        private ArrayList<String> item2TagSelectedInfo;

        public TagItem2GVAdapter() {
        }

        /**
         * item1TagContent is the group key used to look up that group's selections in tagInfos.
         */
        public TagItem2GVAdapter(List<String> info, String item1TagContent) {
            this.item1TagContent = item1TagContent;
            item2Info = info;
        }

        @Override
        public int getCount() {
            return item2Info != null ? item2Info.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new TextView is built on every call and convertView is ignored, so each refresh
         * restyles every cell from the current selection list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    item2GVItemWidth, item2GVItemHeight);
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.tencent.plus.DensityUtil.sp2px(context, 10));
            String item2TagContent = item2Info.get(position);
            // The selection list is read again from tagInfos on each call, so it reflects clicks
            // made since the last refresh.
            if ((item2TagSelectedInfo = tagInfos.get(item1TagContent)) != null && item2TagSelectedInfo.contains(item2TagContent)) {
                textView.setBackgroundResource(R.drawable.create_guide_tag_item_bg2);
                textView.setTextColor(0xFF585858);
            } else {
                textView.setBackgroundResource(R.drawable.create_guide_tag_item_bg1);
                textView.setTextColor(0xFFc7c7c7);
            }
            textView.setText(item2TagContent);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);

            return textView;
        }
    }

    /**
     * Chosen tags of one group followed by a completion button that copies the selection into the
     * row's result text.
     */
    private class TagItem2SelectedAdapter extends BaseAdapter {
        private String currentItem1Tag;
        private TextView tv_item1Result;

        public TagItem2SelectedAdapter() {
        }

        public TagItem2SelectedAdapter(String Item1Tag, TextView tv_item1Result) {
            this.currentItem1Tag = Item1Tag;
            this.tv_item1Result = tv_item1Result;
        }

        @Override
        public int getCount() {
            // One more than the number of selected tags, for the button: 2 selected tags give 3
            // rows, with the button at position 2.
            return tagInfos.get(currentItem1Tag) != null ? tagInfos.get(currentItem1Tag).size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    item2GVItemWidth, item2GVItemHeight);
            View view;
            // The last position is always the button, so the tag rows below only see positions
            // inside the list.
            if (position == getCount() - 1) {
                Button bt_complete = new Button(context);
                bt_complete.setBackgroundResource(R.drawable.create_guide_tag_complete_bt);
                bt_complete.setEnabled(true);
                bt_complete.setOnClickListener(new View.OnClickListener() {
                    // Captured when the button is built. Each refresh rebuilds the button, so it
                    // picks up a list that a grid click has just created.
                    ArrayList<String> selectedTagInfo = tagInfos.get(currentItem1Tag);

                    @Override
                    public void onClick(View v) {
                        if (selectedTagInfo != null) {
                            // Joins the tags with a trailing space, for example "a b " for a and
                            // b. An empty list gives an empty string and shows the required-field
                            // text. A null list does nothing and shows no toast.
                            String item1Result = "";
                            for (String selectedTag : selectedTagInfo) {
                                item1Result += selectedTag + " ";
                            }
                            if (item1Result.length() == 0) {
                                tv_item1Result.setText("必填项");
                            } else {
                                tv_item1Result.setText(item1Result);
                            }
                            Utils.showToast(context, "修改完成", Toast.LENGTH_SHORT);
                        }
                    }
                });
                view = bt_complete;
            } else {
                TextView textView = new TextView(context);
                textView.setBackgroundResource(R.drawable.create_guide_tag_item_bg3);
                textView.setLayoutParams(params);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.tencent.plus.DensityUtil.sp2px(context, 10));
                textView.setTextColor(0xFFFF6499);
                textView.setText(tagInfos.get(currentItem1Tag).get(position));
                textView.setGravity(Gravity.CENTER);

                view = textView;
            }
            // Applied to the button as well, so the button takes the same cell size as the tags.
            view.setLayoutParams(params);

            return view;
        }
    }

    /**
     * Item2GVItemNum holds the row count of the grid being laid out.
     */
    private class TagSelectorAdapter extends BaseAdapter {
        private int Item2GVItemNum;

        @Override
        public int getCount() {
            // 最后有个提示，所以+1
            // Only a load the server accepted fills the four groups; a refused one keeps the prompt.
            return guideTag != null && guideTag.isStatus() ? 5 : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // The last position is always the prompt, whether there are 5 rows or 1.
            if (position == getCount() - 1) {
                AbsListView.LayoutParams tvParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv_Prompt = new TextView(context);
                view = tv_Prompt;
                tv_Prompt.setPadding(0, DensityUtil.dip2px(context, 12), 0, DensityUtil.dip2px(context, 58));
                tv_Prompt.setGravity(Gravity.CENTER);
                tv_Prompt.setTextSize(14);
                tv_Prompt.setText("****以上四组标签均为必填选项***");
            } else {
                LinearLayout ll_tagItem1 = (LinearLayout) inflater.inflate(R.layout.crafter_cguide_tag_item1, null);
                TextView tv_tagItem1 = (TextView) ll_tagItem1.findViewById(R.id.tv_cguide_tag_item1);
                TextView tv_item1Result = (TextView) ll_tagItem1.findViewById(R.id.tv_cguide_tag_item1_result);
                String currentItem1Tag = null;
                List<String> currentTags = null;

                // Positions 0 to 3 map to style, festival, scene and crowd. This order must agree
                // with the gvAdapters and lvAdapters slots the listeners use.
                if (position == 0) {
                    currentItem1Tag = "风格";
                    currentTags = guideTag.getTag().getStyle();
                } else if (position == 1) {
                    currentTags = guideTag.getTag().getFestival();
                    currentItem1Tag = "节日";
                } else if (position == 2) {
                    currentTags = guideTag.getTag().getScene();
                    currentItem1Tag = "场所";
                } else if (position == 3) {
                    currentTags = guideTag.getTag().getCrowd();
                    currentItem1Tag = "人群";
                }
                tv_tagItem1.setText(currentItem1Tag);
                // A group with no key in tagInfos keeps the layout's default result text; a key
                // with an empty list shows the required-field text.
                if (tagInfos.get(currentItem1Tag) != null) {
                    if (tagInfos.get(currentItem1Tag).size() != 0) {
                        String item1Result = "";
                        for (String selectedTag : tagInfos.get(currentItem1Tag)) {
                            item1Result += selectedTag + " ";
                        }
                        tv_item1Result.setText(item1Result);
                    } else {
                        tv_item1Result.setText("必填项");
                    }
                }

                ViewGroup ll_item2sContainer = (ViewGroup) ll_tagItem1.findViewById(R.id.expandable);
                LinearLayout ll_item2 = (LinearLayout) inflater.inflate(
                        R.layout.crafter_cguide_tag_item2, null);
                RelativeLayout.LayoutParams ll_item2layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll_item2.setLayoutParams(ll_item2layoutParams);
                RelativeLayout rl_gvParent = (RelativeLayout) ll_item2.findViewById(R.id.rl_cguide_tag_item_tags);
                GridView gv_item2s = (GridView) ll_item2.findViewById(R.id.gv_cguide_tag_item_tags);
                ListView lv_item2Selected = (ListView) ll_item2.findViewById(R.id.lv_cguide_tag_selected);
                TagItem2GVAdapter item2gvAdapter = new TagItem2GVAdapter(currentTags, currentItem1Tag);
                TagItem2SelectedAdapter item2SelectedAdapter = new TagItem2SelectedAdapter(currentItem1Tag, tv_item1Result);
                // Rebuilding a row overwrites its slot, so the listeners always refresh the
                // adapters that are currently on screen.
                gvAdapters[position] = item2gvAdapter;
                lvAdapters[position] = item2SelectedAdapter;
                // Grid rows for two columns, rounded up: 5 tags give 3 rows. The height then adds
                // 11dp for each of the 4 gaps plus 20dp: 3 * 124 + 4 * 11dp + 20dp.
                Item2GVItemNum = (currentTags.size() % 2 == 0) ? currentTags.size() / 2 : currentTags.size() / 2 + 1;
                int parentHeight = Item2GVItemNum * item2GVItemHeight + DensityUtil.dip2px(context, 11) * (Item2GVItemNum + 1) + DensityUtil.dip2px(context, 20);
                // Width 0 with weight 2 lets the parent LinearLayout hand out the width by weight.
                LinearLayout.LayoutParams Item2GVParentParams = new LinearLayout.LayoutParams(0, parentHeight, 2.0f);
                rl_gvParent.setLayoutParams(Item2GVParentParams);
                gv_item2s.setAdapter(gvAdapters[position]);
                lv_item2Selected.setAdapter(lvAdapters[position]);

                // A final copy of the group key, so the anonymous listeners below can use it.
                final String currentItem1TagName = currentItem1Tag;
                gv_item2s.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The group's list is cached on the first click. When tagInfos has no key yet,
                    // a new list is created and stored, and the selected-list listener then
                    // removes tags from that same object.
                    private ArrayList<String> mCurrentTagSelecteds;
                    private final int item1Position;

                    {
                        item1Position = position;
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int item2Position, long id) {
                        TextView tv_tag = (TextView) view;
                        // The tapped cell is restyled right away; the grid itself is not refreshed
                        // on add.
                        tv_tag.setTextColor(0xFF585858);
                        tv_tag.setBackgroundResource(R.drawable.create_guide_tag_item_bg2);
                        String tagContent = tv_tag.getText().toString().trim();
                        if (mCurrentTagSelecteds == null) {
                            mCurrentTagSelecteds = tagInfos.get(currentItem1TagName);
                        }
                        if (mCurrentTagSelecteds == null) {
                            mCurrentTagSelecteds = new ArrayList<String>();
                        }
                        // Duplicates are ignored. New tags go to the front, so the newest choice
                        // is listed first.
                        if (!mCurrentTagSelecteds.contains(tagContent)) {
                            mCurrentTagSelecteds.add(0, tagContent);
                            tagInfos.put(currentItem1TagName, mCurrentTagSelecteds);
                            lvAdapters[item1Position].notifyDataSetChanged();
                        }
                    }
                });

                // Tapping a chosen tag removes it from the group's list by its text, then
                // refreshes both adapters so its grid cell returns to the unselected style.
                lv_item2Selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    private final String item1TagContent;
                    private final int item1Position;
                    private final TextView tv_Result;

                    {
                        item1TagContent = currentItem1TagName;
                        item1Position = position;
                        tv_Result = tv_item1Result;
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<String> selectedTagInfo = tagInfos.get(item1TagContent);
                        TextView tv_selectedTag = (TextView) view;
                        String selectedTagContent = tv_selectedTag.getText().toString().trim();
                        selectedTagInfo.remove(selectedTagContent);
                        lvAdapters[item1Position].notifyDataSetChanged();
                        gvAdapters[item1Position].notifyDataSetChanged();
                    }
                });

                // The grid and the selected list are added into the row's expandable container.
                ll_item2sContainer.addView(ll_item2);

                view = ll_tagItem1;
            }

            return view;
        }
    }
}
