/*
 * Lists the guides the signed-in user has published in a pull-to-refresh list that loads more
 * pages on demand, and opens a guide or fetches its full content for editing. Refresh and
 * load-more both go through the two-argument AsynFillData. Its background task fills userCollects
 * and posts a message to handler, which stores each page as its own list in pagesInfo and sets
 * currentTotalItem, the count the adapter reports. Rows are mapped back to a page and index using
 * the size of the first page. The edit button runs the one-argument AsynFillData, and handler then
 * starts the editor with the fetched content in the intent that the click prepared.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActivityPublishedGuidesList extends BaseActivity {
    /**
     * One list per loaded page, in page order; cleared by each successful refresh and appended to
     * by each successful load-more.
     */
    private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
    private SmartListView1 slv;
    private TextView tv_title;
    private ImageButton iv_back;
    private UserCollects userCollects;
    private Button bt_edit;
    private final int REFRESH_SUCCESS = 0;
    private final int LOADMORE_SUCCESS = 1;
    /**
     * Tell AsynFillData which handler message to post once the request succeeds.
     */
    private final int ACCESS_REFRESH = 99;
    private final int ACCESS_LOADMORE = 98;
    private final int LOAD_DETAILS_SUCCESS = 2;
    private final int LOAD_DETAILS_FALI = 3;
    /**
     * Set by a row button's click and read later by handler when the guide content arrives, so a
     * second click before then replaces the target intent.
     */
    private Intent intent;
    private Intent intent2;
    /**
     * Row height in dp, converted to pixels in getView.
     */
    private final int itemHeight = 81;
    private GuideContent guideInfo;
    /**
     * DATA_LOAD_SUCCESS and REFRESH_SUCCESS share the value 0, so the message sent after a refresh
     * is handled by the REFRESH_SUCCESS case.
     */
    private final int DATA_LOAD_SUCCESS = 0;
    private int totalCount = 0;
    /**
     * The server total divided by the first page's size, rounded up; load-more stops once
     * currentVisPage reaches it.
     */
    private int totalPage = 0;
    private int currentVisPage = 1;
    /**
     * Row count reported by the adapter: the sum of loaded page sizes, 1 for the empty
     * placeholder, or 0 after a false status.
     */
    private int currentTotalItem;

    /**
     * Size of the first page of a refresh, used as the fixed page size when mapping rows to pages;
     * it stays 0 until a non-empty refresh.
     */
    private int singlePageItemCount = 0;
    private ArrayList<GuideListGuide> guidesInfo;
    private PublishedAdapter mAdapter;
    /**
     * Latest detail-fetch task, handed to the progress dialog.
     */
    private MyHttpTask<String, Boolean> runningTask;

    private String url;

    private long lastRefreshTime;

    private boolean isNeedRefresh = false;
    /**
     * True when the last refresh returned an empty list, so the adapter draws a single placeholder
     * row and clicks are ignored.
     */
    private boolean isNull = false;

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("ActivityPublishedGuidesList");
        super.onResume();

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ActivityPublishedGuidesList");
        super.onPause();
    }

    @Override
    protected void mySetContentView() {
        this.setContentView(R.layout.crafter_me_published_guides);

    }

    @Override
    protected void initData() {
        url = "http://www.handcraft.example/index.php?m=Mob_User&a=course";
        tv_title.setText("我发布的教程");
        pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();

        // The first load goes through the refresh path, so it also sets up paging when it lands.
        AsynFillData(url, ACCESS_REFRESH);
    }

    /**
     * Fetches the user's list from url on a background task. On success it keeps the engine's
     * result in userCollects and lets handler update the list. On failure it shows a network toast
     * and stops the indicators itself, because no message is posted.
     */
    private void AsynFillData(final String url, final int accessType) {
        new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            protected Boolean doInBackground(String... params) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(params[0]);
            }

            protected void onPostExecute(Boolean result) {
                if (result) {
                    userCollects = userEngine.getUserCollects();
                    if (accessType == ACCESS_REFRESH) {
                        handler.sendEmptyMessage(DATA_LOAD_SUCCESS);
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
     * Runs when this activity is brought back with a new intent. An isPublished extra of true
     * starts a refresh if the network is up; otherwise only a toast is shown and the list stays as
     * it was.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        isNeedRefresh = intent.getBooleanExtra("isPublished", false);
        if (isNeedRefresh) {
            if (NetUtil.cheackNet(context)) {
                slv.setRefreshingState();
                AsynFillData(url, ACCESS_REFRESH);
            } else {
                Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
            }

        }

        super.onNewIntent(intent);
    }

    /**
     * Fetches one guide's full content for editing. The task is kept in runningTask so that the
     * progress dialog opened right after can be tied to it. The result reaches handler as
     * LOAD_DETAILS_SUCCESS or LOAD_DETAILS_FALI.
     */
    private void AsynFillData(final String url) {
        runningTask = new MyHttpTask<String, Boolean>() {

            private GuideContentEngine guideContentEngine;

            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                return guideContentEngine.getGuideContentInfo(params[0]);
            }

            protected void onPostExecute(Boolean result) {
                if (result) {
                    guideInfo = guideContentEngine.getGuideContentInfo();
                    handler.sendEmptyMessage(LOAD_DETAILS_SUCCESS);
                } else {
                    handler.sendEmptyMessage(LOAD_DETAILS_FALI);
                }
                super.onPostExecute(result);
            }

        };
        runningTask.executeProxy(url);

    }

    @Override
    protected void initTitleView() {
        iv_back = (ImageButton) this.findViewById(R.id.ib_me_published_back);


    }

    @Override
    protected void initView() {
        slv = (SmartListView1) this.findViewById(R.id.lv_me_published_guides);
        tv_title = (TextView) this.findViewById(R.id.tv_who_published_guide);

        slv.setPullRefreshEnable(true);
        mAdapter = new PublishedAdapter();
        slv.setAdapter(mAdapter);
        //slv一进来就显示正在刷新
        slv.setRefreshingState();

    }


    /**
     * Runs on the main thread and applies each load result to the list state; both list cases end
     * by stopping the refresh and load-more indicators.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    if (userCollects != null) {
                        if (userCollects.isStatus()) {
                            guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
                            if (guidesInfo.size() > 0) {
                                isNull = false;
                                singlePageItemCount = guidesInfo.size();
                                totalCount = userCollects.getCount();
                                // Ceiling division: 23 items with a first page of 10 gives 23 / 10
                                // + 1 = 3 pages, while 20 items gives exactly 2.
                                totalPage = totalCount % singlePageItemCount == 0 ?
                                        totalCount / singlePageItemCount : totalCount / singlePageItemCount + 1;
                                // Load-more is offered only when a second page exists.
                                if (totalPage > 1) {
                                    slv.setPullLoadEnable(true);
                                } else {
                                    slv.setPullLoadEnable(false);
                                }
                                // A refresh drops all earlier pages and starts again from page
                                // one.
                                currentVisPage = 1;
                                pagesInfo.clear();
                                pagesInfo.add(guidesInfo);
                                lastRefreshTime = System.currentTimeMillis();
                                currentTotalItem = singlePageItemCount;
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context, getString(R.string.refresh_success), Toast.LENGTH_SHORT);
                            } else {
                                isNull = true;
                                // One row, so that the adapter can draw the empty placeholder.
                                currentTotalItem = 1;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A false status empties the list and shows the server's message; a
                            // message equal to MARK_NO_LOGIN also opens the login screen.
                            currentTotalItem = 0;
                            mAdapter.notifyDataSetChanged();
                            Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(userCollects.getMsg())) {
                                Login.gotoLogin(ActivityPublishedGuidesList.this);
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
                                // Each page is kept as a separate list so that rows map back by
                                // page index.
                                pagesInfo.add(guidesInfo);

                                currentVisPage++;
                                // Recounted from all pages rather than incremented: pages of 10,
                                // 10 and 3 give 23 rows.
                                currentTotalItem = 0;
                                for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
                                    currentTotalItem += pageInfo.size();
                                }

                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context, getString(R.string.load_success), Toast.LENGTH_SHORT);
                            } else {
                                Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
                            }
                        } else {
                            Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(userCollects.getMsg())) {
                                Login.gotoLogin(ActivityPublishedGuidesList.this);
                            }
                        }
                    }
                    onLoadCompleted();
                    break;
                case LOAD_DETAILS_SUCCESS:
                    // intent is the one built by the row's edit click; the fetched content goes
                    // along under the guideContent key.
                    if (guideInfo != null) {
                        if (guideInfo.isStatus()) {
                            intent.putExtra("guideContent", guideInfo);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        } else {
                            Utils.showToastReal(context, guideInfo.getMsg(), Toast.LENGTH_SHORT);
                            if (ConstantValue.MARK_NO_LOGIN.equals(guideInfo.getMsg())) {
                                Login.gotoLogin(ActivityPublishedGuidesList.this);
                            }
                        }
                    }
                    // The dialog is closed in every outcome of this case, including a null result.
                    PromptManager.closeProgressDialog();
                    break;
                case LOAD_DETAILS_FALI:
                    PromptManager.closeProgressDialog();
                    Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    private void onLoadCompleted() {
        slv.stopRefresh();
        slv.stopLoadMore();
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the only row is the "no guide" placeholder
                if (isNull) {
                    return;
                }
                // The click position runs one ahead of the adapter position, so one is subtracted
                // before splitting it: with pages of 10, a click at position 14 gives page 1,
                // index 3.
                int currentPosAtPag = (position - 1) / singlePageItemCount;
                int mPosition = (position - 1) % singlePageItemCount;
                final GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
                OpenGuideTools.openGuide(ActivityPublishedGuidesList.this, guideInfo.getHand_id());
            }
        });
        slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {

            @Override
            public void onPullToShowHead() {
                // Shows how long ago the last successful refresh was, based on lastRefreshTime.
                String showTime = TimeUtil.getLasttime(lastRefreshTime);
                slv.setRefreshTime(showTime);
            }
        });
        slv.setXListViewListener(new SmartListView1.IXListViewListener() {

            @Override
            public void onRefresh() {
                AsynFillData(url, ACCESS_REFRESH);
            }

            @Override
            public void onLoadMore() {
                // Requests only the next page. Past the last page it stops the indicators and
                // disables pull-to-load.
                if (currentVisPage + 1 <= totalPage) {
                    int requestPage = currentVisPage + 1;
                    AsynFillData(url + "&page=" + requestPage, ACCESS_LOADMORE);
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
            case R.id.ib_me_published_back:
                finish();
                break;
        }
    }

    /**
     * Adapter whose count comes from currentTotalItem and whose rows come from pagesInfo; getItem
     * returns null, so clicks read pagesInfo directly.
     */
    private class PublishedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentTotalItem;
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
            View view = null;
            if (isNull) {
                // The placeholder fills the window height less 100 dp.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, windHeight - DensityUtil.dip2px(context, 100));

                view = View.inflate(context, R.layout.crafter_me_no_guide, null);
                Button bt_createGuide = (Button) view.findViewById(R.id.bt_create_guide);
                bt_createGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor in create mode with isPublished false; nothing starts
                        // without network.
                        intent = new Intent(context, FragmentsController.class);
                        intent.putExtra("CREATE", true);
                        intent.putExtra("isPublished", false);
                        if (!NetUtil.cheackNet(context)) {
                            Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
                        } else {
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                        }
                    }
                });

                view.setLayoutParams(params);

            } else {
                // Splits the adapter position by the first page's size, so position 23 with pages
                // of 10 is page 2, index 3. This assumes every page but the last has that size.
                int currentPosAtPag = position / singlePageItemCount;
                int mPosition = position % singlePageItemCount;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, itemHeight));
                view = convertView;
                final GuideListGuide guideInfo;
                // Only a data row (tagged when inflated) is reused, never the placeholder.
                if (view == null || view.getTag() == null) {
                    view = View.inflate(context, R.layout.crafter_me_published_guides_item, null);
                    view.setTag(R.layout.crafter_me_published_guides_item);
                }
                SmartImageView siv_publishedGuide = (SmartImageView) view.findViewById(R.id.siv_me_published_guide);

                TextView tv_publishedGuideName = (TextView) view.findViewById(R.id.tv_me_published_guide_name);
                TextView tv_publishedGuideAct = (TextView) view.findViewById(R.id.tv_me_published_guide_activity);

                Button bt_alter = (Button) view.findViewById(R.id.bt_me_published_alter);

                guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);

                siv_publishedGuide.setImageUrl(guideInfo.getHost_pic());
                tv_publishedGuideName.setText(guideInfo.getSubject());

                tv_publishedGuideAct.setText(guideInfo.getView() + "人气/" + guideInfo.getCollect() + "收藏/" + guideInfo.getComment() + "评价");

                bt_alter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The editor intent is built now but started only after handler receives
                        // the fetched guide content.
                        intent = new Intent(context, FragmentsController.class);
                        intent.putExtra("CREATE", true);
                        intent.putExtra("isPublished", true);
                        if (!NetUtil.cheackNet(context)) {
                            Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
                        } else {
                            // The edit request is keyed by the guide's hand id.
                            AsynFillData("http://www.handcraft.example/index.php?m=Mob_handmade&a=edit&id=" + guideInfo.getHand_id());
                            PromptManager.showProgressDialog(context, "正在获取教程信息", runningTask);
                        }
                    }
                });

                view.setLayoutParams(params);
            }

            return view;
        }

    }

    static class ViewHolder {
        SmartImageView siv_guide;
        TextView tv_title;
        TextView tv_activity;
        TextView tv_author;
    }
}
