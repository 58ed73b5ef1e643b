/*
 * Shows the tutorial home screen: a pull-to-refresh list that switches among three tabs, a
 * category catalog headed by an endless image pager, and two paged guide lists fetched with type
 * "hot" and type "new". A tab click sets exactly one of three boolean flags, and the other methods
 * branch on them: changeFuncButton swaps the tab images, recoverTheGuides rebuilds the paging
 * counters from pages already held, and the adapter picks row layout and row count. Network work
 * goes through AsynFillData, whose task loads on a background path and then posts the result list
 * to handler, which stores pages and recomputes paging before notifying the adapter. Downloaded
 * catalog data is also kept in GloableParams so initData can reuse it instead of requesting it
 * again.
 */
package com.selbemex.view.mainmodule;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.selbemex.engine.GuideCateEngine;
import com.selbemex.engine.SearchEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.GuideCateOne;
import com.selbemex.pbean.GuideCateTwo;
import com.selbemex.pbean.GuideFocusImage;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToSearch;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.theme.ThemeFragmentsController;
import com.selbemex.view.ui.SmartLinearLayout;
import com.selbemex.view.ui.SmartListView3;
import com.selbemex.view.ui.slideexpandable.ActionSlideExpandableListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 教程首页
 */
public class FragmentGuideHome extends BaseFragment {

	public static final String TAG = "FragmentGuideHome";

	/**界面要显示的view**/
	private ImageView actionBar;
	private Button searchBar;
	private SmartListView3 sl_guide_home;
	private FrameLayout fl_guide_catalog;//目录
	private FrameLayout fl_guide_hot;//最受欢迎
	private FrameLayout fl_guide_recent;//最近更新
	private ImageView iv_guide_home_catalog;//目录
	private ImageView iv_guide_home_catalog_selected_bt;//目录
	private ImageView iv_guide_home_hot_selected_bt;//最受欢迎
	private ImageView iv_guide_home_hot_bt;//最受欢迎
	private ImageView iv_guide_home_recent_bt;//最近更新
	private ImageView iv_guide_home_recent_selected_bt;//最近更新
	private RelativeLayout gCatalogItem2;
	private ViewPager focusViewPager;
	/**
	 * One dot per focus image, rebuilt whenever the catalog header row is inflated; entries are
	 * indexed by pager position modulo the image count.
	 */
	private ArrayList<View> dots;
	private TextView tv_subject;
	private TextView tv_author;
	/**
	 * Pager position as reported by onPageSelected; because the pager count is Integer.MAX_VALUE
	 * this can be far larger than the number of images.
	 */
	public int currentPosition;
	/**
	 * The previously selected pager position, kept so its dot can be reset to the normal drawable
	 * on the next selection.
	 */
	private int oldPosition;
	
	//分别用来记录主页“最受欢迎”，“最近更新”的视图上次刷新的时间
	private long lastHotRefreshTime;
	private long lastRecentRefreshTime;
	
	/**handler中使用的message***/
	private final int REFRESH_CATE_SUCCESS = 0;//刷新分类成功
	/**
	 * Refresh messages replace all pages held for a tab, load-more messages append one page; each
	 * carries its result list in msg.obj.
	 */
	private final int REFRESH_GUIDE_HOT_SUCCESS = 1;//刷新guide中的最受欢迎成功
	private final int REFRESH_GUIDE_RECENT_SUCCESS = 2;//刷新guide中的最近更新成功
	private final int LOADMORE_GUIDE_HOT_SUCCESS = 3;//上拉加载Guide最受欢迎成功
	private final int LOADMORE_GUIDE_RECENT_SUCCESS = 4;
	private final int CATE_FOCUS_CUT_OVER = -1;
	/**进入后台刷新guide中用来记录刷新的标识**/
	private final int GUIDE_HOT = 21;
	/**
	 * Together with ACCESS_REFRESH or ACCESS_LOADMORE, these tell AsynFillData which engine to
	 * call and which handler message to post.
	 */
	private final int GUIDE_RECENT = 22;
	private final int GUIDE_CATE_INFO = 23;
	
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;

	/**
	 * Passed as the second argument of setImageUrl for guide pictures, and plus 5 gives the
	 * divider height on the hot and recent tabs, 20 dp.
	 */
	private final int angleSize = 15;
	
	/**界面上要用的数据**/
	private ArrayList<GuideFocusImage> cateFocusInfo;//导航页焦点
	private ArrayList<GuideCateOne> cateInfo;//分类中的一级
	/**
	 * Holds whichever hot or recent list arrived last; the handler reads each page from the
	 * message, not from this field.
	 */
	private ArrayList<GuideListGuide> guidesRecentInfo;//搜索guides中的返回结果
	
	/***记录三个入口是否选中**/
	private boolean isCatalogGuide = true;//目录
	private boolean isHotGuide = false;//最受欢迎
	private boolean isRecentGuide = false;//最近更新
	
	/**
	 * One entry per downloaded page in request order. The last element of every page carries the
	 * server's total count rather than a guide, so a page shows size() - 1 guides.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesRecentInfo;
	private ArrayList<ArrayList<GuideListGuide>> pagesHotInfo;
	
	/** 向上加载的api总页数 **/
	private int totalCount = 0;
	/**
	 * Paging state describes the visible tab only: refresh handlers rewrite it, and
	 * recoverTheGuides recomputes it from that tab's pages on every tab switch. totalPage is the
	 * total count divided by singlePageItemCount, rounded up.
	 */
	private int totalPage = 0;
	/**滑动到了第几页**/
	private int currentVisPage = 1;
	/**单页的数量**/
	private int singlePageItemCount = 0;
	/**
	 * Sum of size() - 1 over the visible tab's pages, used directly as the adapter's row count for
	 * the hot and recent tabs.
	 */
	private int currentTotalItem = 0;//当前已加载的条目总数
	
	/**
	 * Keeps the dots and the caption under the pager in step with the selected page, mapping the
	 * unbounded pager position onto cateFocusInfo by modulo.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// With 3 images, position 7 highlights dot 7 % 3 = 1; the dot of the old position is
			// reset afterwards.
			dots.get(position % cateFocusInfo.size()).setBackgroundResource(R.drawable.featured_home_vp_dot_focus);
			dots.get(oldPosition % cateFocusInfo.size()).setBackgroundResource(R.drawable.featured_home_vp_dot_normal);
			oldPosition = position;
			final GuideFocusImage focusInfo = cateFocusInfo.get(position % cateFocusInfo.size());
			tv_subject.setText(focusInfo.getSubject());
			tv_author.setText(focusInfo.getUser_name());
		}
	}
	
	@Override
	public void onfragResume() {
		// Paired with onPageEnd in onfragPause so the analytics session brackets the time this
		// page is visible.
		MobclickAgent.onPageStart("FragmentFeaturedHome");
	}

	@Override
	public void onfragPause() {
		MobclickAgent.onPageEnd("FragmentFeaturedHome");
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDetach() {
		// Unregisters the tasks that AsynFillData added with addThreadInTool under this same
		// thread name.
		removeThreadFromPool(ConstantValue.THREAD_NAME_GUIDE_FRAGMENT);
		super.onDetach();
	}
	
	@Override
	protected void layout() {}
	
	@Override
	public View getfragView(LayoutInflater inflater) {
		// Inflated without a parent and stored in the inherited view field; initTitleView and
		// initView look up every child in it, so this must run first.
		view = inflater.inflate(R.layout.crafter_guide_home, null);
		return view;
	}
	
	@Override
	protected void initData() {
		LogUtil.i(TAG, "开始获取数据");
		// The page lists are created only here, and onClick, recoverTheGuides and handler use them
		// without null checks, so initData must run before any tab click or guide message.
		pagesRecentInfo = new ArrayList<ArrayList<GuideListGuide>>();
		pagesHotInfo = new ArrayList<ArrayList<GuideListGuide>>();
		/***先去读本地数据：分类目录***/
		new DelayTask() {
			
			@Override
			protected void runOnUiThread() {
				
				// Both cached lists are required; reusing them skips the network and goes through
				// the same handler message as a fresh download.
				if (GloableParams.cateFocusInfo != null &&GloableParams.cateInfo != null ) {
					cateFocusInfo = GloableParams.cateFocusInfo;
					cateInfo = GloableParams.cateInfo;
					handler.sendEmptyMessage(REFRESH_CATE_SUCCESS);
				} else {//指向网络请求
					// When offline nothing is requested, so the catalog keeps a row count of zero
					// until a pull-to-refresh succeeds.
					if (NetUtil.cheackNet(context)) {
						String url = "http://www.guides.example/index.php?m=Mob_cate";
						AsynFillData(url,ACCESS_REFRESH,GUIDE_CATE_INFO,null);
						// The dialog receives the myTask just created inside AsynFillData, so this
						// call has to follow AsynFillData.
						PromptManager.showProgressDialog(context, "正在加载...",myTask);
					}
					
				}
			}
		}.execute(ConstantValue.DELAY_ACCESS_NET);
	}

	@Override
	protected void initTitleView() {
		actionBar = (ImageView) view.findViewById(R.id.iv_common_slidingmenu);
		searchBar = (Button) view.findViewById(R.id.bt_common_search);
		// Only the search button is shown in the shared title bar; the logout button is hidden.
		searchBar.setVisibility(View.VISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		fl_guide_catalog = (FrameLayout) view.findViewById(R.id.fl_guide_catalog);
		fl_guide_hot = (FrameLayout) view.findViewById(R.id.fl_guide_hot);
		fl_guide_recent = (FrameLayout) view.findViewById(R.id.fl_guide_recent);
		iv_guide_home_catalog = (ImageView) view.findViewById(R.id.iv_guide_home_catalog_bt);
		iv_guide_home_catalog_selected_bt = (ImageView) view.findViewById(R.id.iv_guide_home_catalog_selected_bt);
		iv_guide_home_hot_bt = (ImageView) view.findViewById(R.id.iv_guide_home_hot_bt);
		iv_guide_home_hot_selected_bt = (ImageView) view.findViewById(R.id.iv_guide_home_hot_selected_bt);
		iv_guide_home_recent_bt = (ImageView) view.findViewById(R.id.iv_guide_home_recent_bt);
		iv_guide_home_recent_selected_bt = (ImageView) view.findViewById(R.id.iv_guide_home_recent_selected_bt);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_common_module_title);
		tv_title.setText("教程");
	}

	@Override
	protected void initView() {
		// Created before the adapter because building the catalog header row fills this list.
		dots = new ArrayList<View>();
		sl_guide_home = (SmartListView3) view.findViewById(R.id.sl_guide_home);
		initSmartListView();
		gAdapter = new GuideHomedapter();
		sl_guide_home.setAdapter(gAdapter);
		sl_guide_home.setSelector(new ColorDrawable(0));//listview的选中背景设为透明
		// The flags start with the catalog selected, so this marks the catalog tab image as
		// selected.
		changeFuncButton();
	}

	/**初始化上拉listview**/
	private void initSmartListView(){
		sl_guide_home.setPullRefreshEnable(true);
		sl_guide_home.setPullLoadEnable(false);//初始不可上拉加载
		sl_guide_home.setXListViewListener(new SmartListView3.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
				// Without a network the refresh header is collapsed at once instead of waiting for
				// a result.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					String url = "http://www.guides.example/index.php?m=Mob_cate&a=course_list";
					// params is a shared field, so it is cleared to drop keys from an earlier
					// request; the task in AsynFillData keeps its own copy.
					params.clear();
					params.put("page", "1");
					if (isRecentGuide) {//最近更新
						params.put("type", "new");
						AsynFillData(url,ACCESS_REFRESH,GUIDE_RECENT, params);
					} else if (isHotGuide) {
						params.put("type", "hot");
						AsynFillData(url,ACCESS_REFRESH,GUIDE_HOT, params);
					} else if (isCatalogGuide) {
						String cateUrl = "http://www.guides.example/index.php?m=Mob_cate";
						AsynFillData(cateUrl,ACCESS_REFRESH,GUIDE_CATE_INFO,null);
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					params.clear();
					// Example: currentVisPage 2 and totalPage 3 requests page 3; once page 3 has
					// loaded, 4 > 3 and the next pull turns load-more off.
					if (currentVisPage + 1 <= totalPage) {
						String url = "http://www.guides.example/index.php?m=Mob_cate&a=course_list";
						int requestPage = currentVisPage + 1;
						if (isRecentGuide) {//最近更新
							params.put("type", "new");
							params.put("page", requestPage + "");
							AsynFillData(url,ACCESS_LOADMORE,GUIDE_RECENT, params);
							
						} else if (isHotGuide) {
							params.put("type", "hot");
							params.put("page", requestPage + "");
							AsynFillData(url,ACCESS_LOADMORE,GUIDE_HOT, params);
						}
					} else {
						onLoadCompleted();
						sl_guide_home.setPullLoadEnable(false);
					}
				}
			}
		});
	}
	
	@Override
	protected void setListener() {
		// All five views are dispatched through this fragment's onClick by view id.
		actionBar.setOnClickListener(this);
		searchBar.setOnClickListener(this);
		fl_guide_catalog.setOnClickListener(this);
		fl_guide_hot.setOnClickListener(this);
		fl_guide_recent.setOnClickListener(this);
		new ActionSlideExpandableListView.OnActionClickListener() {
			
			@Override
			public void onClick(View itemView, View clickedView, int position) {
				

			}
		};
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		//actionbar：菜单按钮
		case R.id.iv_common_slidingmenu:
			// The cast requires the hosting activity to be a FragmentsController.
			FragmentsController activity = (FragmentsController) getActivity();
			activity.showMenu();
			break;
		//actionbar:搜索
		case R.id.bt_common_search:
			GoToSearch.gotoSearch(getActivity());
			break;
		//目录	
		case R.id.fl_guide_catalog:
			// Acts only on a change of tab; clicking the tab already shown just scrolls to the top
			// via the final setSelection.
			if (!isCatalogGuide) {//之前是最受欢迎或者是最新更新
				// Catalog rows are drawn without a gap between them.
				sl_guide_home.setDividerHeight(DensityUtil.dip2px(context, 0));
				isCatalogGuide = true;
				isHotGuide = false;
				isRecentGuide = false;
				changeFuncButton();
				recoverTheGuides();//恢复上次退出时的实现
				// Cached catalog lists are shown at once; otherwise the refresh header is shown
				// and the catalog is downloaded.
				if (cateInfo != null && cateFocusInfo != null) {
					gAdapter.notifyDataSetChanged();
				} else {
					String url = "http://www.guides.example/index.php?m=Mob_cate";
					params.put("type", "hot");
					// Offline, the header is stopped and the list scrolled to the top, returning
					// before the setSelection at the end.
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						sl_guide_home.setSelection(0);
						return;
					}
					sl_guide_home.setRefreshingState();
					AsynFillData(url,ACCESS_REFRESH,GUIDE_CATE_INFO, null);
				}
			}
			break;
		//最受欢迎
		case R.id.fl_guide_hot:
			if (!isHotGuide) {
				// A transparent divider turns the divider height into a plain gap between guide
				// cards.
				sl_guide_home.setDivider(new ColorDrawable(0));
				sl_guide_home.setDividerHeight(DensityUtil.dip2px(context, angleSize + 5));
				isCatalogGuide = false;
				isHotGuide = true;
				isRecentGuide = false;
				changeFuncButton();
				recoverTheGuides();//恢复上次退出时的实现
				// Pages stay in memory across tab switches, so returning to this tab shows the
				// earlier pages without a request.
				if (pagesHotInfo.size() != 0) {
					gAdapter.notifyDataSetChanged();
				} else {
					// recoverTheGuides has set currentTotalItem to 0 for an empty tab, so this
					// first clears the old tab's rows before the download starts.
					gAdapter.notifyDataSetChanged();
					String url = "http://www.guides.example/index.php?m=Mob_cate&a=course_list";
					params.clear();
					params.put("type", "hot");
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						sl_guide_home.setSelection(0);
						return;
					}
					sl_guide_home.setRefreshingState();
					AsynFillData(url,ACCESS_REFRESH,GUIDE_HOT, params);
				}
			}
			break;
		//最近更新
		case R.id.fl_guide_recent:
			if (!isRecentGuide) {
				sl_guide_home.setDivider(new ColorDrawable(0));
				sl_guide_home.setDividerHeight(DensityUtil.dip2px(context, angleSize + 5));
				isCatalogGuide = false;
				isHotGuide = false;
				isRecentGuide = true;
				changeFuncButton();
				recoverTheGuides();//恢复上次退出时的数据
				if (pagesRecentInfo.size() != 0) {
					gAdapter.notifyDataSetChanged();
				} else {
					gAdapter.notifyDataSetChanged();
					String url = "http://www.guides.example/index.php?m=Mob_cate&a=course_list";
					params.clear();
					params.put("type", "new");
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						sl_guide_home.setSelection(0);
						return;
					}
					sl_guide_home.setRefreshingState();
					AsynFillData(url,ACCESS_REFRESH,GUIDE_RECENT, params);
				}
			}
			break;
		default:
			break;
		}
		// Runs after every click that does not return early, including the menu and search
		// buttons.
		sl_guide_home.setSelection(0);//guide页面滑动到0
	}
	
	/**
	 * 切换按钮显示的状态
	 */
	private void changeFuncButton() {
		// onClick keeps exactly one flag true, so exactly one branch runs: the chosen tab shows
		// its selected image and the other two their plain ones.
		if (isCatalogGuide) {
			iv_guide_home_catalog.setVisibility(View.INVISIBLE);
			iv_guide_home_catalog_selected_bt.setVisibility(View.VISIBLE);
			iv_guide_home_hot_bt.setVisibility(View.VISIBLE);
			iv_guide_home_hot_selected_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_recent_bt.setVisibility(View.VISIBLE);
			iv_guide_home_recent_selected_bt.setVisibility(View.INVISIBLE);
		}else if (isHotGuide) {
			iv_guide_home_hot_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_hot_selected_bt.setVisibility(View.VISIBLE);
			iv_guide_home_catalog.setVisibility(View.VISIBLE);
			iv_guide_home_catalog_selected_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_recent_bt.setVisibility(View.VISIBLE);
			iv_guide_home_recent_selected_bt.setVisibility(View.INVISIBLE);
		}else if (isRecentGuide) {
			iv_guide_home_recent_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_recent_selected_bt.setVisibility(View.VISIBLE);
			iv_guide_home_catalog.setVisibility(View.VISIBLE);
			iv_guide_home_catalog_selected_bt.setVisibility(View.INVISIBLE);
			iv_guide_home_hot_bt.setVisibility(View.VISIBLE);
			iv_guide_home_hot_selected_bt.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 恢复指导页面推出时的实现
	 */
	private void recoverTheGuides(){
		// Page size comes from the first page minus its trailing count entry, and the total comes
		// from that entry's getCount; currentVisPage becomes the number of pages already held.
		if (isRecentGuide) {
			sl_guide_home.setPullLoadEnable(false);
			onLoadCompleted();
			if (pagesRecentInfo.size() != 0) {
				singlePageItemCount = pagesRecentInfo.get(0).size() - 1;
				currentVisPage = pagesRecentInfo.size();
				int totalSize = pagesRecentInfo.get(0).get(singlePageItemCount).getCount();
				// Example: a first page of 11 entries gives 10 per page; a count of 25 leaves
				// remainder 5, so totalPage is 25 / 10 + 1 = 3 and load-more stays enabled.
				totalPage = (totalSize % singlePageItemCount == 0) ? totalSize / singlePageItemCount : (totalSize / singlePageItemCount) + 1;
				if (totalPage > 1) {
					sl_guide_home.setPullLoadEnable(true);
				} else {
					sl_guide_home.setPullLoadEnable(false);
				}
				// Example: two held pages of 11 entries each give 10 + 10 = 20 rows.
				currentTotalItem = 0;
				for (ArrayList<GuideListGuide> pageInfo : pagesRecentInfo) {
					currentTotalItem += (pageInfo.size() - 1);
				}
			}else {
				// An empty tab resets every counter to zero, so getCount returns 0 and getView
				// never divides by singlePageItemCount.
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
				singlePageItemCount = pagesHotInfo.get(0).size() - 1;
				currentVisPage = pagesHotInfo.size();
				int totalSize = pagesHotInfo.get(0).get(singlePageItemCount).getCount();
				totalPage = (totalSize % singlePageItemCount == 0) ? totalSize / singlePageItemCount : (totalSize / singlePageItemCount) + 1;
				if (totalPage > 1) {
					sl_guide_home.setPullLoadEnable(true);
				} else {
					sl_guide_home.setPullLoadEnable(false);
				}
				currentTotalItem = 0;
				for (ArrayList<GuideListGuide> pageInfo : pagesHotInfo) {
					currentTotalItem += (pageInfo.size() - 1);
				}
			}else {
				singlePageItemCount = 0;
				currentVisPage = 0;
				totalCount = 0;
				totalPage = 0;
				sl_guide_home.setPullLoadEnable(false);
				currentTotalItem = 0;
			}
			
		} else if (isCatalogGuide) {
			// The catalog is a single list and never loads more.
			sl_guide_home.setPullLoadEnable(false);
			onLoadCompleted();
		}
	}
	
	/**
	 * Created with no looper argument, so it delivers on the looper of the thread that constructs
	 * the fragment; every adapter and view update below happens here.
	 */
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			/***刷新数据完成***/
			case REFRESH_CATE_SUCCESS:
				// With no focus images nothing is stored or redrawn; only the progress dialog is
				// closed.
				if (cateFocusInfo != null && cateFocusInfo.size() > 0) {
					// Stored globally so a later initData can show the catalog without a request.
					GloableParams.cateFocusInfo = cateFocusInfo;
					GloableParams.cateInfo = cateInfo;
					// The header row, its dots and its pager adapter are built again from the new
					// focus images the next time the catalog's first row is drawn.
					gAdapter.cateVPFocus = null;
					// Nulling both makes the next draw of row 0 rebuild the header, its dots and
					// its pager adapter from the new images.
					mCateFocusAdapter = null;
					onLoadCompleted();
					sl_guide_home.setPullLoadEnable(false);
					// Data is stored even when another tab is visible and shown when the user
					// returns to the catalog.
					if (isCatalogGuide) {
						gAdapter.notifyDataSetChanged();
					}
				} 
				PromptManager.closeProgressDialog();
				break;
			/***最热数据***/
			case REFRESH_GUIDE_HOT_SUCCESS:
				// Each guide message carries its own list, so a later request cannot overwrite it.
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				// At least two entries are needed: one guide plus the trailing count entry.
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {//有效数据
					// A refresh discards all loaded pages and starts again from page 1.
					pagesHotInfo.clear();
					pagesHotInfo.add(guidesRecentInfo);
					lastHotRefreshTime = System.currentTimeMillis();
					// Paging state is only touched when this tab is visible; otherwise
					// recoverTheGuides computes it from pagesHotInfo on the next switch.
					if (isHotGuide) {//刷新
						onLoadCompleted();
						singlePageItemCount = guidesRecentInfo.size() - 1;//每页的最大的数量
						totalCount = guidesRecentInfo.get(singlePageItemCount).getCount();
						// Example: 11 entries give 10 per page, and a count of 30 divides evenly,
						// so totalPage is 3.
						totalPage = (totalCount % singlePageItemCount == 0) ? totalCount / singlePageItemCount :  (totalCount / singlePageItemCount) + 1;
						if (totalPage > 1) {
							sl_guide_home.setPullLoadEnable(true);
						} else {
							sl_guide_home.setPullLoadEnable(false);
						}
						currentVisPage = 1;//停在第一页
						// After a refresh only the first page's guides are rows.
						currentTotalItem = singlePageItemCount;
						gAdapter.notifyDataSetChanged();
					} 
				} else if (isHotGuide) {//无数据时只收起刷新头
					onLoadCompleted();
				}
				break;
			/***最近更新***/
			case REFRESH_GUIDE_RECENT_SUCCESS:
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {//有效数据
					pagesRecentInfo.clear();
					pagesRecentInfo.add(guidesRecentInfo);
					lastRecentRefreshTime = System.currentTimeMillis();
					if (isRecentGuide) {//刷新
						onLoadCompleted();
						singlePageItemCount = guidesRecentInfo.size() - 1;//每页的最大的数量
						totalCount = guidesRecentInfo.get(singlePageItemCount).getCount();
						totalPage = (totalCount % singlePageItemCount == 0) ? totalCount / singlePageItemCount :  (totalCount / singlePageItemCount) + 1;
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
			/***最热加载***/
			case LOADMORE_GUIDE_HOT_SUCCESS:
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				// A page with only the trailing count entry adds no page, as on the recent tab.
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {
					// Pages are appended in arrival order; getView's page index assumes that order
					// matches page numbers.
					pagesHotInfo.add(guidesRecentInfo);
					if (isHotGuide) {
						onLoadCompleted();
						// currentVisPage is the number of the last page held, and onLoadMore asks
						// for the one after it.
						currentVisPage +=1;//加载后页数加1
						currentTotalItem = 0;
						for (ArrayList<GuideListGuide> pageInfo : pagesHotInfo) {
							currentTotalItem += (pageInfo.size() - 1);
						}
						gAdapter.notifyDataSetChanged();
					}
				} else if (isHotGuide) {
					onLoadCompleted();
				}
				break;
			/***最新加载***/
			case LOADMORE_GUIDE_RECENT_SUCCESS:
				guidesRecentInfo = (ArrayList<GuideListGuide>) msg.obj;
				if (guidesRecentInfo != null && guidesRecentInfo.size() >= 2) {//有效数据
					// The page is stored even when the recent tab is hidden; recoverTheGuides
					// counts it on the next switch.
					pagesRecentInfo.add(guidesRecentInfo);
					if (isRecentGuide) {//刷新
						onLoadCompleted();
						currentVisPage +=1;
						currentTotalItem = 0;
						for (ArrayList<GuideListGuide> pageInfo : pagesRecentInfo) {
							currentTotalItem += (pageInfo.size() - 1);
						}
						gAdapter.notifyDataSetChanged();
					} 
				}
				break;
			case CATE_FOCUS_CUT_OVER:
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * One map reused for every analytics event, cleared before it is filled for the next one.
	 */
	private HashMap<String, String> statisicsMap;
	/**
	 * Request parameters filled by the listeners just before AsynFillData; each task copies them
	 * when created.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Row layout and row count both follow the tab flags: the catalog shows a header plus one row
	 * per category, the other tabs one card per guide across all held pages.
	 */
	public class GuideHomedapter extends BaseAdapter{
		
		/**
		 * The catalog header row, built once and then returned for position 0 until
		 * REFRESH_CATE_SUCCESS nulls it.
		 */
		private SmartLinearLayout cateVPFocus;
		
		@Override
		public View getView(final int position, View contentView, ViewGroup root) {

			ViewGroup view = null;
			if (!isHotGuide && !isRecentGuide) {//目录
				if (isCatalogGuide) {
					if (position == 0) {//焦点图
						// The header row is built once per catalog download and then cached. The
						// dots are created from cateFocusInfo as it stands at that moment.
						if (cateVPFocus == null) {
							// The dots are created from cateFocusInfo as it stands now; the first
							// dot starts highlighted.
							cateVPFocus = (SmartLinearLayout) inflater.inflate(R.layout.crafter_guide_home_catalog_item_first, null);
							LinearLayout ll_pointContainer = (LinearLayout) cateVPFocus.findViewById(R.id.ll_guide_vp_points);
							//添加小圆点
							LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5));
							pointParams.leftMargin = DensityUtil.dip2px(context, 3);
							dots.clear();
							for(int i=0;i<cateFocusInfo.size();i++){
								View point = new View(context);
								if (i == 0) {
									point.setBackgroundResource(R.drawable.featured_home_vp_dot_focus);
								} else {
									point.setBackgroundResource(R.drawable.featured_home_vp_dot_normal);
								}
								point.setLayoutParams(pointParams);
								ll_pointContainer.addView(point);
								dots.add(point);
							}
							tv_subject = (TextView) cateVPFocus.findViewById(R.id.tv_guide_vp_content);
							tv_author = (TextView) cateVPFocus.findViewById(R.id.tv_guide_vp_content2);
							focusViewPager = (ViewPager) cateVPFocus.findViewById(R.id.vp_guide_cate_focus);
							// The pager adapter is created and attached once per header build,
							// together with the listener that moves the dots.
							if(mCateFocusAdapter == null) {
								mCateFocusAdapter = new CateFocusAdapter();
								focusViewPager.setAdapter(mCateFocusAdapter);
								focusViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
							} else {
								mCateFocusAdapter.notifyDataSetChanged();
							}
							focusViewPager.setCurrentItem(1);
						}
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 200));
						view = cateVPFocus;
					} else { //其他目录item
					
						
						// Row 0 is the header, so category rows are shifted down by one.
						GuideCateOne cateOneInfo = cateInfo.get(position - 1);
						final List<GuideCateTwo> sub_category = cateOneInfo.getSub_category();
						TextView tv_item1;
						TextView tv_item1_desc;
						SmartImageView siv_catePic;
						ViewGroup item2sContainer;
						// A recycled row can come from either row type; a holder without tv_item1
						// belongs to a guide card and a row without a holder, such as the header,
						// is not reused, so both are inflated anew.
						if (contentView != null) {
							//重用
							view = (ViewGroup) contentView;
							ViewHolder viewHolder = (ViewHolder) view.getTag();
							if (viewHolder != null) {
								tv_item1 = viewHolder.tv_item1;
								tv_item1_desc = viewHolder.tv_item1_desc;
								siv_catePic = viewHolder.siv_catePic;
								item2sContainer = viewHolder.item2sContainer;
								if (tv_item1 == null) {
									view = (LinearLayout) inflater.inflate(R.layout.crafter_guide_home_sl_catalog_item, null);
									siv_catePic = (SmartImageView) view.findViewById(R.id.siv_guide_home_catalog_item);
									tv_item1 = (TextView) view.findViewById(R.id.tv_guide_home_catalog_item_content1);
									tv_item1_desc = (TextView) view.findViewById(R.id.tv_guide_home_catalog_item_content2);
									item2sContainer = (ViewGroup) view.findViewById(R.id.expandable);
									ViewHolder viewHolder1 = new ViewHolder();
									viewHolder1.siv_catePic = siv_catePic;
									viewHolder1.tv_item1 = tv_item1;
									viewHolder1.tv_item1_desc = tv_item1_desc;
									viewHolder1.item2sContainer = item2sContainer;
									view.setTag(viewHolder1);
								} else {
									// Sub-category rows of the category this view showed before
									// are removed before this category's rows are added.
									item2sContainer.removeAllViews();
								}
							} else {
								view = (LinearLayout) inflater.inflate(R.layout.crafter_guide_home_sl_catalog_item, null);
								siv_catePic = (SmartImageView) view.findViewById(R.id.siv_guide_home_catalog_item);
								tv_item1 = (TextView) view.findViewById(R.id.tv_guide_home_catalog_item_content1);
								tv_item1_desc = (TextView) view.findViewById(R.id.tv_guide_home_catalog_item_content2);
								item2sContainer = (ViewGroup) view.findViewById(R.id.expandable);
								ViewHolder viewHolder1 = new ViewHolder();
								viewHolder1.siv_catePic = siv_catePic;
								viewHolder1.tv_item1 = tv_item1;
								viewHolder1.tv_item1_desc = tv_item1_desc;
								viewHolder1.item2sContainer = item2sContainer;
								view.setTag(viewHolder1);
							}
						} else {
							view = (LinearLayout) inflater.inflate(R.layout.crafter_guide_home_sl_catalog_item, null);
							siv_catePic = (SmartImageView) view.findViewById(R.id.siv_guide_home_catalog_item);
							tv_item1 = (TextView) view.findViewById(R.id.tv_guide_home_catalog_item_content1);
							tv_item1_desc = (TextView) view.findViewById(R.id.tv_guide_home_catalog_item_content2);
							item2sContainer = (ViewGroup) view.findViewById(R.id.expandable);
							ViewHolder viewHolder = new ViewHolder();
							viewHolder.siv_catePic = siv_catePic;
							viewHolder.tv_item1 = tv_item1;
							viewHolder.tv_item1_desc = tv_item1_desc;
							viewHolder.item2sContainer = item2sContainer;
							view.setTag(viewHolder);
						}
						tv_item1.setText(cateOneInfo.getCate_name());
						tv_item1_desc.setText(cateOneInfo.getCate_desc());
						siv_catePic.setImageUrl(cateOneInfo.getCate_pic(), ImageLoaderUtil.getHeaderOption());
						// 需要添加子项
						for (int i = 0; i < sub_category.size(); i++) {
							final GuideCateTwo cateTwoInfo = sub_category.get(i);
							RelativeLayout gExpandItem = (RelativeLayout) inflater.inflate(R.layout.crafter_guide_expand_lv_2, null);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 53));
							gExpandItem.setLayoutParams(layoutParams);
							TextView tv_gCatalog_expand = (TextView) gExpandItem.findViewById(R.id.tv_guide_home_catalog_itemc_content);
							RelativeLayout rl_itemc = (RelativeLayout) gExpandItem.findViewById(R.id.rl_guide_home_catalog_citem);
							rl_itemc.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Taps while offline do nothing.
									if (NetUtil.cheackNet(context)) {
										String cateId = cateTwoInfo.getCate_id();
										String url = "http://www.guides.example/index.php?m=Mob_cate&a=course_list";
										Intent intent = new Intent(context, ThemeFragmentsController.class);
										intent.putExtra("url", url);
										intent.putExtra("type", "hot");
										intent.putExtra("id", cateId);
										// For the sub-category with this literal name, the parent
										// category's name is sent as the theme instead.
										if ("全部".equals(cateTwoInfo.getCate_name())) {
											intent.putExtra("theme", cateOneInfo.getCate_name());
										} else {
											intent.putExtra("theme", cateTwoInfo.getCate_name());
										}
										startActivity(intent);
										// After starting the activity, the analytics event records
										// the sub-category and its parent.
										if (statisicsMap == null) {
											statisicsMap = new HashMap<>();
										} else {
											statisicsMap.clear();
										}
										statisicsMap.put("cate_id", cateId);
										statisicsMap.put("cate_name", cateTwoInfo.getCate_name());
										statisicsMap.put("cate_parent", cateOneInfo.getCate_name());
										MobclickAgent.onEvent(context, ConstantValue.STATIS_CATALOG_FROM_GUIDE, statisicsMap);
									}
									
								}
							});
							tv_gCatalog_expand.setText(cateTwoInfo.getCate_name());
							item2sContainer.addView(gExpandItem);
						}
					}
			}
			} else {//最受欢迎或者是最新更新
				//计算位置：第几页及页内位置
				int currentPosAtPag = position / singlePageItemCount;
				// Example: with 10 guides per page, position 23 reads page 23 / 10 = 2, item 23 %
				// 10 = 3; this needs every held page except the last to hold exactly
				// singlePageItemCount guides.
				int mPosition = position % singlePageItemCount;
				SmartImageView siv_guide;
				TextView tv_activity;
				TextView tv_title;
				TextView tv_author;
				if (contentView != null) {
					//重用
					view = (ViewGroup) contentView;
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					if (viewHolder != null) {
						siv_guide = viewHolder.siv_guide;
						tv_activity = viewHolder.tv_activity;
						tv_title = viewHolder.tv_title;
						tv_author = viewHolder.tv_author;
						// A holder without siv_guide belongs to a catalog row, so a guide card is
						// inflated instead of reusing it.
						if (siv_guide == null) {
							view = (LinearLayout) inflater.inflate(R.layout.crafter_guide_home_sl_hot_item, null);
							siv_guide = (SmartImageView) view.findViewById(R.id.siv_guide_home_guide);
							tv_title = (TextView) view.findViewById(R.id.tv_guide_home_item_content1);
							tv_author = (TextView) view.findViewById(R.id.tv_guide_home_item_content2);
							tv_activity = (TextView) view.findViewById(R.id.tv_guide_home_item_activity);//人气/收藏/评论
							ViewHolder viewHolder1 = new ViewHolder();
							viewHolder1.tv_activity = tv_activity;
							viewHolder1.siv_guide = siv_guide;
							viewHolder1.tv_author = tv_author;
							viewHolder1.tv_title = tv_title;
							view.setTag(viewHolder1);
						}
					} else {
						view = (LinearLayout) inflater.inflate(R.layout.crafter_guide_home_sl_hot_item, null);
						siv_guide = (SmartImageView) view.findViewById(R.id.siv_guide_home_guide);
						tv_title = (TextView) view.findViewById(R.id.tv_guide_home_item_content1);
						tv_author = (TextView) view.findViewById(R.id.tv_guide_home_item_content2);
						tv_activity = (TextView) view.findViewById(R.id.tv_guide_home_item_activity);
						ViewHolder viewHolder1 = new ViewHolder();
						viewHolder1.tv_activity = tv_activity;
						viewHolder1.siv_guide = siv_guide;
						viewHolder1.tv_author = tv_author;
						viewHolder1.tv_title = tv_title;
						view.setTag(viewHolder1);
					}
				} else {
					view = (LinearLayout) inflater.inflate(R.layout.crafter_guide_home_sl_hot_item, null);
					siv_guide = (SmartImageView) view.findViewById(R.id.siv_guide_home_guide);
					tv_title = (TextView) view.findViewById(R.id.tv_guide_home_item_content1);
					tv_author = (TextView) view.findViewById(R.id.tv_guide_home_item_content2);
					tv_activity = (TextView) view.findViewById(R.id.tv_guide_home_item_activity);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.tv_activity = tv_activity;
					viewHolder.siv_guide = siv_guide;
					viewHolder.tv_author = tv_author;
					viewHolder.tv_title = tv_title;
					view.setTag(viewHolder);
				}
				
				// This branch runs only with the hot or recent flag set, so one of the two lookups
				// assigns guideInfo.
				GuideListGuide guideInfo = null;
				if (isRecentGuide) {
					guideInfo = pagesRecentInfo.get(currentPosAtPag).get(mPosition);
				} else if (isHotGuide) {
					guideInfo = pagesHotInfo.get(currentPosAtPag).get(mPosition);
				}
				siv_guide.setImageUrl(guideInfo.getHost_pic(), angleSize);
				tv_activity.setText("人气" + guideInfo.getView() + "/收藏" + guideInfo.getCollect() + "/评论" + guideInfo.getComment());
				tv_title.setText(guideInfo.getSubject());
				tv_author.setText(guideInfo.getUser_name());
				final String guideId = guideInfo.getHand_id();
				final String guideTilte = guideInfo.getSubject();
				// A new listener is set on each bind so the row opens the guide it currently
				// shows.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OpenGuideTools.openGuide(getActivity(), guideId);
						if (statisicsMap == null) {
							statisicsMap = new HashMap<>();
						} else {
							statisicsMap.clear();
						}
						statisicsMap.put("guide_id", guideId);
						statisicsMap.put("guide_title", guideTilte);
						MobclickAgent.onEvent(context, ConstantValue.STATIS_GUIDE_FROM_GUIDE, statisicsMap);
						
					}
				});
				int marginSide =DensityUtil.dip2px(context, 11);
				// Example: if winWithd is 1080 px and dip2px gives 33 px for 11 dp, the card is
				// (1080 - 66) * 2 / 3 = 676 px tall.
				int itemHeight = (winWithd - marginSide * 2) * 2 / 3;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
				view.setLayoutParams(params);
			}
			return view;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			// One extra row for the focus header; with no categories loaded yet the count is 0, so
			// no header either.
			if (isCatalogGuide) {//分类数据
				if (cateInfo != null) {
					count += (cateInfo.size() + 1);
				}
			} else if (isHotGuide) {//最受欢迎
				count = currentTotalItem;
			} else if (isRecentGuide) {//最近更新
				count = currentTotalItem;
			}
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			// Rows read their data by position in getView, so items are never looked up here.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Serves focus images to the header pager, one new image view per page, cycling through
	 * cateFocusInfo.
	 */
	private class CateFocusAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the pager scroll without end; with no images it reports 0
			// pages.
			return cateFocusInfo != null && cateFocusInfo.size() != 0 ? Integer.MAX_VALUE : 0;
		}
		
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page view is removed when the pager drops it and rebuilt in instantiateItem
			// when needed again.
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			SmartImageView view = new SmartImageView(context);
			// Example: 4 images and page 10 load image 10 % 4 = 2; a tap opens that image's guide.
			final GuideFocusImage focusInfo = cateFocusInfo.get(i % cateFocusInfo.size());
			view.setImageUrl(focusInfo.getHost_pic());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OpenGuideTools.openGuide(getActivity(), focusInfo.getHand_id());
				}
			});
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(view);
			return view;
		}
	}
	/**
	 * Nulled together with the header on each catalog download so the next header build creates a
	 * fresh adapter.
	 */
	private CateFocusAdapter mCateFocusAdapter;
	private GuideHomedapter gAdapter;
	
	/**
	 * The most recent task, handed to the progress dialog in initData.
	 */
	private BaseFragment.MyHttpTask<String,Boolean> myTask;
	/**
	 * Starts one task per call: url is the only argument of doInBackground, guideCate picks the
	 * engine and accessType with guideCate picks the handler message.
	 */
	private void AsynFillData(final String url, final int accessType, final int guideCate, final HashMap<String, String> postParams) {
		myTask = new MyHttpTask<String, Boolean>() {
			private GuideCateEngine guideCateEngine;
			private SearchEngine searchEngine;
			// A copy made on the main thread; the shared params map is cleared by the next request.
			private final HashMap<String, String> sentParams = postParams == null ? null
					: new HashMap<String, String>(postParams);
			@Override
			protected Boolean doInBackground(String... params) {
				// The catalog request uses GuideCateEngine, whose boolean result also keeps the
				// parsed lists that onPostExecute reads back.
				if (guideCate == GUIDE_CATE_INFO) {
					guideCateEngine = BeanFactory.getImpl(GuideCateEngine.class);
					return guideCateEngine.getGuideCateInfo(params[0]);
				} else {
					if (accessType == ACCESS_REFRESH) {
						if (guideCate != GUIDE_RECENT) {
						}
					} else if (guideCate != GUIDE_RECENT) {
					}
					// A non-null search result counts as success; the list itself is read back
					// from the engine in onPostExecute.
					searchEngine = BeanFactory.getImpl(SearchEngine.class);
					return searchEngine.guideGuidesInfo(params[0], sentParams) != null ? true:false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Runs after doInBackground; a failed catalog load only collapses the refresh
				// header, and only when the catalog is visible.
				if (guideCate == GUIDE_CATE_INFO) {
					if (result) {
						// Kept in fields first; the handler copies them to GloableParams only if
						// there is at least one focus image.
						cateFocusInfo = (ArrayList<GuideFocusImage>) guideCateEngine.getGuideCateFocusInfo();
						cateInfo = (ArrayList<GuideCateOne>) guideCateEngine.getGuideCateCateInfo();
						handler.sendEmptyMessage(REFRESH_CATE_SUCCESS);
					} else {
						if (isCatalogGuide) {
							onLoadCompleted();
						}
					}
				} else {
					
					if (result) {
						// Hot and recent results both go through guidesRecentInfo, and the list also
						// travels in the message, so the message type alone says which tab the data
						// belongs to.
						guidesRecentInfo = (ArrayList<GuideListGuide>) searchEngine.getGuidesInfo();
						// A refresh without a tab type (hot or recent) posts nothing, and neither
						// does any other access type.
						if (accessType == ACCESS_REFRESH) {
							if (guideCate == GUIDE_RECENT) {
								handler.obtainMessage(REFRESH_GUIDE_RECENT_SUCCESS, guidesRecentInfo).sendToTarget();
							} else if (guideCate == GUIDE_HOT) {
								handler.obtainMessage(REFRESH_GUIDE_HOT_SUCCESS, guidesRecentInfo).sendToTarget();
							}
						} else if (accessType == ACCESS_LOADMORE) {
							if (guideCate == GUIDE_RECENT) {
								handler.obtainMessage(LOADMORE_GUIDE_RECENT_SUCCESS, guidesRecentInfo).sendToTarget();
							} else if (guideCate == GUIDE_HOT) {
								handler.obtainMessage(LOADMORE_GUIDE_HOT_SUCCESS, guidesRecentInfo).sendToTarget();
							}
						}
					} else {
						// A failure only collapses the header of the tab that asked, and only if
						// that tab is still visible.
						if (guideCate == GUIDE_RECENT) {
							if (isRecentGuide) onLoadCompleted();
						} else if (guideCate == GUIDE_HOT){
							if (isHotGuide) onLoadCompleted();
						}
					}
				}
				super.onPostExecute(result);
				// The dialog is closed after every request, whether or not it was shown.
				PromptManager.closeProgressDialog();
			}
		};
		// The url becomes params[0] in doInBackground; the task is registered under the thread
		// name that onDetach removes.
		myTask.executeProxy(new String[]{url});
		addThreadInTool(ConstantValue.THREAD_NAME_GUIDE_FRAGMENT, myTask);
	}

	/**
	 * 停止listview的刷新和加载状态
	 */
	private void onLoadCompleted() {
		// Both stops are called so one helper ends whichever pull state is active.
		sl_guide_home.stopRefresh();
		sl_guide_home.stopLoadMore();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * One holder class serves both row types; the fields of the other type stay null, and getView
	 * checks them to decide whether a recycled row can be reused.
	 */
	static class ViewHolder{
		SmartImageView siv_catePic;
		TextView tv_item1;
		TextView tv_item1_desc;
		ViewGroup item2sContainer;
		SmartImageView siv_guide;
		TextView tv_activity;
		TextView tv_title;
		TextView tv_author;
	}
}
