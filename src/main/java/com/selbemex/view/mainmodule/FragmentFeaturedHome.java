/*
 * Builds the home screen, which has three tabs. The catalog tab is a pull-to-refresh scroll view.
 * It holds an endless focus-image carousel with dots, a pager of hot guides and a horizontal list
 * of crafters. The hot and recent tabs share one paged pull-to-refresh list. AsynFillData fetches
 * data in a background task and passes the outcome as messages to the handler, which fills the
 * data fields and notifies the adapters; the adapters read those fields and the three tab flags.
 * Setup needs initTitleView before initView (changeFuncButton uses its image views), and initView
 * before setListener.
 */
package com.selbemex.view.mainmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.FeaturedEngine;
import com.selbemex.engine.SearchEngine;
import com.selbemex.pbean.FeatruedInfo;
import com.selbemex.pbean.FeaturedCrafter;
import com.selbemex.pbean.FeaturedFocusImage;
import com.selbemex.pbean.FeaturedGuideImage;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToSearch;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TimeUtil;
import com.selbemex.view.ActivityOtherHome;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.HorizontialListView;
import com.selbemex.view.ui.SmartListView2;
import com.selbemex.view.ui.SmartScrollView;
import com.selbemex.view.ui.helper.FixedSpeedScroller;
import com.selbemex.view.ui.slideexpandable.ActionSlideExpandableListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 */
public class FragmentFeaturedHome extends BaseFragment {

	public static final String TAG = "FragmentGuideHome";
	private ImageView actionBar;// 横杠SlideMenu的控制器
	private Button searchBar;// 搜索按钮
	private ViewPager feature_vp;// 首页的导页
	/**
	 * Header inflated in initFeatruedView and added to smartScrollView. It holds the focus pager,
	 * the dot container, the hot guide pager and the crafter list; the handler looks the dot
	 * container up in it on every catalog refresh.
	 */
	private LinearLayout lView;
	private TextView tv_topFocusTitle;
	private TextView tv_topFocusAuthor;
	// 首页上面三个按钮
	private FrameLayout fl_guide_catalog, fl_guide_hot, fl_guide_recent;// 教程目录按钮,非教程教程按钮
	private ImageView iv_guide_home_catalog, iv_guide_home_catalog_selected_bt,
			iv_guide_home_hot_bt, iv_guide_home_hot_selected_bt, iv_guide_home_recent_bt,
			iv_guide_home_recent_selected_bt;
	private FeatrueHomeGuidesAdapter guidesAdapter;// 五个热门教程的PagerView的Adapter
	private FeatruedHomeCrafterAdapter craftersAdapter;// 热门创作者横向GridView的Adapter
	private FeaturedHomePagerAdapter pAdapter;
	private GuideHomedapter gAdapter;// 非分类目录的ListView的Adapter
	private SmartListView2 sl_guide_home; // 除了分类目录外首页的ListView
	private SmartScrollView smartScrollView;
	private HorizontialListView hlistview;// 横向GridView，显示热门创作者
	/**
	 * Hot guide pager. Its negative page margin lets neighbouring pages show beside the centred
	 * one.
	 */
	private ViewPager vp_guides;

	/**
	 * 上面的handler使用的几个参数
	 */
	public int currentPosition;// 当前页标
	/**
	 * Raw pager position of the page selected before, not reduced modulo the image count.
	 * onPageSelected uses it to reset the old dot to the normal drawable.
	 */
	private int oldPosition;// 上一页标
	/**
	 * One view per focus image, in image order. It is cleared and refilled on every
	 * REFRESH_CATE_SUCCESS and indexed by pager position modulo the image count.
	 */
	private ArrayList<View> dots;// 下面的小圆点

	/**
	 * 网络页面的被轮播的顶部最新精选的主题
	 */
	// top的图片
	private ViewPager focusViewPager;// 小球轮播上面的轮播的图片

	/**
	 * 图片数据
	 */
	private FeatruedInfo featruedInfo;
	private ArrayList<FeaturedFocusImage> featuredFocusInfo;// 顶部ViewPager轮播图片内图片具体信息
	private ArrayList<FeaturedGuideImage> featuredGuidesInfo;// 五个产品轮播图片具体信息
	private ArrayList<FeaturedCrafter> featuredcrafterInfo;// 热门创作者信息
	/**
	 * Must keep the same size and order as featuredGuidesInfo, because FeatrueHomeGuidesAdapter
	 * pairs them by position; the handler rebuilds both together.
	 */
	private ArrayList<View> guideViews;// 五个热门产品的进入VIew

	/*
	 * 任务相关显示变量
	 */
	private final int REFRESH_CATE_SUCCESS = 0;// 刷新数据成功的标识
	/**
	 * Message codes for the single handler switch. They must stay distinct from each other and
	 * from CATE_FOCUS_CUT_OVER.
	 */
	private final int REFRESH_GUIDE_HOT_SUCCESS = 1;
	private final int REFRESH_GUIDE_RECENT_SUCCESS = 2;
	private final int LOADMORE_GUIDE_HOT_SUCCESS = 3;// 加载热门更多的页码成功的标识
	private final int LOADMORE_GUIDE_RECENT_SUCCESS = 4;// 加载发布更多的页码成功的标识

	/**
	 * Sent by focusCutOver each tick to advance the carousel by one page.
	 */
	private final int CATE_FOCUS_CUT_OVER = -1;// 首页焦点图切换标识

	/**
	 * 标签
	 */
	private final int GUIDE_HOT = 21;
	/**
	 * guideCate tags for AsynFillData. GUIDE_CATE_INFO routes the request to FeaturedEngine; the
	 * other two go to SearchEngine and select the hot or recent message codes.
	 */
	private final int GUIDE_RECENT = 22;
	private final int GUIDE_CATE_INFO = 23;

	/**
	 * 上下拉
	 */
	private final int ACCESS_REFRESH = 99;// 下拉
	/**
	 * accessType values. A refresh replaces a tab's cached pages with page one; a load-more
	 * appends the next page.
	 */
	private final int ACCESS_LOADMORE = 98;// 上拉

	/**
	 * Passed with each hot guide and list image URL as the second argument of
	 * SmartImageView.setImageUrl.
	 */
	private final int angleSize = 15;// 弧形的弧度值

	/**
	 * Exactly one of the three flags is true at a time; onClick always sets all three together.
	 * changeFuncButton, recoverTheGuides, the handler and GuideHomedapter all branch on them.
	 */
	private boolean isCatalogGuide = true;// 判断显示的是教程分类目录
	private boolean isHotGuide = false;// 判断显示的是热门教程
	private boolean isRecentGuide = false;// 判断显示的是最新教程

	/**
	 * 上次刷新时间
	 */
	private long lastCateRefreshTime;
	/**
	 * Refresh times for the three tabs, shown in the list header by onPullToShowHead. Each is
	 * stamped only when a response with data arrives, so a failed request keeps the older time.
	 */
	private long lastHotRefreshTime;
	private long lastRecentRefreshTime;

	/**
	 * Paging state of whichever list tab is showing. The handler sets it on a page-one refresh and
	 * on load-more; recoverTheGuides rebuilds it from the cached pages on every tab switch.
	 */
	private int totalCount = 0;// 总数据量
	private int totalPage = 0;// 总页码
	private int currentVisPage = 1;// 当前页码
	private int singlePageItemCount = 0;// 单页规定数据量
	/**
	 * Row count GuideHomedapter.getCount returns: the sum of size minus one over the cached pages,
	 * because each page's last entry only carries the total. Two pages of 11 entries give 20 rows.
	 */
	private int currentTotalItem = 0;// 目前加入ArrayList的个数

	/**
	 * Shared by onRefresh, onLoadMore and onClick. Each clears and refills it before calling
	 * AsynFillData, which copies it at once, so a later request cannot change parameters already
	 * handed over.
	 */
	HashMap<String, String> params = new HashMap<String, String>();// 传入的参数
	private final int HOT_TOTAL_COUNT = 5;// 一个page总量
	/**
	 * Each inner list is one downloaded page whose last element carries the total count; index 0
	 * is page one. The pages are kept so switching tabs can restore the list without a new
	 * download.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesRecentInfo;// 热门最新是分页加载的数据
	private ArrayList<ArrayList<GuideListGuide>> pagesHotInfo;// 热门最新是分页加载的数据
	/**
	 * Holds the latest list from either tab. Handler cases overwrite it from msg.obj before
	 * reading it.
	 */
	private ArrayList<GuideListGuide> guidesRecentInfo;// 网络上抓取的教程列表数据

	private int hotPicSpaceWin;
	private RelativeLayout gCatalogItem2;

	/**
	 * One map reused by every click handler; it is created on first use and cleared before each
	 * event is filled.
	 */
	private HashMap<String, String> statisicsMap;// 友盟统计用的HashMap

	/**
	 * Applies downloaded results to the views. Each case reads the fields that AsynFillData filled
	 * before sending the message; the guide list cases read the list the message carries.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// CATE_FOCUS_CUT_OVER can arrive before initFeatruedView, hence the null check below.
			// The other cases run only after AsynFillData or initData sent them.
			switch (msg.what) {
			// Moves the focus carousel on to the next picture, animated by the fixed-speed
			// scroller installed in initFeatruedView; focusCutOver sends this every 4 seconds.
			case CATE_FOCUS_CUT_OVER:
				if (focusViewPager != null) {
					// The focus adapter reports Integer.MAX_VALUE pages once data exists, so the
					// next position is valid however long the carousel runs.
					focusViewPager.setCurrentItem(currentPosition + 1);
				}
				break;
			// Also sent directly by initData when GloableParams already holds the catalog, which
			// reuses that data without a download.
			case REFRESH_CATE_SUCCESS:
				if (featruedInfo != null) {
					// Published globally so a later initData can skip the download.
					GloableParams.featruedInfo = featruedInfo;
					featuredFocusInfo = (ArrayList<FeaturedFocusImage>) featruedInfo
							.getFocus_img();
					featuredGuidesInfo = (ArrayList<FeaturedGuideImage>) featruedInfo
							.getHot_guides();
					featuredcrafterInfo = (ArrayList<FeaturedCrafter>) featruedInfo
							.getCrafters();
					lastCateRefreshTime = System.currentTimeMillis();
					// The dots, focus texts and guide pages are rebuilt even while another tab is
					// showing, so the pagers and dots match the data when the catalog tab returns.
					// 轮播图下方的小圆点
					LinearLayout ll_pointContainer = (LinearLayout) lView
							.findViewById(R.id.ll_featured_vp_points);
					ll_pointContainer.removeAllViews();
					LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
							DensityUtil.dip2px(context, 5), DensityUtil.dip2px(
									context, 5));
					pointParams.leftMargin = DensityUtil.dip2px(context, 3);
					dots.clear();
					// An empty focus list adds no dots, and the loop body with its modulo never
					// runs.
					for (int i = 0; i < featuredFocusInfo.size(); i++) {
						View point = new View(context);
						// Highlights the dot for the page now shown. With currentPosition 7 and
						// three images, dot 1 is focused and its subject and author fill the
						// caption.
						if (i == currentPosition % featuredFocusInfo.size()) {
							point.setBackgroundResource(R.drawable.featured_home_vp_dot_focus);
							if (tv_topFocusTitle != null
									&& tv_topFocusAuthor != null) {
								FeaturedFocusImage focusInfo = featuredFocusInfo
										.get(i % featuredFocusInfo.size());
								tv_topFocusTitle.setText(focusInfo.getSubject());
								tv_topFocusAuthor.setText(focusInfo.getUser_name());
							}
						} else {
							point.setBackgroundResource(R.drawable.featured_home_vp_dot_normal);
						}
						point.setLayoutParams(pointParams);
						ll_pointContainer.addView(point);
						dots.add(point);
					}
					// getCount changes from 0 to Integer.MAX_VALUE once featuredFocusInfo is set,
					// so this notify lets the focus pager create its first pages.
					pAdapter.notifyDataSetChanged();
					guideViews.clear();
					// One fresh page view per hot guide. FeatrueHomeGuidesAdapter returns
					// POSITION_NONE, so the notify below re-instantiates every page from these
					// views.
					for (int k = 0; k < featuredGuidesInfo.size(); k++) {
						View view = inflater.inflate(
								R.layout.crafter_featured_home_wsscroll_item, null);
						guideViews.add(view);
					}
					guidesAdapter.notifyDataSetChanged();
					craftersAdapter.notifyDataSetChanged();
				}
				// Runs whether or not data arrived, so the scroll view's pull spinner always
				// stops.
				smartScrollView.onRefreshComplete();
				break;
			case REFRESH_GUIDE_HOT_SUCCESS:
				// Each guide message carries its own list, so a later request cannot overwrite it.
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				// A page needs at least one guide plus the trailing count entry. Anything shorter
				// is ignored and the cached pages stay as they were; only the header is closed.
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {
					// A refresh keeps only page one; any pages loaded earlier are dropped.
					pagesHotInfo.clear();
					pagesHotInfo.add(guidesRecentInfo);
					lastHotRefreshTime = System.currentTimeMillis();
					// When another tab is showing, only the cache changes; recoverTheGuides
					// derives the paging state from it when the user switches back.
					if (isHotGuide) {
						onLoadCompleted();
						// 最后一条数据携带总数据量
						singlePageItemCount = guidesRecentInfo.size() - 1;
						totalCount = guidesRecentInfo.get(singlePageItemCount)
								.getCount();
						// Ceiling division. With 11 entries, singlePageItemCount is 10; a total of
						// 23 gives 23 % 10 = 3, so 2 + 1 = 3 pages and pull-up loading is enabled.
						totalPage = totalCount % singlePageItemCount == 0 ? totalCount
								/ singlePageItemCount : totalCount / singlePageItemCount
								+ 1;
						if (totalPage > 1) {
							sl_guide_home.setPullLoadEnable(true);
						} else {
							sl_guide_home.setPullLoadEnable(false);
						}
						// Page one is the only page cached now, so the visible page and the row
						// count restart from it.
						currentVisPage = 1;
						currentTotalItem = singlePageItemCount;
						gAdapter.notifyDataSetChanged();
					}
				} else if (isHotGuide) {
					onLoadCompleted();
				}
				break;
			// Same steps as the hot case, against pagesRecentInfo, isRecentGuide and
			// lastRecentRefreshTime.
			case REFRESH_GUIDE_RECENT_SUCCESS:
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {
					pagesRecentInfo.clear();
					pagesRecentInfo.add(guidesRecentInfo);
					lastRecentRefreshTime = System.currentTimeMillis();
					if (isRecentGuide) {
						onLoadCompleted();
						// 最后一条数据携带总数据量
						singlePageItemCount = guidesRecentInfo.size() - 1;
						totalCount = guidesRecentInfo.get(singlePageItemCount)
								.getCount();
						totalPage = totalCount % singlePageItemCount == 0 ? totalCount
								/ singlePageItemCount : totalCount / singlePageItemCount
								+ 1;
						if (totalPage > 1) {
							sl_guide_home.setPullLoadEnable(true);
						} else {
							sl_guide_home.setPullLoadEnable(false);
						}
						currentVisPage = 1;
						currentTotalItem = singlePageItemCount;
						gAdapter.notifyDataSetChanged();
					}
				} else if (isRecentGuide) {
					onLoadCompleted();
				}
				break;
			case LOADMORE_GUIDE_HOT_SUCCESS:
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				// A page with only the trailing count entry adds no page, as on the recent tab.
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {
					// The page is cached even when the hot tab is not showing; recoverTheGuides
					// counts it on the next switch.
					pagesHotInfo.add(guidesRecentInfo);
					if (isHotGuide) {
						// Counts loaded pages; onLoadMore requests currentVisPage + 1 next.
						currentVisPage++;
						onLoadCompleted();
						currentTotalItem = 0;
						// Recounts rows over all cached pages. Pages of 11 and 7 entries give 10 +
						// 6 = 16 rows.
						for (ArrayList<GuideListGuide> pageInfo : pagesHotInfo) {
							currentTotalItem += pageInfo.size() - 1;
						}
						gAdapter.notifyDataSetChanged();
					}
				} else if (isHotGuide) {
					onLoadCompleted();
				}
				break;
			// Appends like the hot load-more case, against pagesRecentInfo and isRecentGuide.
			case LOADMORE_GUIDE_RECENT_SUCCESS:
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {
					pagesRecentInfo.add(guidesRecentInfo);
					if (isRecentGuide) {
						currentVisPage++;
						onLoadCompleted();
						currentTotalItem = 0;
						for (ArrayList<GuideListGuide> pageInfo : pagesRecentInfo) {
							currentTotalItem += pageInfo.size() - 1;
						}
						gAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** 首页焦点图自动轮播：页面显示时每4秒切换一次 */
	private Runnable focusCutOver = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(CATE_FOCUS_CUT_OVER);
			// Reposts itself, so the cycle continues until onfragPause removes every pending post
			// of this runnable.
			handler.postDelayed(this, 4000);
		}
	};

	@Override
	public void onfragResume() {
		MobclickAgent.onPageStart("FragmentFeaturedHome"); // 统计页面
		// Each call starts one cycle; onfragPause must run between two resumes, or two cycles
		// would tick at once.
		handler.postDelayed(focusCutOver, 4000);
	}

	@Override
	public void onfragPause() {
		MobclickAgent.onPageEnd("FragmentFeaturedHome");
		handler.removeCallbacks(focusCutOver);
	}

	@Override
	public void onDetach() {
		// Pairs with addThreadInTool in AsynFillData, which registers every task under this same
		// name.
		removeThreadFromPool(ConstantValue.THREAD_NAME_FEATURED_FRAGMENT);
		super.onDetach();
	}

	@Override
	protected void layout() {

	}

	// 恢复教程列表的显示
	private void recoverTheGuides() {
		if (isRecentGuide) {
			sl_guide_home.setPullLoadEnable(false);
			onLoadCompleted();
			if (pagesRecentInfo.size() != 0) {
				// Page one fixes the page size. With 11 entries it is 10, and the last entry's
				// count gives the total for the ceiling division below.
				singlePageItemCount = pagesRecentInfo.get(0).size() - 1;// 获取单页数据规定的条目数
				// Every cached page counts as loaded, so the next load-more asks for the page
				// after them.
				currentVisPage = pagesRecentInfo.size();
				int totalCount = pagesRecentInfo.get(0)
						.get(singlePageItemCount).getCount();// 获取到总数据量
				totalPage = totalCount % singlePageItemCount == 0 ? totalCount
						/ singlePageItemCount : totalCount / singlePageItemCount
						+ 1;// 获取总页码
				if (totalPage > 1) {
					sl_guide_home.setPullLoadEnable(true);
				} else {
					sl_guide_home.setPullLoadEnable(false);
				}
				currentTotalItem = 0;
				for (ArrayList<GuideListGuide> pageInfo : pagesRecentInfo) {
					currentTotalItem += pageInfo.size() - 1;
				}
			} else {
				// No cached page: everything is zeroed, so GuideHomedapter shows no rows and
				// pull-up stays off until page one arrives.
				singlePageItemCount = 0;
				currentVisPage = 0;
				totalCount = 0;
				sl_guide_home.setPullLoadEnable(false);
				totalPage = 0;
				currentTotalItem = 0;
			}
		} else if (isHotGuide) {
			onLoadCompleted();
			if (pagesHotInfo.size() != 0) {
				singlePageItemCount = pagesHotInfo.get(0).size() - 1;// 获取单页数据规定的条目数
				currentVisPage = pagesHotInfo.size();
				int totalCount = pagesHotInfo.get(0)
						.get(singlePageItemCount).getCount();// 获取到总数据量
				totalPage = totalCount % singlePageItemCount == 0 ? totalCount
						/ singlePageItemCount : totalCount / singlePageItemCount
						+ 1;// 获取总页码
				if (totalPage > 1) {
					sl_guide_home.setPullLoadEnable(true);
				} else {
					sl_guide_home.setPullLoadEnable(false);
				}
				currentTotalItem = 0;
				for (ArrayList<GuideListGuide> pageInfo : pagesHotInfo) {
					currentTotalItem += pageInfo.size() - 1;
				}
			} else {
				singlePageItemCount = 0;
				currentVisPage = 0;
				totalCount = 0;
				totalPage = 0;
				sl_guide_home.setPullLoadEnable(false);
				currentTotalItem = 0;
			}
		} else if (isCatalogGuide) {
			// The catalog tab has no list state to rebuild; only the list spinners are stopped.
			onLoadCompleted();
		}
	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		// Stores the root in view, which initTitleView and initView search for their widgets.
		this.view = inflater.inflate(R.layout.crafter_featrued_home2, null);
		return view;
	}

	@Override
	protected void initData() {
		// Created here so the handler and the adapters never see null caches, whichever message
		// arrives first.
		pagesRecentInfo = new ArrayList<ArrayList<GuideListGuide>>();
		pagesHotInfo = new ArrayList<ArrayList<GuideListGuide>>();
		guideViews = new ArrayList<View>();
		// 热门教程图片区域的宽度
		hotPicSpaceWin = (int) (winWithd * 0.61 - DensityUtil.dip2px(this.context,
				11));

		// Deferred by ConstantValue.DELAY_ACCESS_NET. It reuses the global catalog when present;
		// otherwise it downloads only when NetUtil reports a connection.
		new DelayTask() {
			protected void runOnUiThread() {
				if (GloableParams.featruedInfo != null) {
					featruedInfo = GloableParams.featruedInfo;
					handler.sendEmptyMessage(REFRESH_CATE_SUCCESS);
				} else {
					// 如果网络可以访问，则下载
					if (NetUtil.cheackNet(context)) {
						AsynFillData("http://www.handcraft.example/index.php?m=Mob_data&a=Christmas", ACCESS_REFRESH,
								GUIDE_CATE_INFO, null);
					}
				}
			};
		}.execute(ConstantValue.DELAY_ACCESS_NET);
	}

	/****
	 * 异步载入数据
	 ****/
	private void AsynFillData(String url, final int accessType,
			final int guideCate, final HashMap<String, String> postParams) {
		// Starts one request. GUIDE_CATE_INFO sends the URL alone to FeaturedEngine; any other tag
		// sends the copied parameters to SearchEngine. onPostExecute turns success into the
		// handler message picked by accessType and guideCate. On failure it stops the spinner of
		// the tab that asked, if that tab is still showing.
		MyHttpTask<String, Boolean> myTask = new MyHttpTask<String, Boolean>() {
			// Kept on the task so onPostExecute reads results from the same engine instance that
			// fetched them.
			private SearchEngine searchEngine;
			private FeaturedEngine featuredEngine;
			// A copy made on the main thread; the shared params map is cleared by the next request.
			private final HashMap<String, String> sentParams = postParams == null ? null
					: new HashMap<String, String>(postParams);

			@Override
			protected Boolean doInBackground(String... params) {
				Boolean b = false;
				if (guideCate == GUIDE_CATE_INFO) {
					featuredEngine = BeanFactory.getImpl(FeaturedEngine.class);
					b = featuredEngine.requestFeaturedInfo(params[0]);
				} else {
					switch (accessType) {
					case ACCESS_REFRESH:
						switch (guideCate) {
						case GUIDE_RECENT:

							break;
						case GUIDE_HOT:

							break;
						}
						break;
					case ACCESS_LOADMORE:
						switch (guideCate) {
						case GUIDE_RECENT:

							break;
						case GUIDE_HOT:

							break;
						}
						break;
					}

					// Success means guideGuidesInfo returned non-null; the list itself is read
					// afterwards through getGuidesInfo.
					searchEngine = BeanFactory.getImpl(SearchEngine.class);
					b = searchEngine.guideGuidesInfo(params[0], sentParams) != null ? true
							: false;
				}

				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (guideCate == GUIDE_CATE_INFO) {
					if (result) {
						// Stored before the message is sent, because the REFRESH_CATE_SUCCESS case
						// reads this field.
						featruedInfo = featuredEngine.getFeturedInfo();
						handler.sendEmptyMessage(REFRESH_CATE_SUCCESS);
					} else {
						// A failed catalog download only ends the scroll view's spinner; earlier
						// catalog data stays shown.
						smartScrollView.onRefreshComplete();
					}
				} else {
					if (result) {
						// guidesRecentInfo is one buffer shared by hot and recent results and by
						// refresh and load-more, so the list is also handed to the handler in the
						// message, which is what the handler reads.
						guidesRecentInfo = (ArrayList<GuideListGuide>) searchEngine.getGuidesInfo();// 显示的是热门数据模块
						// accessType and guideCate pick one of the four message codes;
						// obtainMessage puts the list in msg.obj.
						switch (accessType) {
						case ACCESS_REFRESH:
							if (guideCate == GUIDE_RECENT) {
								handler.obtainMessage(REFRESH_GUIDE_RECENT_SUCCESS, guidesRecentInfo).sendToTarget();
							} else if (guideCate == GUIDE_HOT) {
								handler.obtainMessage(REFRESH_GUIDE_HOT_SUCCESS, guidesRecentInfo).sendToTarget();
							}
							break;
						case ACCESS_LOADMORE:
							if (guideCate == GUIDE_RECENT) {
								handler.obtainMessage(LOADMORE_GUIDE_RECENT_SUCCESS, guidesRecentInfo).sendToTarget();
							} else if (guideCate == GUIDE_HOT) {
								handler.obtainMessage(LOADMORE_GUIDE_HOT_SUCCESS, guidesRecentInfo).sendToTarget();
							}
							break;
						}
					} else {// 没有下载到数据则结束刷新状态
						if (guideCate == GUIDE_RECENT) {
							if (isRecentGuide) {
								onLoadCompleted();
							}
						} else if (guideCate == GUIDE_HOT) {
							if (isHotGuide) {
								onLoadCompleted();
							}
						}
					}
				}
				super.onPostExecute(result);
			}
		};
		// Registered after execute so onDetach can remove it by the fragment's thread name.
		myTask.execute(url);
		addThreadInTool(ConstantValue.THREAD_NAME_FEATURED_FRAGMENT, myTask);
	}

	@Override
	protected void initTitleView() {
		this.actionBar = (ImageView) view
				.findViewById(R.id.iv_common_slidingmenu);
		this.searchBar = (Button) view.findViewById(R.id.bt_common_search);
		// The shared title bar shows search on this screen and hides the logout button.
		this.searchBar.setVisibility(View.VISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		// 首页上面三个按钮
		fl_guide_catalog = (FrameLayout) view
				.findViewById(R.id.fl_guide_catalog);
		fl_guide_hot = (FrameLayout) view.findViewById(R.id.fl_guide_hot);
		fl_guide_recent = (FrameLayout) view.findViewById(R.id.fl_guide_recent);

		iv_guide_home_catalog = (ImageView) view
				.findViewById(R.id.iv_guide_home_catalog_bt);
		iv_guide_home_catalog_selected_bt = (ImageView) view
				.findViewById(R.id.iv_guide_home_catalog_selected_bt);
		iv_guide_home_hot_bt = (ImageView) view
				.findViewById(R.id.iv_guide_home_hot_bt);
		iv_guide_home_hot_selected_bt = (ImageView) view
				.findViewById(R.id.iv_guide_home_hot_selected_bt);
		iv_guide_home_recent_bt = (ImageView) view
				.findViewById(R.id.iv_guide_home_recent_bt);
		iv_guide_home_recent_selected_bt = (ImageView) view
				.findViewById(R.id.iv_guide_home_recent_selected_bt);

	}

	@Override
	protected void initView() {
		// 首页上的下拉视图
		sl_guide_home = (SmartListView2) view
				.findViewById(R.id.sl_guide_home);
		smartScrollView = (SmartScrollView) view
				.findViewById(R.id.ss_featured_home_container);

		// The same 16dp top padding is set again whenever the hot or recent tab is tapped.
		sl_guide_home.setPadding(0, DensityUtil.dip2px(context, 16), 0, 0);
		initSmartListView();
		gAdapter = new GuideHomedapter();
		sl_guide_home.setAdapter(gAdapter);
		// Colour 0 is fully transparent, so tapped rows show no selector highlight.
		sl_guide_home.setSelector(new ColorDrawable(0));
		// isCatalogGuide starts true, so the scroll view shows first and the list is hidden.
		changeFuncButton();
		initFeatruedView();

		smartScrollView.setVisibility(View.VISIBLE);
		sl_guide_home.setVisibility(View.INVISIBLE);
	}

	// 初始化首页视图
	private void initFeatruedView() {
		/**
		 * 首页轮播图的获取
		 */
		lView = (LinearLayout) inflater.inflate(
				R.layout.crafter_featured_home_element, null);
		dots = new ArrayList<View>();
		tv_topFocusTitle = (TextView) lView
				.findViewById(R.id.tv_featured_vp_content);
		tv_topFocusAuthor = (TextView) lView
				.findViewById(R.id.tv_featured_vp_content2);
		feature_vp = (ViewPager) lView.findViewById(R.id.feature_vp);
		// Alias of the same pager, used by the handler's carousel tick.
		focusViewPager = feature_vp;

		vp_guides = (ViewPager) lView
				.findViewById(R.id.vp_featured_hot_guides);
		// Keeps up to five pages on each side attached, so all hot guide pages stay built while
		// paging.
		vp_guides.setOffscreenPageLimit(5);
		// Negative margin of 39% of the width lets neighbouring pages overlap; with a width of
		// 1080 it is (int) −421.2 = −421px. The 61% picture width in hotPicSpaceWin fills the
		// remaining space.
		vp_guides.setPageMargin((int) (-winWithd * 0.39));

		hlistview = (HorizontialListView) lView
				.findViewById(R.id.hlv_featured_hot_crafters);

		guidesAdapter = new FeatrueHomeGuidesAdapter();
		vp_guides.setAdapter(guidesAdapter);
		craftersAdapter = new FeatruedHomeCrafterAdapter(getActivity());
		hlistview.setAdapter(craftersAdapter);

		// Replaces ViewPager's private mScroller by reflection so each carousel step animates in
		// 300ms. If the field lookup fails, the trace is printed and the default scroller stays.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					feature_vp.getContext(), new AccelerateInterpolator());
			scroller.setmDuration(300);
			mScroller.set(feature_vp, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pAdapter = new FeaturedHomePagerAdapter();
		feature_vp.setAdapter(pAdapter);

		smartScrollView.addChild(lView);

		// Only shows the refreshing state; the catalog download itself is started by initData.
		if (NetUtil.cheackNet(context)) {
			smartScrollView.setRefreshingState();
		}

	}

	// 初始化smartlistview
	private void initSmartListView() {
		// Pull-up loading starts off and is switched on only once a page shows more than one page
		// in total.
		sl_guide_home.setPullRefreshEnable(true);
		sl_guide_home.setPullLoadEnable(false);
		sl_guide_home.setmTimeSetListener(new SmartListView2.TimeSetListener() {
			@Override
			public void onPullToShowHead() {
				// The header shows the time since the last successful refresh of the tab being
				// viewed.
				if (isCatalogGuide) {
					String showTime = TimeUtil
							.getLasttime(lastCateRefreshTime);
					sl_guide_home.setRefreshTime(showTime);
				} else if (isRecentGuide) {
					String showTime = TimeUtil
							.getLasttime(lastRecentRefreshTime);
					sl_guide_home.setRefreshTime(showTime);
				} else if (isHotGuide) {
					String showTime = TimeUtil.getLasttime(lastHotRefreshTime);
					sl_guide_home.setRefreshTime(showTime);
				}
			}
		});

		sl_guide_home.setXListViewListener(new SmartListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					// Always asks for page one. The catalog tab sends nothing here, since the list
					// is hidden while it shows.
					String url = "http://www.handcraft.example/index.php?m=Mob_cate&a=course_list";
					params.clear();
					params.put("page", "1");
					if (isRecentGuide) {
						params.put("type", "new");
						AsynFillData(url, ACCESS_REFRESH, GUIDE_RECENT, params);
					} else if (isHotGuide) {
						params.put("type", "hot");
						AsynFillData(url, ACCESS_REFRESH, GUIDE_HOT, params);
					}
				}
			}

			@Override
			public void onLoadMore() {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					params.clear();
					// With currentVisPage 2 and totalPage 3, page 3 is requested; at page 3, 4 >
					// 3, so the spinner stops and pull-up is disabled.
					if (currentVisPage + 1 <= totalPage) {
						String url = "http://www.handcraft.example/index.php?m=Mob_cate&a=course_list";
						int requestPage = currentVisPage + 1;
						params.clear();
						if (isRecentGuide) {
							// 获取后台的最近教程数据
							params.put("type", "new");
							params.put("page", requestPage + "");
							AsynFillData(url, ACCESS_LOADMORE, GUIDE_RECENT,
									params);
						} else if (isHotGuide) {
							params.put("type", "hot");
							params.put("page", requestPage + "");
							AsynFillData(url, ACCESS_LOADMORE, GUIDE_HOT,
									params);
						}
					} else {
						onLoadCompleted();
						sl_guide_home.setPullLoadEnable(false);
					}
				}
			}
		});
	}

	// 结束刷新和加载更多
	private void onLoadCompleted() {
		// Both are stopped because the same call ends either a pull-down refresh or a pull-up
		// load.
		sl_guide_home.stopRefresh();
		sl_guide_home.stopLoadMore();
	}

	@Override
	protected void setListener() {
		// Needs the widgets found in initTitleView and initView.
		this.actionBar.setOnClickListener(this);
		this.searchBar.setOnClickListener(this);
		// 首页上面三个按钮
		fl_guide_catalog.setOnClickListener(this);
		fl_guide_hot.setOnClickListener(this);
		fl_guide_recent.setOnClickListener(this);
		ActionSlideExpandableListView.OnActionClickListener actionClickListener = new ActionSlideExpandableListView.OnActionClickListener() {
			@Override
			public void onClick(View itemView, View clickedView, int position) {
			}
		};
		smartScrollView
				.setonRefreshListener(new SmartScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!NetUtil.cheackNet(context)) {
							smartScrollView.onRefreshComplete();
						} else {
							// The cached featured JSON is cleared before a fresh catalog download.
							app.setFeaturedJson(null);
							String cateUrl = "http://www.handcraft.example/index.php?m=Mob_data&a=Christmas";
							AsynFillData(cateUrl, ACCESS_REFRESH,
									GUIDE_CATE_INFO, null);
						}
					}
				});
		/**
		 * 为热门创作者添加项目点击时间
		 */
		hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// position indexes featuredcrafterInfo directly, matching
				// craftersAdapter.getCount.
				String userId = featuredcrafterInfo.get(position).getId();
				Intent intent = new Intent(context, ActivityOtherHome.class);
				intent.putExtra("userId", userId);
				getActivity().startActivity(intent);
				if (statisicsMap == null) {
					statisicsMap = new HashMap<String, String>();
				} else {
					statisicsMap.clear();
				}
				statisicsMap.put("user_id", userId);
				statisicsMap.put("user_name", featuredcrafterInfo.get(position)
						.getUser_name());
				// Reports the tapped crafter's id and name as an analytics event.
				MobclickAgent.onEvent(getActivity(),
						ConstantValue.STATIS_CRAFTER_FROM_FEATURE,
						statisicsMap);
			}
		});
		feature_vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_slidingmenu:
			// The host activity must be a FragmentsController, which opens the sliding menu.
			FragmentsController activity = (FragmentsController) this
					.getActivity();
			activity.showMenu();
			break;
		case R.id.bt_common_search:
			GoToSearch.gotoSearch(getActivity());
			break;
		case R.id.fl_guide_catalog:
			// Each tab acts only when it is not already selected, so a repeat tap only scrolls the
			// list to the top.
			if (!isCatalogGuide) {
				isCatalogGuide = true;
				isHotGuide = false;
				isRecentGuide = false;
				changeFuncButton();
				recoverTheGuides();
				// The catalog is downloaded only if it has never loaded; otherwise the kept data
				// is shown.
				if (featruedInfo == null) {
					String url = "http://www.handcraft.example/index.php?m=Mob_data&a=Christmas";
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						return;
					} else {
						smartScrollView.setRefreshingState();
						AsynFillData(url, ACCESS_REFRESH, GUIDE_CATE_INFO, null);
					}
				}
			}
			break;
		case R.id.fl_guide_hot:
			if (!isHotGuide) {
				isCatalogGuide = false;
				isHotGuide = true;
				isRecentGuide = false;
				changeFuncButton();
				sl_guide_home.setPadding(0, DensityUtil.dip2px(context, 16), 0,
						0);

				recoverTheGuides();
				// With cached pages, recoverTheGuides has already restored the paging state, so a
				// notify redraws them.
				if (pagesHotInfo.size() != 0) {
					gAdapter.notifyDataSetChanged();
				} else {
					// Notifies first so the emptied state clears the old tab's rows. Page one of
					// the hot list is then requested with the list showing its refreshing state.
					gAdapter.notifyDataSetChanged();
					String url = "http://www.handcraft.example/index.php?m=Mob_cate&a=course_list";
					params.clear();
					params.put("type", "hot");
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						sl_guide_home.setSelection(0);
						return;
					} else {
						sl_guide_home.setRefreshingState();
						AsynFillData(url, ACCESS_REFRESH, GUIDE_HOT, params);
					}
				}
			}
			break;
		case R.id.fl_guide_recent:
			if (!isRecentGuide) {
				isCatalogGuide = false;
				isHotGuide = false;
				isRecentGuide = true;
				changeFuncButton();
				sl_guide_home.setPadding(0, DensityUtil.dip2px(context, 16), 0,
						0);
				recoverTheGuides();
				if (pagesRecentInfo.size() != 0) {
					gAdapter.notifyDataSetChanged();
				} else {
					// Same as the hot tab, with type "new".
					gAdapter.notifyDataSetChanged();
					String url = "http://www.handcraft.example/index.php?m=Mob_cate&a=course_list";
					params.clear();
					params.put("type", "new");
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						sl_guide_home.setSelection(0);
						return;
					} else {
						sl_guide_home.setRefreshingState();
						AsynFillData(url, ACCESS_REFRESH, GUIDE_RECENT, params);
					}
				}
			}
			break;
		default:
			break;
		}
		// The early returns skip this line, so the hot and recent branches call setSelection
		// themselves.
		sl_guide_home.setSelection(0);
	}

	// 按钮转换
	private void changeFuncButton() {
		if (isCatalogGuide) {
			iv_guide_home_catalog.setVisibility(View.INVISIBLE);
			iv_guide_home_catalog_selected_bt.setVisibility(View.VISIBLE);
			iv_guide_home_hot_bt.setVisibility(View.VISIBLE);
			iv_guide_home_hot_selected_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_recent_bt.setVisibility(View.VISIBLE);
			iv_guide_home_recent_selected_bt.setVisibility(View.INVISIBLE);
			smartScrollView.setVisibility(View.VISIBLE);
			sl_guide_home.setVisibility(View.INVISIBLE);

		} else if (isHotGuide) {
			iv_guide_home_hot_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_hot_selected_bt.setVisibility(View.VISIBLE);
			iv_guide_home_catalog.setVisibility(View.VISIBLE);
			iv_guide_home_catalog_selected_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_recent_bt.setVisibility(View.VISIBLE);
			iv_guide_home_recent_selected_bt.setVisibility(View.INVISIBLE);
			smartScrollView.setVisibility(View.INVISIBLE);
			sl_guide_home.setVisibility(View.VISIBLE);

		} else if (isRecentGuide) {
			iv_guide_home_recent_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_recent_selected_bt.setVisibility(View.VISIBLE);
			iv_guide_home_catalog.setVisibility(View.VISIBLE);
			iv_guide_home_catalog_selected_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_hot_bt.setVisibility(View.VISIBLE);
			iv_guide_home_hot_selected_bt.setVisibility(View.INVISIBLE);
			smartScrollView.setVisibility(View.INVISIBLE);
			sl_guide_home.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 热门创作者
	 */
	static class CrafterViewHolder {
		public SmartImageView iv_featured_home_crafter;
		public TextView tv_author;
	}

	/**
	 * 热门教程轮播条目的适配器
	 */
	private class FeatrueHomeGuidesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero until the first catalog refresh fills guideViews.
			int count = 0;
			if (guideViews != null) {
				count = guideViews.size();
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// A refresh rebuilds guideViews, so every shown page is stale and is instantiated again.
		@Override
		public int getItemPosition(Object object) {
			// Reports every page as gone, so after guideViews is rebuilt the pager instantiates
			// each page again.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup viewPager, int position, Object object) {
			// The view stays in guideViews, so instantiateItem can add it again later.
			viewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup viewPager, final int position) {
			final FeaturedGuideImage guideInfo = featuredGuidesInfo
					.get(position);

			// Each page reuses the view prebuilt in guideViews at the same position.
			// guideViews and featuredGuidesInfo must therefore keep equal sizes and order; both
			// are rebuilt together on REFRESH_CATE_SUCCESS.
			RelativeLayout view = (RelativeLayout) guideViews.get(position);
			RelativeLayout picSapce = (RelativeLayout) view
					.findViewById(R.id.rl_pic_space);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					hotPicSpaceWin, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(DensityUtil.dip2px(context, 11), 0, 0, 0);
			picSapce.setLayoutParams(params);

			SmartImageView siv_guide = (SmartImageView) view
					.findViewById(R.id.iv_featured_home_guide);
			TextView tv_hotGuideTitle = (TextView) view
					.findViewById(R.id.tv_featured_home_hotguide_content1);
			TextView tv_guideAuthor = (TextView) view
					.findViewById(R.id.tv_featured_home_hotguide_content2);
			siv_guide.setImageUrl(guideInfo.getHost_pic(), angleSize);
			tv_hotGuideTitle.setText(guideInfo.getSubject());
			tv_guideAuthor.setText(guideInfo.getUser_name());
			viewPager.addView(view);

			// Opens the guide by its hand id and reports its id and title as an analytics event.
			siv_guide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenGuideTools.openGuide(getActivity(),
							guideInfo.getHand_id());
					if (statisicsMap == null) {
						statisicsMap = new HashMap<String, String>();
					} else {
						statisicsMap.clear();
					}
					statisicsMap.put("guide_id", guideInfo.getHand_id());
					statisicsMap.put("guide_title", guideInfo.getSubject());

					MobclickAgent.onEvent(getActivity(),
							ConstantValue.STATIS_HOT_FROM_FEATURE,
							statisicsMap);
				}
			});

			return view;
		}
	}

	private class FeatruedHomeCrafterAdapter extends BaseAdapter {

		private Context context;

		FeatruedHomeCrafterAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Zero until the first catalog refresh sets featuredcrafterInfo.
			return featuredcrafterInfo != null ? featuredcrafterInfo.size() : 0;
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
			View view;
			SmartImageView iv_featured_home_crafter;
			TextView tv_author;
			if (convertView != null) {
				view = convertView;
				CrafterViewHolder holder = (CrafterViewHolder) view.getTag();
				iv_featured_home_crafter = (SmartImageView) view
						.findViewById(R.id.iv_featured_home_crafter);
				tv_author = (TextView) view
						.findViewById(R.id.tv_featured_crafter_name);
			} else {
				// New rows are inflated from the parent's context, and the holder is stored as the
				// tag.
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.crafter_featured_home_hlist_item, null);
				iv_featured_home_crafter = (SmartImageView) view
						.findViewById(R.id.iv_featured_home_crafter);
				tv_author = (TextView) view
						.findViewById(R.id.tv_featured_crafter_name);

				CrafterViewHolder crafterViewHolder = new CrafterViewHolder();
				crafterViewHolder.iv_featured_home_crafter = iv_featured_home_crafter;
				crafterViewHolder.tv_author = tv_author;
				view.setTag(crafterViewHolder);
			}
			FeaturedCrafter crafterInfo = featuredcrafterInfo.get(position);
			iv_featured_home_crafter.setImageUrl(crafterInfo.getHost_pic(),
					ImageLoaderUtil.getHeaderOption());
			tv_author.setText(crafterInfo.getUser_name());
			return view;
		}

	}

	/*****
	 * 顶部主题轮播适配器
	 *******/
	private class FeaturedHomePagerAdapter extends PagerAdapter {

		/**
		 * An endless carousel: Integer.MAX_VALUE pages once data exists, zero before, so the pager
		 * stays empty until the first refresh.
		 */
		public int getCount() {
			return featuredFocusInfo != null ? Integer.MAX_VALUE : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup viewpager, int position, Object object) {
			viewpager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup viewpager, int position) {
			// Maps the endless position onto the images; position 5 with three images shows image
			// 2.
			final FeaturedFocusImage focusInfo = featuredFocusInfo
					.get(position % featuredFocusInfo.size());
			// A new image view is built for each instantiated page.
			SmartImageView view = new SmartImageView(context);
			view.setImageUrl(focusInfo.getHost_pic());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewpager.addView(view);
			// Opens the focus guide and reports its id and title as an analytics event.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenGuideTools.openGuide(getActivity(),
							focusInfo.getHand_id());
					if (statisicsMap == null) {
						statisicsMap = new HashMap<String, String>();
					} else {
						statisicsMap.clear();
					}
					statisicsMap.put("guide_id", focusInfo.getHand_id());
					statisicsMap.put("guide_title", focusInfo.getSubject());

					MobclickAgent.onEvent(getActivity(),
							ConstantValue.STATIS_FOCUS_FROM_FEATURE,
							statisicsMap);
				}
			});
			return view;
		}
	}

	/******
	 * 热门、最新适配器类
	 ***********/
	public class GuideHomedapter extends BaseAdapter {
		private LinearLayout cateVPFocus;
		@Override
		public int getCount() {
			// The catalog tab has no list rows, so the count is 0 there.
			int count = 0;
			if (isHotGuide) {
				count = currentTotalItem;
			} else if (isRecentGuide) {
				count = currentTotalItem;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup root) {

			ViewGroup view = null;

			if (isHotGuide || isRecentGuide) {
				// Splits a flat row index into page and slot; with singlePageItemCount 10, row 23
				// is page 2, slot 3. This needs every cached page except the last to hold
				// singlePageItemCount guides.
				int currentPosAtPag = position
						/ singlePageItemCount;
				int mPosition = position % singlePageItemCount;
				ViewHolder viewHolder;
				SmartImageView siv_guide;
				TextView tv_title, tv_author, tv_activity;
				// A recycled row is reused through its holder. It is inflated afresh when it has
				// no holder or its holder has no siv_guide.
				if (contentView != null) {
					view = (ViewGroup) contentView;
					viewHolder = (ViewHolder) view.getTag();
					if (viewHolder == null) {
						view = (LinearLayout) inflater
								.inflate(
										R.layout.crafter_guide_home_sl_hot_item,
										null);
						siv_guide = (SmartImageView) view
								.findViewById(R.id.siv_guide_home_guide);
						tv_title = (TextView) view
								.findViewById(R.id.tv_guide_home_item_content1);
						tv_author = (TextView) view
								.findViewById(R.id.tv_guide_home_item_content2);
						tv_activity = (TextView) view
								.findViewById(R.id.tv_guide_home_item_activity);
						viewHolder = new ViewHolder();
						viewHolder.tv_activity = tv_activity;
						viewHolder.siv_guide = siv_guide;
						viewHolder.tv_author = tv_author;
						viewHolder.tv_title = tv_title;
						view.setTag(viewHolder);
					} else {
						siv_guide = viewHolder.siv_guide;
						tv_activity = viewHolder.tv_activity;
						tv_title = viewHolder.tv_title;
						tv_author = viewHolder.tv_author;
						if (siv_guide == null) {
							view = (LinearLayout) inflater
									.inflate(
											R.layout.crafter_guide_home_sl_hot_item,
											null);
							siv_guide = (SmartImageView) view
									.findViewById(R.id.siv_guide_home_guide);
							tv_title = (TextView) view
									.findViewById(R.id.tv_guide_home_item_content1);
							tv_author = (TextView) view
									.findViewById(R.id.tv_guide_home_item_content2);
							tv_activity = (TextView) view
									.findViewById(R.id.tv_guide_home_item_activity);
							viewHolder = new ViewHolder();
							viewHolder.tv_activity = tv_activity;
							viewHolder.siv_guide = siv_guide;
							viewHolder.tv_author = tv_author;
							viewHolder.tv_title = tv_title;
							view.setTag(viewHolder);
						}
					}

				} else {
					view = (LinearLayout) inflater.inflate(
							R.layout.crafter_guide_home_sl_hot_item, null);
					siv_guide = (SmartImageView) view
							.findViewById(R.id.siv_guide_home_guide);
					tv_title = (TextView) view
							.findViewById(R.id.tv_guide_home_item_content1);
					tv_author = (TextView) view
							.findViewById(R.id.tv_guide_home_item_content2);
					tv_activity = (TextView) view
							.findViewById(R.id.tv_guide_home_item_activity);
					viewHolder = new ViewHolder();
					viewHolder.tv_activity = tv_activity;
					viewHolder.siv_guide = siv_guide;
					viewHolder.tv_author = tv_author;
					viewHolder.tv_title = tv_title;
					view.setTag(viewHolder);
				}
				// The current tab picks which page cache supplies the guide.
				GuideListGuide guideInfo = null;
				if (isRecentGuide) {
					guideInfo = pagesRecentInfo.get(currentPosAtPag).get(
							mPosition);
				} else if (isHotGuide) {
					guideInfo = pagesHotInfo.get(currentPosAtPag).get(
							mPosition);
				}

				siv_guide.setImageUrl(guideInfo.getHost_pic(), angleSize);
				// Shows the views, collects and comments counts with their labels.
				tv_activity.setText("人气" + guideInfo.getView() + "/收藏"
						+ guideInfo.getCollect() + "/评论"
						+ guideInfo.getComment());
				tv_title.setText(guideInfo.getSubject());
				tv_author.setText(guideInfo.getUser_name());
				final String guideId = guideInfo.getHand_id();
				// The id is captured per bind, so a recycled row opens the guide it now shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OpenGuideTools.openGuide(
								getActivity(), guideId);
					}
				});

				int marginSide = DensityUtil.dip2px(context, 11);
				// Rows are two thirds of the content width tall. With a width of 1080 and margins
				// of 33px, (1080 − 66) × 2 / 3 = 676px.
				int itemHeight = (winWithd - 2 * marginSide) * 2 / 3;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
				view.setLayoutParams(params);
			}
			return view;
		}

	}

	/**
	 * Keeps the dots, the caption and the position used by the carousel tick in step with the page
	 * shown.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The next focusCutOver tick advances from here, so a manual swipe also moves the
			// timer's starting point.
			currentPosition = position;
			// Both positions are reduced modulo the image count to index dots; position 10 with
			// four images highlights dot 2.
			dots.get(position % featuredFocusInfo.size()).setBackgroundResource(
					R.drawable.featured_home_vp_dot_focus);
			dots.get(oldPosition % featuredFocusInfo.size())
					.setBackgroundResource(R.drawable.featured_home_vp_dot_normal);
			oldPosition = position;
			FeaturedFocusImage focusInfo = featuredFocusInfo.get(position
					% featuredFocusInfo.size());
			tv_topFocusTitle.setText(focusInfo.getSubject());
			tv_topFocusAuthor.setText(focusInfo.getUser_name());
		}
	}

	/**
	 * Row holder for GuideHomedapter, which fills siv_guide, tv_title, tv_author and tv_activity.
	 */
	static class ViewHolder {
		public TextView tv_item1;
		public TextView tv_item1_desc;
		public ViewGroup item2sContainer;
		public SmartImageView siv_guide;
		public SmartImageView siv_catePic;
		public TextView tv_title;
		public TextView tv_activity;
		public TextView tv_author;
	}

}
