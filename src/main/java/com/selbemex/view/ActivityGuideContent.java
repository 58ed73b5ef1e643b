/*
 * Shows one guide as swipeable pages and lets the user laud it, collect it and follow its author
 * from the same screen. loadGuide fetches the guide in a background task. On success, showGuide
 * resets the page state and installs a GuidePagerAdapter, and then loadComments fetches the first
 * page of comments for the last page. The adapter builds pages lazily, so homePage, lastPage and
 * tb_attention stay null until their page exists, and the fill methods check for this. Toggle
 * changes made by code go through setToggle, whose isSetting flag keeps them from sending
 * requests. User changes go to interact, which reverts the toggle when the request fails.
 */
package com.selbemex.view;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.CommentEngine;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.Comments;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.OpenGuideViewTools;
import com.selbemex.util.ShareUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.List;

/**
 * 教程阅读页：首页（标题、作者、人气/收藏/赞、简介、步骤数），每个步骤一页，尾页（关注作者、分享、最新评论），
 * 顶部的赞、收藏和概览，工具材料抽屉。启动模式 singleTask：打开教程（OpenGuideTools）带 guideId、isNew，
 * 概览（ActivityGuideTabloid）带 guideStep 回到已有的这一页，都走 onNewIntent。
 */
public class ActivityGuideContent extends BaseActivity {

	/**
	 * Used as the page name for the analytics start and end calls.
	 */
	private final String TAG = "ActivityGuideContent";
	/** 尾页显示的最新评论条数 */
	private static final int LAST_PAGE_COMMENTS = 3;
	/**
	 * Tells interact which engine accessor reads the reply, and tells interacted which value to
	 * update.
	 */
	private static final int KIND_LAUD = 0;
	private static final int KIND_COLLECT = 1;
	private static final int KIND_ATTENT = 2;

	private ImageButton ib_back;
	private ToggleButton tb_support;
	private ToggleButton tb_collect;
	private Button bt_goto;
	private ViewPager viewPager;
	private TableLayout tl_tools;
	private TableLayout tl_material;

	/**
	 * Id of the guide being shown. It is replaced by an isNew intent and used in every request and
	 * statistics event.
	 */
	private String guideId;
	/**
	 * Null until the first successful load; click handlers, onNewIntent and onRestart check it
	 * before use.
	 */
	private GuideContent guideContent;
	/**
	 * Step pages use indexes 1..n of the pager, so page p shows element p - 1.
	 */
	private List<GuideContentStep> stepsInfo;
	/** 尾页的最新评论，评论列表还没取到时为 null */
	private List<Comment> latestComments;
	private View homePage;
	private View lastPage;
	private ToggleButton tb_attention;
	/** 代码设置开关状态时为 true，这时不发请求 */
	private boolean isSetting;
	/**
	 * One map is reused for every analytics event and cleared before each fill, so keys from the
	 * previous event never carry over.
	 */
	private HashMap<String, String> statisicsMap;
	/**
	 * Share service. The listener registered in initData is removed again in onDestroy.
	 */
	private UMSocialService mController;

	/** 分享面板的结果 */
	private SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// Any result code other than 200 counts as a failure.
			Utils.showToast(context, eCode == 200 ? "分享成功" : "分享失败", Toast.LENGTH_SHORT);
		}
	};

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(TAG);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.guide_content);
	}

	@Override
	protected void initTitleView() {
		ib_back = (ImageButton) findViewById(R.id.ib_guide_content_back);
		tb_support = (ToggleButton) findViewById(R.id.tb_guide_content_support);
		tb_collect = (ToggleButton) findViewById(R.id.tb_guide_content_collect);
		bt_goto = (Button) findViewById(R.id.bt_guide_content_goto);
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tl_tools = (TableLayout) findViewById(R.id.tl_guide_need_tools);
		tl_material = (TableLayout) findViewById(R.id.tl_guide_need_material);
	}

	@Override
	protected void initData() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.registerListener(shareListener);
		// Only the launch intent is read here; later guides arrive through onNewIntent.
		guideId = getIntent().getStringExtra("guideId");
		loadGuide();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		bt_goto.setOnClickListener(this);
		tb_support.setOnCheckedChangeListener(toggleListener);
		tb_collect.setOnCheckedChangeListener(toggleListener);
	}

	/**
	 * 打开另一篇教程（isNew）或从概览回到某一页（guideStep）
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this newest intent.
		setIntent(intent);
		// With isNew the whole screen reloads. Otherwise the intent carries only a page index,
		// which is jumped to without animation; for example, guideStep 3 opens the third step,
		// because page 0 is the home page.
		if (intent.getBooleanExtra("isNew", false)) {
			guideId = intent.getStringExtra("guideId");
			loadGuide();
		} else if (guideContent != null) {
			// Ignored until a guide has loaded, since no adapter is set before then.
			viewPager.setCurrentItem(intent.getIntExtra("guideStep", 0), false);
		}
	}

	/** 从评论等页面回来时，尾页的最新评论重新取一次 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Skipped if no guide has loaded yet.
		if (guideContent != null) {
			loadComments();
		}
	}

	@Override
	protected void onDestroy() {
		mController.unregisterListener(shareListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_guide_content_back:
			finish();
			break;
		case R.id.bt_guide_content_goto:
			// The overview needs the loaded content, so the button does nothing before loading
			// finishes.
			if (guideContent != null) {
				Intent intent = new Intent(this, ActivityGuideTabloid.class);
				intent.putExtra("guideInfo", guideContent);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void loadGuide() {
		MyHttpTask<String, Boolean> task = new MyHttpTask<String, Boolean>() {
			private GuideContentEngine engine;

			@Override
			protected Boolean doInBackground(String... params) {
				// A new engine per task. onPostExecute reads the parsed reply back from this same
				// instance.
				engine = BeanFactory.getImpl(GuideContentEngine.class);
				return engine.getGuideContentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				// A false result and an engine returning null both lead to the network message. A
				// reply whose status is false shows the server's own msg instead.
				GuideContent content = result ? engine.getGuideContentInfo() : null;
				if (content == null) {
					Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				} else if (!content.isStatus()) {
					Utils.showToast(context, content.getMsg(), Toast.LENGTH_SHORT);
				} else {
					// Comments are requested only after the guide is shown, so the last page can
					// receive them.
					showGuide(content);
					loadComments();
				}
			}
		};
		// The task is handed to the progress dialog, and onPostExecute closes the dialog.
		PromptManager.showProgressDialog(context, "正在加载...", task);
		task.executeProxy(ConstantValue.URL_CRAFTER_GUIDE_CONTENT + "&id=" + guideId);
	}

	/** 尾页的最新评论：评论列表的第一页 */
	private void loadComments() {
		new MyHttpTask<String, Boolean>() {
			private CommentEngine engine;

			@Override
			protected Boolean doInBackground(String... params) {
				engine = BeanFactory.getImpl(CommentEngine.class);
				return engine.getCommentsStr(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Failures are silent here. latestComments keeps its earlier value, and the last
				// page is left as it is.
				Comments comments = result ? engine.getComments() : null;
				if (comments != null && comments.isStatus()) {
					latestComments = comments.getComment_list();
					// If the last page is not built yet, fillComments returns early, and
					// createLastPage fills it later from latestComments.
					fillComments();
				}
			}
		}.executeProxy(ConstantValue.URL_CRAFTER_GUIDE_COMMON + "&id=" + guideId);
	}

	private void showGuide(GuideContent content) {
		guideContent = content;
		stepsInfo = content.getStep();
		// Clears the state of any previously shown guide, so late callbacks cannot write into the
		// old page views.
		latestComments = null;
		homePage = null;
		lastPage = null;
		tb_attention = null;
		// Sets the state without sending a laud or collect request; a value of "1" means the user
		// has already done it.
		setToggle(tb_support, "1".equals(content.getIs_laud()));
		setToggle(tb_collect, "1".equals(content.getIs_collect()));
		fillTools(tl_tools, content.getTools());
		fillTools(tl_material, content.getMaterial());
		// A new adapter drops all pages built for the previous guide.
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	/** 抽屉里的工具或材料表：每行名称和数量 */
	private void fillTools(TableLayout table, List<GuideContentTools> tools) {
		// Rows from a previous guide are removed first, so a null list leaves the table empty.
		table.removeAllViews();
		if (tools == null) {
			return;
		}
		for (GuideContentTools tool : tools) {
			View row = View.inflate(context, R.layout.guide_content_drawer_tl_row, null);
			((TextView) row.findViewById(R.id.tv_name)).setText(tool.getName());
			((TextView) row.findViewById(R.id.tv_count)).setText(tool.getNum());
			table.addView(row);
		}
	}

	/**
	 * Runs whenever the adapter instantiates page 0, which can happen again after that page is
	 * destroyed. The newest view becomes homePage.
	 */
	private View createHomePage() {
		View view = View.inflate(context, R.layout.guide_content_home_page, null);
		SmartImageView authorPic = (SmartImageView) view.findViewById(R.id.iv_author_pic);
		TextView description = (TextView) view.findViewById(R.id.tv_guide_content_description);
		((TextView) view.findViewById(R.id.tv_guide_content_title)).setText(guideContent.getSubject());
		((TextView) view.findViewById(R.id.tv_guide_author_name)).setText(guideContent.getUser_name());
		((TextView) view.findViewById(R.id.tv_guide_content_stepnum)).setText("共" + stepsInfo.size() + "步");
		authorPic.setImageUrl(guideContent.getFace_pic(), ImageLoaderUtil.getHeaderOption());
		description.setText(guideContent.getSummary());
		authorPic.setOnClickListener(authorListener);
		description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDescription("0", guideContent.getSummary());
			}
		});
		homePage = view;
		// The counts go through showCounts so that interacted can later update the same views.
		showCounts();
		return view;
	}

	/** 首页的人气、收藏、赞 */
	private void showCounts() {
		if (homePage != null) {
			((TextView) homePage.findViewById(R.id.tv_guide_content_popularity)).setText("人气 " + guideContent.getView());
			((TextView) homePage.findViewById(R.id.tv_guide_content_collection)).setText("收藏 " + guideContent.getCollect());
			((TextView) homePage.findViewById(R.id.tv_guide_content_support)).setText("赞 " + guideContent.getLaud());
		}
	}

	/**
	 * position counts steps from 1, so page 1 shows stepsInfo element 0. The step number shown is
	 * position over the list size; for example, the third of eight steps reads 3/ next to 8.
	 */
	private View createStepPage(final int position) {
		View view = View.inflate(context, R.layout.guide_content_step, null);
		final GuideContentStep step = stepsInfo.get(position - 1);
		SmartImageView stepPic = (SmartImageView) view.findViewById(R.id.siv_guide_content_step);
		TextView stepDesc = (TextView) view.findViewById(R.id.tv_guide_content_step_decription);
		stepPic.setImageUrl(step.getPic());
		stepDesc.setText(step.getContent());
		((TextView) view.findViewById(R.id.tv_guide_content_currentstep)).setText(position + "/");
		((TextView) view.findViewById(R.id.tv_guide_content_totalstep)).setText(stepsInfo.size() + "");
		((TextView) view.findViewById(R.id.guide_content_comment_num)).setText(guideContent.getComment());
		stepPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenGuideViewTools.openGuide(ActivityGuideContent.this, step.getPic());
			}
		});
		stepDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The description page receives the step number as text; the home page passes "0".
				showDescription(String.valueOf(position), step.getContent());
			}
		});
		view.findViewById(R.id.rl_guide_content_comment).setOnClickListener(commentListener);
		return view;
	}

	/**
	 * Like the home page, this page can be rebuilt, and each build replaces lastPage and
	 * tb_attention.
	 */
	private View createLastPage() {
		View view = View.inflate(context, R.layout.guide_content_last_page, null);
		SmartImageView authorPic = (SmartImageView) view.findViewById(R.id.iv_lastpage_author_pic);
		authorPic.setImageUrl(guideContent.getFace_pic(), ImageLoaderUtil.getHeaderOption());
		authorPic.setOnClickListener(authorListener);
		((TextView) view.findViewById(R.id.tv_lastpage__guide_title)).setText(guideContent.getSubject());
		view.findViewById(R.id.bt_publish_or_look_comment).setOnClickListener(commentListener);
		view.findViewById(R.id.iv_guide_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link is the content URL with the guide's hand_id appended.
				ShareUtil.share(mController, ActivityGuideContent.this,
						ConstantValue.URL_CRAFTER_GUIDE_CONTENT + "&id=" + guideContent.getHand_id(),
						guideContent.getSubject(), guideContent.getHost_pic());
			}
		});
		tb_attention = (ToggleButton) view.findViewById(R.id.tb_guide_add_attention);
		// The follow state comes from relation, and it is set before the listener is attached.
		setToggle(tb_attention, "follow".equals(guideContent.getRelation()));
		tb_attention.setOnCheckedChangeListener(toggleListener);
		lastPage = view;
		// Fills in the comments if they have already arrived; otherwise a later loadComments fills
		// them.
		fillComments();
		return view;
	}

	/** 尾页：最新的几条评论，没有评论时显示空评论块 */
	private void fillComments() {
		// Needs both the page view and the comment list, whichever arrives second does the fill.
		if (lastPage == null || latestComments == null) {
			return;
		}
		LinearLayout container = (LinearLayout) lastPage.findViewById(R.id.ll_guide_content_lastpage_common_container);
		container.removeAllViews();
		// Shows at most LAST_PAGE_COMMENTS items. For example, a list of 5 shows 3, while a list
		// of 2 shows 2.
		int count = Math.min(LAST_PAGE_COMMENTS, latestComments.size());
		for (int i = 0; i < count; i++) {
			Comment comment = latestComments.get(i);
			View item = View.inflate(context, R.layout.common_comment_item, null);
			((SmartImageView) item.findViewById(R.id.siv_common_header_pic1)).setImageUrl(comment.getFace_pic(),
					ImageLoaderUtil.getHeaderOption());
			((TextView) item.findViewById(R.id.tv_guide_common1)).setText(comment.getUser_name() + ":" + comment.getComment());
			((TextView) item.findViewById(R.id.tv_guide_common_updatetime1)).setText(comment.getAdd_time());
			// The last item shown has no separator line under it.
			if (i == count - 1) {
				item.findViewById(R.id.ll_guide_common_lastpage_commons_separate_line1).setVisibility(View.GONE);
			}
			container.addView(item);
		}
		// With no comments, the container hides and the no-comment block shows instead.
		container.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		lastPage.findViewById(R.id.rl_guide_content_last_no_comment).setVisibility(count > 0 ? View.GONE : View.VISIBLE);
	}

	private void showDescription(String stepNum, String description) {
		Intent intent = new Intent(this, ActivityStepDescription.class);
		intent.putExtra("stepNum", stepNum);
		intent.putExtra("description", description);
		startActivity(intent);
	}

	private View.OnClickListener authorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GoToOtherHome.goToUserHome(ActivityGuideContent.this, guideContent.getUser_id());
		}
	};

	private View.OnClickListener commentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs the comment event with the guide id and title before opening the comment page.
			onEvent(ConstantValue.STATIS_COMMENT);
			Intent intent = new Intent(ActivityGuideContent.this, ActivityComment.class);
			intent.putExtra("guideId", guideId);
			// Passes the guide author's name on to the comment page.
			intent.putExtra("creater", guideContent.getUser_name());
			startActivity(intent);
		}
	};

	/** 赞、收藏、关注：用户拨动开关就发请求，请求结束前开关不可用 */
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ToggleButton toggle = (ToggleButton) buttonView;
			// The background image follows the state on every change, including changes made by
			// code.
			showToggle(toggle);
			// Code-driven changes from setToggle stop here, without sending a request.
			if (isSetting) {
				return;
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			switch (toggle.getId()) {
			case R.id.tb_guide_content_support:
				paramMap.put("hand_id", guideId);
				// Undoing a laud uses the same URL with act=-1, while a new laud sends no act at
				// all.
				if (!isChecked) {
					paramMap.put("act", "-1");
				}
				interact(ConstantValue.URL_CRAFTER_GUIDE_LAUD, paramMap, toggle, KIND_LAUD);
				break;
			case R.id.tb_guide_content_collect:
				// Collecting and uncollecting use different URLs and different id keys: hand_id to
				// add and id to cancel.
				if (isChecked) {
					paramMap.put("hand_id", guideId);
					interact(ConstantValue.URL_CRAFTER_GUIDE_COLLECT, paramMap, toggle, KIND_COLLECT);
				} else {
					paramMap.put("id", guideId);
					interact(ConstantValue.URL_CRAFTER_USER_COLLECT_CANCEL, paramMap, toggle, KIND_COLLECT);
				}
				break;
			case R.id.tb_guide_add_attention:
				paramMap.put("user_id", guideContent.getUser_id());
				// A follow request always sends act, with 1 to follow and -1 to unfollow the
				// author.
				paramMap.put("act", isChecked ? "1" : "-1");
				interact(ConstantValue.URL_CRAFTER_GUIDE_ATTENT, paramMap, toggle, KIND_ATTENT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The toggle already shows the requested state when this is called. It stays disabled while
	 * the request runs and is flipped back if the server refuses or no reply arrives, so the
	 * displayed state matches what the server holds.
	 */
	private void interact(String url, final HashMap<String, String> paramMap, final ToggleButton toggle, final int kind) {
		toggle.setEnabled(false);
		MyHttpTask<String, Boolean> task = new MyHttpTask<String, Boolean>() {
			private GuideContentEngine engine;

			@Override
			protected Boolean doInBackground(String... params) {
				engine = BeanFactory.getImpl(GuideContentEngine.class);
				return engine.interactGuide(params[0], paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				toggle.setEnabled(true);
				CommonResp resp = null;
				if (result) {
					// kind picks which engine accessor parses the stored reply.
					resp = kind == KIND_LAUD ? engine.supportGuide()
							: kind == KIND_COLLECT ? engine.collectGuide() : engine.attentGuide();
				}
				if (resp == null) {
					// The revert goes through setToggle, so it does not fire another request.
					setToggle(toggle, !toggle.isChecked());
					Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				} else if (resp.isStatus()) {
					// Counts and relation change only on success, based on the toggle's current
					// state.
					interacted(kind, toggle.isChecked());
					Utils.showToast(context, resp.getMsg(), Toast.LENGTH_SHORT);
				} else {
					setToggle(toggle, !toggle.isChecked());
					Utils.showToast(context, resp.getMsg(), Toast.LENGTH_SHORT);
					// A refusal whose msg equals the not-logged-in marker also opens the login
					// page.
					if (ConstantValue.MARK_NO_LOGIN.equals(resp.getMsg())) {
						Login.gotoLogin(ActivityGuideContent.this);
					}
				}
			}
		};
		// When executeProxy returns null, the toggle is re-enabled and set back to its previous
		// state right away.
		if (task.executeProxy(url) == null) {
			toggle.setEnabled(true);
			setToggle(toggle, !toggle.isChecked());
		}
	}

	/** 服务器接受了赞、收藏或关注的改变：更新计数和状态，记统计 */
	private void interacted(int kind, boolean isChecked) {
		// For example, a laud count of 12 becomes 13 when checked and 11 when unchecked. The
		// counts are parsed from the reply's strings, so a non-numeric count throws
		// NumberFormatException.
		int change = isChecked ? 1 : -1;
		if (kind == KIND_LAUD) {
			guideContent.setLaud(String.valueOf(Integer.parseInt(guideContent.getLaud()) + change));
			onEvent(ConstantValue.STATIS_LAUD);
		} else if (kind == KIND_COLLECT) {
			guideContent.setCollect(String.valueOf(Integer.parseInt(guideContent.getCollect()) + change));
			onEvent(ConstantValue.STATIS_COLLECT);
		} else {
			guideContent.setRelation(isChecked ? "follow" : "");
			// Sets the global flag recording that another user's relation has changed.
			GloableParams.setRecentOtherRelationChanged(true);
			if (statisicsMap == null) {
				statisicsMap = new HashMap<String, String>();
			} else {
				statisicsMap.clear();
			}
			// Follow events carry the author's id and name rather than the guide fields.
			statisicsMap.put("attent_user_id", guideContent.getUser_id());
			statisicsMap.put("attent_user_name", guideContent.getUser_name());
			MobclickAgent.onEvent(context, ConstantValue.STATIS_FOLLOW_MEMBER, statisicsMap);
		}
		// Refreshes the home-page counts; after a follow this only rewrites the same numbers.
		showCounts();
	}

	private void onEvent(String event) {
		if (statisicsMap == null) {
			statisicsMap = new HashMap<String, String>();
		} else {
			statisicsMap.clear();
		}
		statisicsMap.put("guide_id", guideId);
		// The title is empty if no guide has loaded yet.
		statisicsMap.put("guide_title", guideContent == null ? "" : guideContent.getSubject());
		MobclickAgent.onEvent(context, event, statisicsMap);
	}

	/** 代码改开关状态，不发请求 */
	private void setToggle(ToggleButton toggle, boolean checked) {
		// setChecked calls the listener synchronously, so the flag is set exactly while that call
		// runs and the listener skips the request.
		isSetting = true;
		toggle.setChecked(checked);
		isSetting = false;
		// Called directly because setChecked fires no listener when the state does not change,
		// which would leave the background unrefreshed.
		showToggle(toggle);
	}

	private void showToggle(ToggleButton toggle) {
		boolean checked = toggle.isChecked();
		switch (toggle.getId()) {
		case R.id.tb_guide_content_support:
			toggle.setBackgroundResource(checked ? R.drawable.guide_content_top_support_selected : R.drawable.guide_content_top_support);
			break;
		case R.id.tb_guide_content_collect:
			toggle.setBackgroundResource(checked ? R.drawable.guide_content_top_collect_selected : R.drawable.guide_content_top_collect);
			break;
		default:
			// Any other toggle is the follow button on the last page.
			toggle.setBackgroundResource(checked ? R.drawable.attention_yes : R.drawable.attention_no);
			break;
		}
	}

	/** 0 是首页，1..n 是步骤，n+1 是尾页，与概览的格子位置一致 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The home page and last page add two. For example, 4 steps give 6 pages, with the
			// last page at index 5.
			return stepsInfo.size() + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page;
			// Position 0 is tested first, so when there are no steps (count 2) page 1 is the last
			// page.
			if (position == 0) {
				page = createHomePage();
			} else if (position == getCount() - 1) {
				page = createLastPage();
			} else {
				page = createStepPage(position);
			}
			// The view itself is the key object, which matches the identity check in
			// isViewFromObject.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
