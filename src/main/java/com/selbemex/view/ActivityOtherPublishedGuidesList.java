/*
 * Shows a user's published guides in a pull-to-refresh list that loads further pages on demand.
 * initData builds the request URL from an optional "userId" extra and calls AsynFillData. That
 * method runs a UserEngine request in the background, keeps the response in userCollects and posts
 * REFRESH_SUCCESS or LOADMORE_SUCCESS to the handler. The handler stores each page in pagesInfo
 * and sets currentTotalItem, which PublishedAdapter returns as its row count. Item clicks and
 * getView both turn a flat list position into a page and an index using singlePageItemCount. An
 * empty first page switches the list to a single placeholder row that opens the guide-creation
 * screen.
 */
package com.selbemex.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

/**
 * This class is for Activity displaying published guides.
 *
 */
public class ActivityOtherPublishedGuidesList extends BaseActivity {
    private SmartListView1 slv;
    private ImageButton iv_back;
    private TextView tv_title;
    private Button bt_edit;
    /**
     * Latest response from the user request; onPostExecute writes it and the handler reads it, so
     * each request overwrites the previous one.
     */
    private UserCollects userCollects;
    private ArrayList<GuideListGuide> guidesInfo;
    /**
     * One list per loaded page, in load order, so index i holds page i + 1; a refresh cuts it back
     * to the first page only.
     */
    private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
    private PublishedAdapter mAdapter;
    /**
     * Message codes for the handler; the ACCESS_ values below tell AsynFillData which of the two
     * success codes to post.
     */
    private final int REFRESH_SUCCESS = 0;
    private final int LOADMORE_SUCCESS = 1;
    private final int ACCESS_REFRESH = 99;
    private final int ACCESS_LOADMORE = 98;
    private final int LOAD_DETAILS_SUCCESS = 2;
    private final int LOAD_DETAILS_FALI = 3;
    private GuideContent guideInfo;
    /**
     * Row height in dp, turned into pixels for each data row in getView.
     */
    private final int itemHeight = 81;
    private final int DATA_LOAD_SUCCESS = 0;

    /**
     * to describe total items existed.
     */
    private int totalCount = 0;

    /**
     * the pages for all items we displayed.
     */
    private int totalPage = 0;

    /**
     * to store current visiable page.
     */
    private int currentVisPage = 1;

    /**
     * to describe single page items number.
     */
    private int singlePageItemCount = 0;

    /**
     * number of list items currently shown.
     */
    private int currentTotalItem;

    /**
     * Taken from the "isPublished" extra of an intent that reaches this activity again; true
     * triggers a reload.
     */
    private boolean isNeedRefresh = false;
    private Intent intent;
    private Intent intent2;
    /**
     * Millisecond timestamp of the last refresh that returned a non-empty list, shown as a
     * relative time when the header is pulled.
     */
    private long lastRefreshTime;
    private String url;
    /**
     * True when the last successful refresh returned an empty list; the adapter then draws one
     * placeholder row and item clicks are ignored.
     */
    private boolean isNull = false;

    @Override
    protected void onResume() {
        // Paired with onPageEnd in onPause so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageStart("ActivityOtherPublishedGuidesList");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ActivityOtherPublishedGuidesList");
        super.onPause();
    }

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_me_published_guides);

    }

    @Override
    protected void initData() {
        // Uses tv_title, so initTitleView must already have run.
        tv_title.setText("她发布的教程");
        url = "http://www.crafts.example/index.php?m=Mob_User&a=course";
        intent2 = getIntent();
        String userId = intent2.getStringExtra("userId");
        // Without the extra the request is sent with no id parameter.
        if(userId != null) {
            url = url + "&id=" + userId;
        }
        // Must exist before the first handler message, since both success cases add to it.
        pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
        AsynFillData(url, ACCESS_REFRESH);
    }

    /**
     * The result reaches the UI in two steps: onPostExecute copies the engine's data into
     * userCollects, then a handler message makes the list update; accessType only chooses which
     * message is sent.
     */
    private void AsynFillData(String url, final int accessType) {
        new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(params[0]) ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Read on the UI thread before the message is posted, so the handler always
                    // sees the data from this request.
                    userCollects = userEngine.getUserCollects();
                    if (accessType == ACCESS_REFRESH) {
                        handler.sendEmptyMessage(REFRESH_SUCCESS);
                    } else if (accessType == ACCESS_LOADMORE) {
                        handler.sendEmptyMessage(LOADMORE_SUCCESS);
                    }
                } else {
                    // On a failed request the loaded pages and row count stay as they were; only
                    // the progress indicators are stopped.
                    Utils.showToast(context,
                            getString(R.string.net_not_good),Toast.LENGTH_SHORT);
                    onLoadCompleted();
                }
                super.onPostExecute(result);
            }

        }.executeProxy(new String[]{url});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra counts as false, so only an explicit true causes a reload.
        isNeedRefresh = intent.getBooleanExtra("isPublished", false);
        if (isNeedRefresh) {
            if (NetUtil.cheackNet(context)) {
                // Shows the refreshing header before the request so that onLoadCompleted has a
                // state to end when the reply arrives.
                slv.setRefreshingState();
                AsynFillData(url, ACCESS_REFRESH);
            } else {
                Utils.showToast(context, getString(R.string.net_out),
                        Toast.LENGTH_SHORT);
            }

        }
        super.onNewIntent(intent);
    }

    private void AsynFillData(String url) {
        new MyHttpTask<String, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory
                        .getImpl(GuideContentEngine.class);
                return guideContentEngine.getGuideContentInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    guideInfo = guideContentEngine.getGuideContentInfo();
                    handler.sendEmptyMessage(LOAD_DETAILS_SUCCESS);
                } else {
                    handler.sendEmptyMessage(LOAD_DETAILS_FALI);
                }
                super.onPostExecute(result);
            }

        }.executeProxy(new String[]{url});
    }

    @Override
    protected void initTitleView() {
        // title
        iv_back = (ImageButton) findViewById(R.id.ib_me_published_back);
        tv_title = (TextView) findViewById(R.id.tv_who_published_guide);

    }

    @Override
    protected void initView() {

        slv = (SmartListView1) findViewById(R.id.lv_me_published_guides);
        slv.setPullRefreshEnable(true);
        mAdapter = new PublishedAdapter();
        slv.setAdapter(mAdapter);

        // The first load started by initData ends this animation through onLoadCompleted.
        slv.setRefreshingState();
    }

    /**
     * Stops both indicators because the same completion path serves pull-to-refresh and load-more.
     */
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the empty placeholder row has no guide behind it
                if (isNull) {
                    return;
                }
                // position 0 is the list header
                int currentPosAtPag = (position - 1) / singlePageItemCount;
                int mPosition = (position - 1) % singlePageItemCount;
                final GuideListGuide guideInfo = pagesInfo.get(
                        currentPosAtPag).get(mPosition);
                OpenGuideTools.openGuide(ActivityOtherPublishedGuidesList.this,guideInfo.getHand_id());
            }
        });

        /**
         * shows the time since the last refresh when the header is pulled.
         */
        slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
            @Override
            public void onPullToShowHead() {
                // Turns the stored timestamp into text relative to now; before the first
                // successful refresh the timestamp is still 0.
                String showTime = TimeUtil.getLasttime(lastRefreshTime);
                slv.setRefreshTime(showTime);

            }
        });

        slv.setXListViewListener(new SmartListView1.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Reloads the base URL with no page parameter, which the handler treats as the
                // first page again.
                AsynFillData(url, ACCESS_REFRESH);
            }

            @Override
            public void onLoadMore() {
                // With currentVisPage 2 and totalPage 3, page 3 is requested; with currentVisPage
                // 3 the else branch runs.
                if (currentVisPage + 1 <= totalPage) {
                    int requestPage = currentVisPage + 1;
                    AsynFillData(url + "&page=" + requestPage,
                            ACCESS_LOADMORE);
                } else {
                    Utils.showToast(context,
                            getString(R.string.is_all),Toast.LENGTH_SHORT);
                    onLoadCompleted();
                    // Turns off the load-more footer so the user cannot ask for pages beyond
                    // totalPage again.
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

            default:
                break;
        }
    }

    /**
     * Created with the looper of the thread that builds the activity, so handleMessage runs on the
     * UI thread and may change views and adapter fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_SUCCESS:
                    if (userCollects != null) {
                        if (userCollects.isStatus()) {

                            guidesInfo = (ArrayList<GuideListGuide>) userCollects
                                    .getList();
                            if (guidesInfo.size() > 0) {
                                isNull = false;
                                // The page size is taken from the length of the first page, and
                                // every later position lookup divides by this value.
                                singlePageItemCount = guidesInfo.size();
                                totalCount = userCollects.getCount();
                                // Rounds up: 23 guides with 10 per page gives 23 % 10 = 3, so 23 /
                                // 10 + 1 = 3 pages; 20 guides gives exactly 2.
                                totalPage = (totalCount
                                        % singlePageItemCount == 0) ? totalCount
                                        / singlePageItemCount
                                        : totalCount / singlePageItemCount + 1;
                                if (totalPage > 1) {
                                    slv.setPullLoadEnable(true);
                                } else {
                                    slv.setPullLoadEnable(false);
                                }

                                // A refresh resets paging to the first page and drops any pages
                                // loaded before it.
                                currentVisPage = 1;
                                pagesInfo.clear();
                                pagesInfo.add(guidesInfo); // 从第一页开始填充
                                lastRefreshTime = System.currentTimeMillis();

                                // After a refresh only the first page is shown, so the row count
                                // equals that page's length.
                                currentTotalItem = singlePageItemCount;

                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context,
                                        getString(R.string.refresh_success),Toast.LENGTH_SHORT);
                            } else {
                                isNull = true;

                                // One row holds the placeholder view that getView builds while
                                // isNull is true.
                                currentTotalItem = 1;
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A refused request hides every row but leaves pagesInfo and the page
                            // counters as they were.
                            currentTotalItem = 0;
                            mAdapter.notifyDataSetChanged();
                            Utils.showToast(context, userCollects.getMsg(),Toast.LENGTH_SHORT);
                        }
                    }

                    onLoadCompleted();
                    break;
                case LOADMORE_SUCCESS:
                    if (userCollects != null) {
                        if (userCollects.isStatus()) {
                            guidesInfo = (ArrayList<GuideListGuide>) userCollects
                                    .getList();
                            if (guidesInfo.size() > 0) {

                                // Pages are appended in order, and currentVisPage advances only
                                // when a non-empty page arrives.
                                pagesInfo.add(guidesInfo);
                                currentVisPage++;

                                // The row count is rebuilt by adding up all stored pages, so a
                                // final page shorter than the first is counted correctly.
                                currentTotalItem = 0;
                                for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
                                    currentTotalItem += pageInfo.size();
                                }
                                mAdapter.notifyDataSetChanged();
                                Utils.showToast(context,
                                        getString(R.string.load_success),Toast.LENGTH_SHORT);
                            } else {
                                Utils.showToast(context,
                                        getString(R.string.is_all),Toast.LENGTH_SHORT);
                            }
                        } else {
                            Utils.showToastReal(context,
                                    userCollects.getMsg(),Toast.LENGTH_SHORT);
                        }
                    }

                    onLoadCompleted();
                    break;
                case LOAD_DETAILS_SUCCESS:
                    if (guideInfo != null) {
                        if (guideInfo.isStatus()) {

                            intent.putExtra("guideContent", guideInfo);
                            startActivity(intent);
                        } else {
                            Utils.showToastReal(context,
                                    guideInfo.getMsg(),Toast.LENGTH_SHORT);
                        }
                    }
                    // The progress dialog is closed after a details reply whether or not its
                    // status is set.
                    PromptManager.closeProgressDialog();
                    break;
                case LOAD_DETAILS_FALI:
                    PromptManager.closeProgressDialog();
                    Utils.showToast(context,
                            getString(R.string.net_not_good),Toast.LENGTH_SHORT);
                    break;
            }
        }
    };


    /**
     * Reads its data straight from the activity fields; getCount returns currentTotalItem, so
     * every change to the pages must also update that value before notifyDataSetChanged.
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
            SmartImageView siv_publishedGuide;
            TextView tv_publishedGuideName, tv_publishedGuideAct;
            View bt_publish;
            if (isNull) {
                // The placeholder fills the inherited windHeight minus 100 dp, turned into pixels
                // for this screen.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        windHeight - DensityUtil.dip2px(context, 100));
                view = View.inflate(context, R.layout.crafter_me_no_guide, null);
                Button bt_createGuide = (Button) view
                        .findViewById(R.id.bt_create_guide);
                bt_createGuide.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the main screen asking it to create a guide; "isPublished" is
                        // false here, and the intent is built before the network check, so it is
                        // started only when a network is found.
                        intent = new Intent(context,
                                FragmentsController.class);
                        intent.putExtra("CREATE", true);
                        intent.putExtra("isPublished", false);
                        if (!NetUtil.cheackNet(context)) {
                            Utils.showToast(context,
                                    getString(R.string.net_out),Toast.LENGTH_SHORT);
                        } else {
                            context.startActivity(intent);
                        }

                    }
                });
                view.setLayoutParams(params);

            } else {

                // Adapter positions start at 0 with no header offset, unlike the click listener:
                // with 10 per page, position 14 gives page index 1 and item 4.
                int currentPosAtPag = position / singlePageItemCount;

                int mPosition = position % singlePageItemCount;

                // Fixed row height of itemHeight dp, turned into pixels for this screen.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context,
                                itemHeight));

                // Recycled rows are reused; every field is set again below, so no stale data from
                // another guide remains. Only a data row (tagged when inflated) is reused, never
                // the placeholder.
                if (convertView != null && convertView.getTag() != null) {
                    view = convertView;
                } else {
                    view = View.inflate(context,
                            R.layout.crafter_me_published_guides_item, null);
                    view.setTag(R.layout.crafter_me_published_guides_item);
                }

                siv_publishedGuide = (SmartImageView) view
                        .findViewById(R.id.siv_me_published_guide);
                tv_publishedGuideName = (TextView) view
                        .findViewById(R.id.tv_me_published_guide_name);
                tv_publishedGuideAct = (TextView) view
                        .findViewById(R.id.tv_me_published_guide_activity);
                bt_publish = view
                        .findViewById(R.id.bt_me_published_alter);

                // Hidden on every row because these rows only list guides and offer no edit
                // action.
                bt_publish.setVisibility(View.INVISIBLE);
                GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(
                        mPosition);

                siv_publishedGuide.setImageUrl(guideInfo.getHost_pic());
                tv_publishedGuideName.setText(guideInfo.getSubject());
                // Builds the counts line from the view, collect and comment totals of the guide,
                // each followed by its fixed label.
                tv_publishedGuideAct.setText(guideInfo.getView()
                        + "人气/" + guideInfo.getCollect() + "收藏/" + guideInfo.getComment() + "评价");

                view.setLayoutParams(params);
            }

            return view;
        }

    }

    static class ViewHolder {
        SmartImageView siv_guide;
        TextView tv_activity, tv_author, tv_title;
    }

}
