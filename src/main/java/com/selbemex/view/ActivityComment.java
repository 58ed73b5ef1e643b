/*
 * Shows the comments of one guide, whose id arrives as the "guideId" intent extra, and lets a
 * logged-in user post new comments and replies. Comment pages are fetched in background tasks.
 * Each task stores its result in a shared field and sends a message code to the handler, which
 * updates the page bookkeeping and refreshes the adapter. The adapter turns a flat list position
 * into a page and an offset using the size of the first page. Reply buttons and the send button
 * share paramMap, so a reply sets "comment_id" before the post is sent, and a successful post
 * reloads page 1.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CommentEngine;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.Comments;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.SonComment;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论界面
 */
public class ActivityComment extends BaseActivity{

    /**
     * Message codes for the handler. The ACCESS_* values tell the list-fetching AsynFillData which
     * success code to send, and COMMONT_* report the outcome of a post.
     */
    private final int REFRESH_SUCCESS = 0;
    private final int LOADMORE_SUCCESS = 1;
    private final int ACCESS_REFRESH = 99;
    private final int ACCESS_LOADMORE = 98;
    private final int COMMONT_SUCCESS = 2;
    private final int COMMONT_FAIL = 3;
    protected String TAG = "ActivityComment";
    private ImageView backButton;
    private SmartListView1 commonLv;
    private CommonListAdapter commonsAdapter;
    private EditText et_comment;
    private Button bt_sendComment;
    /**
     * Kept in a field so the send handler can pass the task it just started to the progress
     * dialog.
     */
    private MyHttpTask<String, Boolean> runningTask;

    /**
     * totalCount is the server's total comment count, totalPage is derived from it, and
     * currentVisPage counts the pages loaded so far. singlePageItemCount is the size of the first
     * page and serves as the page size for both paging and adapter positions.
     */
    private int totalCount = 0;
    private int totalPage = 0;
    private int currentVisPage = 1;
    private int singlePageItemCount = 0;

    private String guideId;
    protected long lastRefreshTime;
    /**
     * commentsInfo is the page most recently fetched, handed from a task to the handler; pagesInfo
     * keeps the loaded pages in order.
     */
    private ArrayList<Comment> commentsInfo;
    private ArrayList<ArrayList<Comment>> pagesInfo;
    private String commentId;
    private InputMethodManager imm;
    /**
     * Reused for every post. Reply buttons clear it and set "comment_id"; the send button adds
     * "hand_id" and "comment".
     */
    private HashMap<String,String> paramMap;
    private Comments commentsObj;
    private CommonResp commentResp;
    private String url;
    /**
     * The adapter's row count, kept equal to the total size of all pages in pagesInfo.
     */
    private int currentTotalItem;
    private String creater;
    private HashMap<String,String> statisicsMap;

    @Override
    protected void onResume() {
        // Page-view statistics keyed by TAG, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG); //统计页面
        super.onResume();
    }
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }
    @Override
    protected void mySetContentView() {
        setContentView(R.layout.common_comment_lv);
    }

    @Override
    protected void initData() {
        // Builds the page-1 list URL for this guide and starts the first load as a refresh.
        Intent intent = getIntent();
        guideId = intent.getStringExtra("guideId");
        creater = intent.getStringExtra("creater");
        url = "http://www.comments.example/index.php?m=Mob_course&a=comment_list&id="+guideId+"";
        AsynFillData(url,ACCESS_REFRESH);
        pagesInfo = new ArrayList<ArrayList<Comment>>();
        imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        paramMap = new HashMap<String,String>();
    }

    /**
     * Fetches one page of comments. doInBackground gets an engine from BeanFactory and returns
     * only whether the fetch worked; onPostExecute then reads the parsed Comments from that same
     * engine instance. Refresh and load-more both store the page in commentsInfo and differ only
     * in the message they send. When the server reports a failure status, its message is shown.
     * When the fetch fails, a toast is chosen by accessType. In both failure cases the list
     * indicators are stopped here; on success the handler stops them.
     */
    private void AsynFillData(String url , final int accessType) {
        new MyHttpTask<String, Boolean>() {
            private CommentEngine commentEngine;
            @Override
            protected Boolean doInBackground(String... params) {
                // The engine is held in the task rather than in a local, so onPostExecute reads
                // the result of this task's own fetch.
                commentEngine = BeanFactory.getImpl(CommentEngine.class);
                return commentEngine.getCommentsStr(params[0]);

            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    commentsObj = commentEngine.getComments();
                    if(commentsObj.isStatus()){
                        if(accessType == ACCESS_REFRESH){
                            commentsInfo = (ArrayList<Comment>) commentsObj.getComment_list();
                            handler.sendEmptyMessage(REFRESH_SUCCESS);
                        }else if(accessType == ACCESS_LOADMORE){
                            commentsInfo = (ArrayList<Comment>) commentsObj.getComment_list();
                            handler.sendEmptyMessage(LOADMORE_SUCCESS);
                        }
                    }else{
                        Utils.showToastReal(ActivityComment.this, commentsObj.getMsg() ,Toast.LENGTH_SHORT);
                        onLoadCompleted();
                    }
                }else{
                    if(accessType == ACCESS_REFRESH){
                        Utils.showToast(ActivityComment.this,getString(R.string.refresh_fail), Toast.LENGTH_SHORT);
                    }else{
                        Utils.showToast(ActivityComment.this,getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                    onLoadCompleted();
                }
                super.onPostExecute(result);
            }
        }.executeProxy(url);
    }

    /**
     * Posts a comment with the given parameters. runningTask is assigned before it starts, so the
     * caller can pass it to the progress dialog right after this returns. Either result closes the
     * dialog, and the handler shows the outcome.
     */
    private void AsynFillData(final String url,final HashMap<String,String> paramMap) {

        runningTask = new MyHttpTask<String, Boolean>() {
            private GuideContentEngine guideContentEngine;
            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                return guideContentEngine.interactGuide(params[0],paramMap);

            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    // This may be null; the COMMONT_SUCCESS branch checks for that before reading
                    // it.
                    commentResp = guideContentEngine.commentGuide();
                    handler.sendEmptyMessage(COMMONT_SUCCESS);
                }else{
                    handler.sendEmptyMessage(COMMONT_FAIL);
                }
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {

        commonLv = (SmartListView1) findViewById(R.id.lv_common);
        backButton = (ImageView) findViewById(R.id.iv_common_back);
        et_comment = (EditText) findViewById(R.id.et_common_editletter);
        bt_sendComment = (Button) findViewById(R.id.bt_common_send);

        // Pull-to-refresh is on from the start. Load-more stays off until a refresh finds more
        // than one page.
        commonLv.setPullRefreshEnable(true);
        commonsAdapter = new CommonListAdapter();
        commonLv.setAdapter(commonsAdapter);
        commonLv.setRefreshingState();
    }

    @Override
    protected void layout() {
    }

    /**
     * Stops both the refresh header and the load-more footer. Every load outcome calls this, so
     * neither is left in its loading state.
     */
    public void onLoadCompleted() {
        commonLv.stopRefresh();
        commonLv.stopLoadMore();

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);

        commonLv.setmTimeSetListener(new SmartListView1.TimeSetListener() {

            @Override
            public void onPullToShowHead() {
                // lastRefreshTime stays 0 until the first successful refresh sets it.
                String showTime = TimeUtil.getLasttime(lastRefreshTime);
                commonLv.setRefreshTime(showTime);
            }
        });

        commonLv.setXListViewListener(new SmartListView1.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resets the url field to page 1, which a successful post also reloads.
                url = "http://www.comments.example/index.php?m=Mob_course&a=comment_list&id="+guideId+"";
                AsynFillData(url, ACCESS_REFRESH);
            }

            @Override
            public void onLoadMore() {
                // With totalPage 3 and currentVisPage 1, this requests page 2. Once page 3 is
                // loaded, the next pull shows the all-loaded toast and turns load-more off.
                if(currentVisPage+1 <= totalPage){
                    int requestPage = currentVisPage + 1;
                    // A local URL: the url field stays page 1, which a successful post reloads.
                    String moreUrl = "http://www.comments.example/index.php?m=Mob_course&a=comment_list&id=" + guideId + "" + "&page=" + requestPage;
                    AsynFillData(moreUrl, ACCESS_LOADMORE);
                }else{
                    Utils.showToast(ActivityComment.this, getString(R.string.is_comments_all), Toast.LENGTH_SHORT);
                    onLoadCompleted();
                    commonLv.setPullLoadEnable(false);
                }

            }

        });

        bt_sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in opens the login screen. Otherwise, empty or whitespace-only text
                // sends nothing.
                if (!GloableParams.isOnLine()) {
                    Login.gotoLogin(ActivityComment.this);
                } else {
                    boolean isNetOk = NetUtil.cheackNet(context);
                    if (isNetOk) {
                        String comment = et_comment.getText().toString().trim();
                        if (comment != null && comment.length() > 0) {
                            // Text with neither prefix is a top-level comment, so a "comment_id"
                            // left over from an earlier reply button is blanked. Text with a
                            // prefix keeps the id the reply button set.
                            if (!comment.startsWith("回复") && !comment.startsWith("@")) {
                                paramMap.put("comment_id", "");
                            }
                            // Drops the prefilled "回复name:" part, so "回复name:hi" posts "hi". Text
                            // without ':' gives indexOf -1, and substring(0) keeps the whole text.
                            // An "@" prefix is sent unchanged.
                            if (comment.startsWith("回复")) {
                                comment = comment
                                        .substring(comment.indexOf(':') + 1);
                            }
                            paramMap.put("hand_id", guideId);
                            paramMap.put("comment", comment);
                            AsynFillData("http://www.comments.example/index.php?m=Mob_course&a=add_comment",paramMap);
                            // The dialog is given the running task started on the line above.
                            PromptManager.showProgressDialog(context, "发表评论...", runningTask);
                        }
                    }

                    // The keyboard is hidden after every send attempt by a logged-in user, even
                    // when nothing was posted.
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(v
                                .getApplicationWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_common_back:
                finish();
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper. That is where the views and adapter are updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_SUCCESS:
                if(commentsInfo==null || commentsInfo.size()<=0){
                    Utils.showToast(ActivityComment.this, getString(R.string.is_null), Toast.LENGTH_SHORT);
                }else{
                    // The first page's size becomes the page size. A first page of 10 with a count
                    // of 23 gives 23%10=3, so totalPage is 2+1=3. A count of 20 gives exactly 2.
                    singlePageItemCount = commentsInfo.size();
                    totalCount = commentsObj.getCount();
                    totalPage = totalCount%singlePageItemCount==0?totalCount/singlePageItemCount:(totalCount/singlePageItemCount)+1;
                    if(totalPage>1){
                        commonLv.setPullLoadEnable(true);
                    }else{
                        commonLv.setPullLoadEnable(false);
                    }
                    // A refresh throws away all pages loaded before and starts again from page 1.
                    currentVisPage = 1;
                    pagesInfo.clear();
                    pagesInfo.add(commentsInfo);
                    lastRefreshTime = System.currentTimeMillis();
                    currentTotalItem = singlePageItemCount;
                    commonsAdapter.notifyDataSetChanged();
                    Utils.showToast(ActivityComment.this, getString(R.string.refresh_success), Toast.LENGTH_SHORT);
                }
                onLoadCompleted();
                break;
                case LOADMORE_SUCCESS:
                    // An empty page only shows the all-loaded toast; currentVisPage does not
                    // advance.
                    if(commentsInfo==null || commentsInfo.size()<=0){
                        Utils.showToast(ActivityComment.this, getString(R.string.is_comments_all), Toast.LENGTH_SHORT);
                    }else{
                        pagesInfo.add(commentsInfo);
                        currentVisPage+=1;
                        // Recomputed as a sum so that a shorter last page is counted correctly,
                        // for example 10+10+3=23 rows.
                        currentTotalItem = 0;
                        for(ArrayList<Comment> pageInfo : pagesInfo){
                            currentTotalItem += pageInfo.size();
                        }
                        commonsAdapter.notifyDataSetChanged();
                        Utils.showToast(ActivityComment.this, getString(R.string.load_success), Toast.LENGTH_SHORT);
                    }
                    onLoadCompleted();
                    break;
                case COMMONT_SUCCESS:
                   // A null response does nothing here, not even a toast.
                   if(commentResp != null){
                       if(commentResp.isStatus()){
                           et_comment.setText("");
                           // Reloads page 1 so the new comment shows. The REFRESH_SUCCESS branch
                           // then discards any extra loaded pages.
                           AsynFillData(url,ACCESS_REFRESH);
                           if (statisicsMap == null) {
                               statisicsMap = new HashMap<String, String>();
                           } else {
                               statisicsMap.clear();
                           }
                           // Statistics event attributes: the guide, its creator as passed in the
                           // intent, and the current user.
                           statisicsMap.put("comment_guide_id",guideId);
                           statisicsMap.put("comment_guide_owner",creater);
                           statisicsMap.put("comment_guide_sender",GloableParams.userName);
                           MobclickAgent.onEvent(context,ConstantValue.STATIS_COMMENT_SEND,statisicsMap);
                       }else{
                           Utils.showToast(context,commentResp.getMsg(), Toast.LENGTH_SHORT);
                           // The server reports a missing login through this message text, and the
                           // user is sent to log in.
                           if(ConstantValue.MARK_NO_LOGIN.equals(commentResp.getMsg())){
                               Login.gotoLogin(ActivityComment.this);
                           }
                       }
                   }
                    break;
                case COMMONT_FAIL:
                    Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
                    break;
            default:
                break;
            }
        };
    };

    /**
     * Presents the pages in pagesInfo as one flat list.
     */
    private class CommonListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads currentTotalItem rather than pagesInfo, so the handler updates it before
            // calling notifyDataSetChanged.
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Page index and offset within the page. With singlePageItemCount 10, position 23 maps
            // to page 2, item 3. This holds only while every page but the last has the first
            // page's size.
            final int currentPosAtPag = position / singlePageItemCount;
            final int mPosition = position % singlePageItemCount;
            RelativeLayout view ;
            SmartImageView siv_header;
            TextView tv_commentContent;
            TextView tv_time;
            ImageButton ib_reply;
            LinearLayout ll_sonComContainer;
            // A recycled row still holds the reply views added the last time it was bound, and
            // they are removed before new ones are added.
            if (convertView != null) {
                view = (RelativeLayout) convertView;
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                siv_header = viewHolder.siv_header;
                tv_commentContent = viewHolder.tv_commentContent;
                tv_time = viewHolder.tv_time;
                ib_reply = viewHolder.ib_reply;
                ll_sonComContainer = viewHolder.ll_sonComContainer;
                ll_sonComContainer.removeAllViews();
                LogUtil.i(TAG,"服用了一个..............");
            } else {
                view = (RelativeLayout) View.inflate(ActivityComment.this,
                        R.layout.common_comment_lv_item, null);
                ll_sonComContainer = (LinearLayout) view.findViewById(R.id.ll_son_comments_container);
                siv_header = (SmartImageView) view
                        .findViewById(R.id.iv_common_header_pic);
                tv_commentContent = (TextView) view
                        .findViewById(R.id.tv_guide_common);
                tv_time = (TextView)view.findViewById(R.id.tv_guide_common_updatetime);
                ib_reply = (ImageButton) view
                        .findViewById(R.id.ib_guide_publish_common);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.siv_header = siv_header;
                viewHolder.tv_commentContent = tv_commentContent;
                viewHolder.tv_time = tv_time;
                viewHolder.ib_reply = ib_reply;
                viewHolder.ll_sonComContainer = ll_sonComContainer;
                view.setTag(viewHolder);
            }
            // commentId is a shared field that is overwritten on every bind. Each click listener
            // copies it into theCommentId when the listener is created, so a click uses the id of
            // the row it belongs to.
            final Comment commentInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
            commentId = commentInfo.get_id();
            final String fatherName = commentInfo.getUser_name();
            final ArrayList<SonComment> sonComments = (ArrayList<SonComment>) commentInfo.getSon();
            // Each reply row is inflated fresh on every bind and added under the parent comment.
            if(sonComments.size()>0){
                RelativeLayout rl_son;
                for(final SonComment sonComment : sonComments){
                    rl_son = (RelativeLayout) View.inflate(ActivityComment.this,
                            R.layout.common_comment_lv_item_son, null);
                    SmartImageView siv_headerSon = (SmartImageView) rl_son
                            .findViewById(R.id.iv_common_header_pic);
                    TextView tv_commentContentSon = (TextView) rl_son
                            .findViewById(R.id.tv_guide_common);
                    TextView tv_timeSon = (TextView)rl_son.findViewById(R.id.tv_guide_common_updatetime);
                    ImageButton ib_replySon = (ImageButton) rl_son
                            .findViewById(R.id.ib_guide_publish_common);
                    siv_headerSon.setImageUrl(sonComment.getFace_pic(),ImageLoaderUtil.getHeaderOption());
                    String content = sonComment.getComment();
                    // A reply with neither prefix is shown as "回复<parent name>:" followed by its
                    // text. A reply with a prefix is shown as stored.
                    if(!content.startsWith("@") && !content.startsWith("回复")){
                        content = "回复"+fatherName+":"+content;
                    }
                    tv_commentContentSon.setText(sonComment.getUser_name()+":"+content);
                    tv_timeSon.setText(sonComment.getAdd_time());
                    ib_replySon.setOnClickListener(new View.OnClickListener(){
                        // This is the parent comment's id, so a reply to a reply is posted under
                        // the same parent.
                        private final String theCommentId = commentId;
                        @Override
                        public void onClick(View v) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            et_comment.setText("");
                            paramMap.clear();
                            paramMap.put("comment_id", theCommentId);
                            // The "@name:" prefix is kept in the posted text. The cursor is moved
                            // to the end of the prefilled text.
                            et_comment.setText("@"+sonComment.getUser_name()+":");
                            et_comment.setSelection(et_comment.getText().toString().trim().length());
                        }
                    });

                    siv_headerSon.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            GoToOtherHome.goToUserHome(ActivityComment.this,sonComment.getUser_id());
                        }
                    });
                    ll_sonComContainer.addView(rl_son);
                }
            }

            siv_header.setImageUrl(commentInfo.getFace_pic(), ImageLoaderUtil.getHeaderOption());
            LogUtil.i(TAG,commentInfo.getFace_pic());

            tv_commentContent.setText(fatherName+":"+commentInfo.getComment());
            tv_time.setText(commentInfo.getAdd_time());
            // Prefills "回复name:". The send button strips this before posting and keeps the
            // "comment_id" set here.
            ib_reply.setOnClickListener(new View.OnClickListener(){
                private final String theCommentId = commentId;
                @Override
                public void onClick(View v) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    et_comment.setText("");
                    paramMap.clear();
                    paramMap.put("comment_id", theCommentId);
                    et_comment.setText("回复"+commentInfo.getUser_name()+":");
                    et_comment.setSelection(et_comment.getText().toString().trim().length());

                }
            });

            siv_header.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    GoToOtherHome.goToUserHome(ActivityComment.this,commentInfo.getUser_id());
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    static class ViewHolder{
        public SmartImageView siv_header;
        public TextView tv_commentContent;
        public TextView tv_time;
        public ImageButton ib_reply;
        public LinearLayout ll_sonComContainer;
    }
}
