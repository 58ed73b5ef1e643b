/*
 * Shows the signed-in user's collected guides in a paged pull-to-refresh list, with an edit mode
 * for removing selected entries. Each fetch task stores its parsed result in a shared field
 * (userCollects or collectResp) and posts a message code to handler. The handler then rebuilds
 * pagesInfo, currentTotalItem and the paging counters on the UI thread and stops the list
 * indicators. The adapter maps flat row positions onto pagesInfo by dividing by the first page's
 * size. The edit button moves from normal mode to selecting to deleting, and a successful delete
 * starts a fresh refresh.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：我的教程收藏列表页
 */
public class ActivityCollectGuidesList extends BaseActivity {
    /**
     * Row count the adapter reports for a non-empty list. It is the first page size after a
     * refresh, the sum of all page sizes after a load-more, 1 for the empty placeholder and 0
     * after a refused refresh.
     */
    private int currentTotalItem;                      //当前pagesInfo列表中存放的所列表项个数

    /**
     * Message codes switched on by handler. ACCESS_REFRESH and ACCESS_LOADMORE are never sent as
     * messages; they only tell the list fetch task whether to post REFRESH_SUCCESS or
     * LOADMORE_SUCCESS.
     */
    private final int REFRESH_SUCCESS = 0;              //刷新请求完成
    private final int LOADMORE_SUCCESS = 1;             //加载更多成功
    private final int ACCESS_REFRESH = 99;              //请求刷新
    private final int ACCESS_LOADMORE = 98;             //请求加载更多
    private final int DELETE_SUCCESS = 97;              //删除成功
    private final int DELETE_FAIL = 96;                 //删除失败
    //*****************控件引用*****************
    private SmartListView1 slv;
    private ImageButton iv_back;
    private Button bt_edit;
    //*****************数据相关*****************
    private CollectsAdapter mAdapter;                             //适配器
    /**
     * Holds the page from the latest response; after a refresh the same list object is also
     * pagesInfo's first element.
     */
    private ArrayList<GuideListGuide> guidesInfo;   //当前页商品信息集合
    /**
     * Ids of the checked rows in edit mode. The checkbox listener keeps out duplicates, and the
     * list is cleared on entering edit mode and after a successful delete.
     */
    private ArrayList<String> selectedGuideId;     //存放选中的教程的ID集合
    /**
     * Written by the list fetch task when its result arrives and read by handler, so refresh and
     * load-more share this one slot.
     */
    private UserCollects userCollects;                   //收藏网络数据返回实体类
    private CommonResp collectResp;                         //取消收藏接口返回数据
    private String url;                 //地址
    /**
     * Reused by every delete request: it is cleared and refilled with the joined id string before
     * each call.
     */
    private HashMap<String, String> paramMap;      //封装请求参数
    protected String TAG = "context";
    /**
     * Only the delete task is kept here, so it can be handed to the progress dialog.
     */
    private MyHttpTask<String, Boolean> runningTask;

    /**
     * One list per fetched page, in request order. Row lookup assumes every page except the last
     * holds singlePageItemCount entries.
     */
    private ArrayList<ArrayList<GuideListGuide>> pagesInfo; //存放各个页面的商品信息


    /**
     * 列表项的高度
     */
    private final int collectsItemHeight = 81;
    /***
     * 收藏列表中教程项的显示状态
     */
    private boolean currentState = false;//false为非选择态，true为选择态
    private boolean isUserDelete = true;

    private final int DATA_LOAD_SUCCESS = 0;
    private int totalCount = 0;             //页面项总数
    /**
     * Derived from totalCount and the first page's size on each refresh; load-more stops once
     * currentVisPage reaches it.
     */
    private int totalPage = 0;              //总页数
    /**
     * Number of pages held in pagesInfo; the next load-more asks for currentVisPage + 1.
     */
    private int currentVisPage = 1;           //当前可见页
    private int singlePageItemCount = 0;   //单页条目总数
    /**
     * Set only by the list fetch task; while it is true the edit button only shows a wait toast.
     */
    private boolean isRefreshing = false;   //是否正在刷新
    /**
     * When true, the adapter shows one full-height placeholder row and item clicks are ignored.
     */
    private boolean isNull = false;         //是否为空

    /**
     * Analytics page timing; onPageStart here is paired with onPageEnd in onPause.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("ActivityCollectGuidesList");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ActivityCollectGuidesList");
        super.onPause();
    }

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_me_collected_guides);
    }

    @Override
    protected void initData() {
        // Creates the shared collections, then starts the first request with ACCESS_REFRESH so its
        // result goes through the REFRESH_SUCCESS branch.
        selectedGuideId = new ArrayList<String>();
        paramMap = new HashMap<String, String>();
        pagesInfo = new ArrayList<>();
        url = "http://www.handcraft.example/index.php?m=Mob_User&a=collect";
        AsynFillData(url, ACCESS_REFRESH);
    }

    /**
     * Every UI and list-state change after a network result happens here. Each branch ends by
     * stopping both list indicators, except the delete path that starts a new refresh.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    if (userCollects != null) {
                        if (userCollects.isStatus()) {
                            guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
                            if (guidesInfo.size() > 0) {
                                isNull = false;
                                //显示编辑按钮
                                bt_edit.setVisibility(View.VISIBLE);
                                //========下拉刷新逻辑处理========================================================================================================================
                                //1.获取单页条目数（用于对DataList和dataCount进行整理）
                                singlePageItemCount = guidesInfo.size();
                                //2.求取刷新后页面总条目数
                                totalCount = userCollects.getCount();
                                //3.求取刷新后，现有单页数足以显示的最大页数
                                totalPage = totalCount % singlePageItemCount == 0 ? totalCount / singlePageItemCount : totalCount / singlePageItemCount + 1;
                                //4.至多需要的页数大于1则启动加载更多，否则不加载更多
                                if (totalPage > 1) {
                                    // Example: totalCount 23 with 10 rows on the first page gives
                                    // 23 / 10 = 2, plus 1 for the remainder, so totalPage is 3 and
                                    // load-more is enabled. A total of 10 with 10 rows gives 1
                                    // page and load-more is disabled.
                                    slv.setPullLoadEnable(true);
                                } else {
                                    slv.setPullLoadEnable(false);
                                }
                                //5.设置最大可见页
                                currentVisPage = 1;
                                //6.对要显示的内容进行整理
                                pagesInfo.clear();
                                // A refresh discards all earlier pages, so paging restarts from
                                // page one.
                                pagesInfo.add(guidesInfo);
                                currentTotalItem = singlePageItemCount;
                                //==============================================================================================================================================
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context, getString(R.string.refresh_success), Toast.LENGTH_SHORT);
                            } else {
                                if (pagesInfo != null)
                                    pagesInfo.clear();
                                // A successful but empty response switches the adapter to the
                                // placeholder; currentTotalItem 1 matches the count getCount
                                // returns for isNull.
                                isNull = true;
                                //隐藏多选按钮，显示空界面
                                bt_edit.setVisibility(View.INVISIBLE);
                                currentTotalItem = 1;
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context, getString(R.string.is_null), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Refused status empties the list and shows the server message. When
                            // the message equals the not-logged-in marker, the login screen is
                            // opened.
                            currentTotalItem = 0;
                            mAdapter.notifyDataSetChanged();
                            Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(userCollects.getMsg())) {
                                Login.gotoLogin(ActivityCollectGuidesList.this);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
                case LOADMORE_SUCCESS:
                    if (userCollects != null) {
                        if (userCollects.isStatus()) {
                            guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
                            if (guidesInfo.size() > 0) {
                                //==============加载更多逻辑处理=======================================================================================================
                                //1.对要显示的内容进行整理
                                pagesInfo.add(guidesInfo);
                                // The row count is recomputed over all pages: pages of 10, 10 and
                                // 3 give 23.
                                currentVisPage++;
                                currentTotalItem = 0;
                                for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
                                    currentTotalItem += pageInfo.size();
                                }
                                //====================================================================================================================================
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context, getString(R.string.load_success), Toast.LENGTH_SHORT);
                            } else {
                                // An empty page means nothing more can load; pagesInfo and the
                                // counters stay unchanged.
                                Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
                            }
                        } else {
                            Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(userCollects.getMsg())) {
                                Login.gotoLogin(ActivityCollectGuidesList.this);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
                case DELETE_SUCCESS:
                    if (collectResp != null) {
                        if (collectResp.isStatus()) {
                            //清空选择的条目id
                            selectedGuideId.clear();
                            // After removal the selection is empty, so the button shows the label
                            // for leaving edit mode.
                            bt_edit.setText("完成");

                            // With no network the reload is skipped and only the indicators are
                            // stopped, so pagesInfo still holds the rows from before the delete.
                            if (!NetUtil.cheackNet(context)) {
                                onLoadCompleted();
                                return;
                            }
                            slv.setRefreshingState();
                            url = "http://www.handcraft.example/index.php?m=Mob_User&a=collect";
                            AsynFillData(url, ACCESS_REFRESH);
                            // Returns without onLoadCompleted, because the refresh just started
                            // stops the indicators when its result arrives.
                            break;
                        } else {
                            Utils.showToast(context, collectResp.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(collectResp.getMsg())) {
                                Login.gotoLogin(ActivityCollectGuidesList.this);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
                case DELETE_FAIL:
                    break;
                default:
                    break;
            }
        };
    };

    /***
     * 初始化获取数据
     *
     * @param url
     */
    private void AsynFillData(final String url, final int accessType) {
        new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                // isRefreshing is raised when the background step starts and cleared when the
                // result comes back, bracketing the request for the edit button.
                isRefreshing = true;
                userEngine = BeanFactory.getImpl(UserEngine.class);
                if (userEngine.requestUser(params[0])) {
                    return true;
                } else
                    return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                isRefreshing = false;
                // accessType picks which message is posted. On failure nothing is parsed, a
                // network toast is shown and the indicators are stopped here.
                if (result) {
                    userCollects = userEngine.getUserCollects();
                    if (accessType == ACCESS_REFRESH) {
                        handler.sendEmptyMessage(REFRESH_SUCCESS);
                    } else if (accessType == ACCESS_LOADMORE) {
                        handler.sendEmptyMessage(LOADMORE_SUCCESS);
                    }
                } else {
                    Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
                    onLoadCompleted();
                }
                super.onPostExecute(result);
            }
        }.executeProxy(url);
    }

    /**
     * Sends the cancel-collect request with the given parameters. On success it parses the reply
     * with deleteUserCollects and posts DELETE_SUCCESS. The progress dialog is closed on both
     * outcomes.
     */
    private void AsynFillData(final String url, final HashMap<String, String> paramMap) {

        // Stored before execution so onClick can pass it to the progress dialog right after
        // starting it.
        runningTask = new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                if (userEngine.requestUser(params[0], paramMap)) {
                    return true;
                } else
                    return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    collectResp = userEngine.deleteUserCollects();
                    handler.sendEmptyMessage(DELETE_SUCCESS);
                } else {
                    onLoadCompleted();
                }
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);
    }

    @Override
    protected void initTitleView() {
        iv_back = (ImageButton) findViewById(R.id.ib_me_collects_back);
        bt_edit = (Button) findViewById(R.id.bt_me_collected_guides_edit);
    }

    @Override
    protected void initView() {
        slv = (SmartListView1) this.findViewById(R.id.lv_me_collected_guides);
        // Pull-refresh is on from the start, while load-more is enabled only after a refresh finds
        // more than one page.
        slv.setPullRefreshEnable(true);
        mAdapter = new CollectsAdapter();
        slv.setAdapter(mAdapter);
        slv.setRefreshingState();
    }

    /***
     * 加载完成处理相关
     */
    private void onLoadCompleted() {
        // Stops both indicators whichever one was running, so every completion path can call it.
        slv.stopRefresh();
        slv.stopLoadMore();
    }

    @Override
    protected void layout() {
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        bt_edit.setOnClickListener(this);

        slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isNull) {
                    // The click position is one higher than the adapter position used in getView,
                    // so one is subtracted first. With 10 rows per page, position 13 gives page 1,
                    // offset 2.
                    int currentPosAtPag = (position - 1) / singlePageItemCount;
                    int mPosition = (position - 1) % singlePageItemCount;
                    GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
                    OpenGuideTools.openGuide(ActivityCollectGuidesList.this, guideInfo.getHand_id());
                }
            }
        });

        slv.setXListViewListener(new SmartListView1.IXListViewListener() {

            @Override
            public void onRefresh() {
                // In edit mode, refresh and load-more are cancelled and only the indicators are
                // stopped, so pagesInfo is not replaced while rows are checked.
                if (currentState) {
                    onLoadCompleted();
                    Utils.showToastReal(context, "请先完成编辑", Toast.LENGTH_SHORT);
                } else {
                    url = "http://www.handcraft.example/index.php?m=Mob_User&a=collect";
                    AsynFillData(url, ACCESS_REFRESH);
                }
            }

            @Override
            public void onLoadMore() {
                if (currentState) {
                    onLoadCompleted();
                    Utils.showToastReal(context, "请先完成编辑", Toast.LENGTH_SHORT);
                } else if (currentVisPage + 1 <= totalPage) {
                    int requestPage = currentVisPage + 1;
                    url = "http://www.handcraft.example/index.php?m=Mob_User&a=collect&page=" + requestPage;
                    AsynFillData(url, ACCESS_LOADMORE);
                } else {
                    Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
                    onLoadCompleted();
                    slv.setPullLoadEnable(false);
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_me_collects_back:
                finish();
                break;
            case R.id.bt_me_collected_guides_edit:
                // The edit button moves through three states: it enters edit mode, deletes the
                // checked ids, or leaves edit mode when nothing is checked.
                if (isRefreshing) {
                    Utils.showToast(context, "请稍候....", Toast.LENGTH_SHORT);
                } else if (currentState) {
                    //已处于编辑状态，删除数据
                    if (selectedGuideId.size() > 0) {
                        //调用取消收藏接口
                        String ids = "";
                        // The ids are joined with underscores and the trailing one is dropped, so
                        // ids 5 and 8 become 5_8. The list is non-empty here, so the substring is
                        // never negative.
                        for (String guideId : selectedGuideId) {
                            ids += guideId + "_";
                        }
                        String deletedIds = ids.substring(0, ids.length() - 1);
                        paramMap.clear();
                        paramMap.put("id", deletedIds);

                        // Without network nothing is sent, and edit mode and the selection are
                        // kept.
                        if (!NetUtil.cheackNet(context)) {
                            Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
                            return;
                        }
                        AsynFillData("http://www.handcraft.example/index.php?m=Mob_course&a=CancelCollect", paramMap);
                        // The dialog receives runningTask, which the call just above has set to
                        // the delete task.
                        PromptManager.showProgressDialog(context, "正在删除", runningTask);
                    } else {
                        // Pressing the button in edit mode with nothing checked leaves edit mode;
                        // redrawing hides the checkboxes.
                        currentState = false;
                        bt_edit.setText("编辑");
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    //切换到编辑状态
                    currentState = true;
                    //清空以便重新存储id
                    selectedGuideId.clear();
                    // Entering edit mode clears old selections and redraws, so every row shows an
                    // unchecked box.
                    bt_edit.setText("完成");
                    mAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    static class ViewHolder {
        SmartImageView siv_guide;
        TextView tv_title;
        TextView tv_author;
        TextView tv_activity;
    }

    private class CollectsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // In the empty state exactly one row, the placeholder, is reported.
            return isNull ? 1 : currentTotalItem;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up in pagesInfo by position instead of through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (isNull) {
                // The placeholder's height is windHeight minus 100dp converted to pixels.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, windHeight - DensityUtil.dip2px(context, 100));
                view = View.inflate(context, R.layout.crafter_me_no_collect_guide, null);
                view.setLayoutParams(params);
            } else {
                // Example: with 10 rows per page, position 23 maps to page 2, offset 3.
                int currentPosAtPag = position / singlePageItemCount;
                int mPosition = position % singlePageItemCount;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, collectsItemHeight));
                // Only a data row (tagged when inflated) is reused, never the empty-list row.
                if (convertView != null && convertView.getTag() != null) {
                    view = convertView;
                } else {
                    view = View.inflate(context, R.layout.crafter_me_collected_guides_item, null);
                    // The tag marks a data row, so a recycled placeholder view is never rebound as
                    // a row.
                    view.setTag(R.layout.crafter_me_collected_guides_item);
                }
                SmartImageView siv_collectetGuide = (SmartImageView) view.findViewById(R.id.siv_me_collected_guide);
                TextView tv_collectGuideName = (TextView) view.findViewById(R.id.tv_me_collect_guide_name);
                TextView tv_collectActivity = (TextView) view.findViewById(R.id.tv_me_collects_guide_activity);
                final CheckBox cb_collect = (CheckBox) view.findViewById(R.id.cb_me_collects_sele);
                GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
                siv_collectetGuide.setImageUrl(guideInfo.getHost_pic());
                tv_collectGuideName.setText(guideInfo.getSubject());
                tv_collectActivity.setText(guideInfo.getView() + "人气/" + guideInfo.getCollect() + "收藏/" + guideInfo.getComment() + "评价");
                // A fresh listener is set on every bind, before setChecked below. The state
                // applied while binding therefore runs through this row's listener, and because it
                // matches membership in selectedGuideId, the add and remove calls change nothing.
                // currentId fixes the row's id at bind time.
                cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    private final String currentId = guideInfo.getHand_id();

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            if (!selectedGuideId.contains(currentId)) {
                                //若不包含则添加id
                                selectedGuideId.add(currentId);
                            }
                            // The button label follows the selection size: the first check shows
                            // the delete label, and unchecking the last row restores the finish
                            // label.
                            if (selectedGuideId.size() == 1) {
                                //第一次进入数据显示删除按钮并可删除数据
                                bt_edit.setText("删除");
                            }
                        } else {
                            if (selectedGuideId.contains(currentId)) {
                                selectedGuideId.remove(currentId);
                                if (selectedGuideId.size() == 0) {
                                    //选中列表已清空，按钮恢复为完成
                                    bt_edit.setText("完成");
                                }
                            }
                        }
                        isUserDelete = true;
                    }
                });
                // Checkboxes appear only in edit mode. INVISIBLE keeps their space, so rows do not
                // shift when switching modes.
                if (currentState) {
                    cb_collect.setVisibility(View.VISIBLE);
                    if (selectedGuideId.contains(guideInfo.getHand_id())) {
                        cb_collect.setChecked(true);
                    } else {
                        cb_collect.setChecked(false);
                    }
                } else {
                    cb_collect.setVisibility(View.INVISIBLE);
                }
                view.setLayoutParams(params);
            }
            return view;
        }
    }

}
