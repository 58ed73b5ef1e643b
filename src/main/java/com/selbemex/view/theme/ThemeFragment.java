/*
 * Shows a theme's guides in a pull-to-refresh list with two tabs, hot and recent, each loaded page
 * by page from the server. AsynFillData runs a request in the background, stores the reply in the
 * shared guidesInfo field and posts a message code that names the tab and the request kind. The
 * handler caches each reply as a page in pagesHotInfo or pagesRecentInfo. When that tab is
 * showing, it also recomputes the paging counters that GuidesAdapter reads. Switching tabs
 * rebuilds those counters from the cache through recoverTheGuides and fetches only a tab that has
 * no cached page. Every reply page ends with one extra entry whose getCount() holds the overall
 * total and is never shown as a row.
 */
package com.selbemex.view.theme;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.GuideCateEngine;
import com.selbemex.engine.SearchEngine;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeFragment extends BaseFragment {
	@Override
	public void onfragResume() {
		// Paired with onPageEnd under the same page name in onfragPause, so the analytics library
		// can time each visit.
		MobclickAgent.onPageStart("ThemeFragment");
	}
	@Override
	public void onfragPause() {
		MobclickAgent.onPageEnd("ThemeFragment");
	}
	@Override
	public void onDetach() {

		// Removes the tasks that AsynFillData registered under this thread name before the
		// fragment leaves its activity.
		removeThreadFromPool(ConstantValue.THREAD_NAME_THEME_FRAGMENT);
		super.onDetach();
	}
	private FrameLayout fl_theme_hot, fl_theme_recent;
	private ImageView iv_theme_hot_bt, iv_theme_hot_selected_bt,
			iv_theme_recent_bt, iv_theme_recent_selected_bt;
	
	private SmartListView1 slv;

	/**
	 * Used by refresh, load-more, and filter requests. The first load and a tab's first fetch use
	 * the url from the intent instead.
	 */
	private static final String COURSE_LIST_URL = "http://api.handcraft.example/index.php?m=Mob_cate&a=course_list";

	/**
	 * Request kinds: passed into AsynFillData and compared in onPostExecute to pick the handler
	 * message.
	 */
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	/**
	 * Tab codes: passed with each request so the reply is cached under the tab that asked for it,
	 * even if the user has switched since.
	 */
	private final int GUIDE_HOT = 21;
	private final int GUIDE_RECENT = 22;
	/**
	 * One message code for each pairing of tab and request kind; the handler switches on these.
	 */
	private final int REFRESH_GUIDE_RECENT_SUCCESS = 0;
	private final int REFRESH_GUIDE_HOT_SUCCESS = 1;
	private final int LOADMORE_GUIDE_RECENT_SUCCESS = 2;
	private final int LOADMORE_GUIDE_HOT_SUCCESS = 3;
	private ImageButton ib_themeBack;

	private ThemeFragmentsController activity;
	/**
	 * Last reply list. The handler stores this reference itself as a page, not a copy.
	 */
	protected ArrayList<GuideListGuide> guidesInfo;
	/**
	 * Cached pages per tab, with index 0 holding page 1. A refresh leaves exactly one page and
	 * each load-more appends another.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesHotInfo,pagesRecentInfo;
	private final int angleSize = 15;
	private GuidesAdapter mAdapter;
	/**
	 * Only one of these flags is true after any tab click; the fragment starts on the hot tab.
	 */
	private boolean isHotGuide = true;
	private boolean isRecentGuide = false;
	/**
	 * Paging counters for the tab on screen. currentVisPage is the number of pages loaded, and
	 * currentTotalItem is the adapter's row count: the sum of page sizes minus one trailer entry
	 * each.
	 */
	private int totalCount = 0;
	private int totalPage = 0;
	private int currentVisPage = 1;
	private int singlePageItemCount = 0;
	private int currentTotalItem;
	private String url,type,id;
	private ImageButton filterBar;
	private String theme;
	/**
	 * Shared request parameters (type, id, page, filter options), mutated by every caller before
	 * it starts a request.
	 */
	private HashMap<String, String> postParams;
	
	/**
	 * Reads guidesInfo when the message is handled. Counters and the adapter change only when the
	 * reply's tab is the one showing, so a late reply for the hidden tab only fills its cache.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case REFRESH_GUIDE_RECENT_SUCCESS://得到guidesInfo后，操作该handler去填充页面
					 // At least one guide plus the trailing total entry; a reply with only the
					 // total entry is a page with no guides.
					 if (guidesInfo.size()>=2) {							 					 	 
						// A refresh throws away all cached pages of this tab and keeps just the
						// new first page.
						pagesRecentInfo.clear();
						pagesRecentInfo.add(guidesInfo);
						//若当前显示的是最新专辑
						 if (isRecentGuide) {								 
							 //最后一项携带总数，不计入条目
							singlePageItemCount = guidesInfo.size() - 1;
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							onLoadCompleted();
							totalCount = guidesInfo.get(singlePageItemCount).getCount();
							// Each page's last entry carries only the overall total in getCount()
							// and is not shown, so a page of 11 entries gives 10 items. The page
							// count rounds up: a total of 35 at 10 per page gives 4 pages.
							totalPage = totalCount%singlePageItemCount == 0 ? totalCount/singlePageItemCount : totalCount/singlePageItemCount + 1;
							if (totalPage>1) {
								slv.setPullLoadEnable(true);
							}else {
								slv.setPullLoadEnable(false);
							}
							// After a refresh only page 1 is loaded, so the next load-more asks
							// for page 2.
							currentVisPage = 1;
						 }
					} else {
						//无数据时，留有一个空的ArrayList在集合里
						pagesRecentInfo.clear();
						pagesRecentInfo.add(guidesInfo);
						//刷新后无数据
						//初始化需要处理的数据
						 if (isRecentGuide) {						 
							slv.setPullLoadEnable(false);
							//初始化页面展示处理相关的数据
							singlePageItemCount = 0;
							totalCount = 0;
							totalPage = 0;
							currentVisPage = 0;
							currentTotalItem = 0;
							mAdapter.notifyDataSetChanged();
							onLoadCompleted();
						 }						
					}				 
					break;
				case REFRESH_GUIDE_HOT_SUCCESS://刷新后填充数据成功		
					 if (guidesInfo.size()>=2) {						 
						pagesHotInfo.clear();
						pagesHotInfo.add(guidesInfo);
						 if (isHotGuide) {							 
							//最后一项携带总数，不计入条目
							singlePageItemCount = guidesInfo.size() - 1;
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							onLoadCompleted();
							totalCount = guidesInfo.get(singlePageItemCount).getCount();
							totalPage = totalCount%singlePageItemCount == 0 ? totalCount/singlePageItemCount : totalCount/singlePageItemCount + 1;							
							if (totalPage>1) {
								slv.setPullLoadEnable(true);
							}else {
								slv.setPullLoadEnable(false);
							}
							currentVisPage = 1;
						 }
					} else {
						//无数据时，留有一个空的ArrayList在集合里						
						pagesHotInfo.clear();
						pagesHotInfo.add(guidesInfo);
						//刷新后无数据
						//初始化需要处理的数据
						if (isHotGuide) {	
							slv.setPullLoadEnable(false);
							//初始化页面展示处理相关的数据
							singlePageItemCount = 0;
							totalCount = 0;
							totalPage = 0;
							currentVisPage = 0;
							currentTotalItem = 0;
							onLoadCompleted();
							mAdapter.notifyDataSetChanged();
						}						
					}				 
					break;
				case LOADMORE_GUIDE_RECENT_SUCCESS://加载更多成功后填充数据	
                    if (guidesInfo.size()>=2) {                     
                        // Appends without clearing. A reply for the hidden tab still grows that
                        // tab's cache, to be restored when the user switches back.
                        pagesRecentInfo.add(guidesInfo);
                        if (isRecentGuide) {
                            onLoadCompleted();
                            //由于前一个请求才加载完毕，所以让当前可见页面+1
                            currentVisPage = currentVisPage + 1;
                            //重新计算最大的item数
                            currentTotalItem = 0;
                            for (ArrayList<GuideListGuide> pageInfo : pagesRecentInfo) {
                                // Pages of 11 and 6 entries give 10 + 5 = 15 rows.
                                currentTotalItem = currentTotalItem + pageInfo.size() - 1;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // A load-more with no guides leaves the pages and currentVisPage
                        // unchanged, so the next pull asks for the same page again.
                        if (isRecentGuide) {
                            onLoadCompleted();
                        }
                    }           
                    break;			
				case LOADMORE_GUIDE_HOT_SUCCESS:
					 // As on the recent tab, a reply holding only the total entry adds no page.
					 if (guidesInfo.size()>=2) {						 
						pagesHotInfo.add(guidesInfo);
						if (isHotGuide) {
							onLoadCompleted();
							//由于前一个请求才加载完毕，所以让当前可见页面+1
							currentVisPage = currentVisPage + 1;
							//重新计算最大的item数
							currentTotalItem = 0;
							for (ArrayList<GuideListGuide> pageInfo : pagesHotInfo) {
								currentTotalItem = currentTotalItem + pageInfo.size() - 1;
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						if (isHotGuide) {
							onLoadCompleted();
						}
					}				 
					
					break;
				default:
					break;
			}
		};
	};
	/**
	 * 恢复主题下的专辑（最新，最热）
	 */
	private void recoverTheGuides() {
		// The counters still hold the previous tab's values, so they are rebuilt from the newly
		// selected tab's cache. Page size comes from the first page and the loaded-page count from
		// the number of cached pages.
		if (isRecentGuide) {
			onLoadCompleted();
			if (pagesRecentInfo.size()!=0) {
				singlePageItemCount = pagesRecentInfo.get(0).size() - 1;
				// A size of -1 or 0 means the cached first page is the empty list, or the lone
				// total entry, stored after a refresh that returned no guides.
				if (singlePageItemCount<=0) {
					singlePageItemCount = 0;
					currentVisPage = 0;
					totalPage = 0;
					currentTotalItem = 0;
					slv.setPullLoadEnable(false);
				}else {
					// Three cached pages give currentVisPage 3, so the next load-more requests
					// page 4.
					currentVisPage = pagesRecentInfo.size();
					int totalCount = pagesRecentInfo.get(0).get(singlePageItemCount).getCount();
					totalPage = totalCount%singlePageItemCount == 0 ? totalCount/singlePageItemCount : totalCount/singlePageItemCount + 1;
					
					if (totalPage>1) {
						slv.setPullLoadEnable(true);
					}else {
						slv.setPullLoadEnable(false);
					}
					currentTotalItem = 0;
					for (ArrayList<GuideListGuide> pageInfo : pagesRecentInfo) {
						currentTotalItem = currentTotalItem + pageInfo.size() - 1;
					}	
				}				
			}else {
				// An empty cache means the tab was never fetched. Zeroed counters make the adapter
				// show no rows until the fetch in onClick returns.
				singlePageItemCount = 0;
				currentVisPage = 0;
				totalCount = 0;
				totalPage = 0;
				slv.setPullLoadEnable(false);
				currentTotalItem = 0;
			}
		}else if (isHotGuide) {
			onLoadCompleted();
			if (pagesHotInfo.size()!=0) {
				singlePageItemCount = pagesHotInfo.get(0).size() - 1;
				if (singlePageItemCount<=0) {
					singlePageItemCount = 0;
					currentVisPage = 0;
					totalPage = 0;
					currentTotalItem = 0;
					slv.setPullLoadEnable(false);
				}else {
					currentVisPage = pagesHotInfo.size();
					int totalCount = pagesHotInfo.get(0).get(singlePageItemCount).getCount();
					totalPage = totalCount%singlePageItemCount == 0 ? totalCount/singlePageItemCount : totalCount/singlePageItemCount + 1;
					if (totalPage>1) {
						slv.setPullLoadEnable(true);
					}else {
						slv.setPullLoadEnable(false);
					}
					currentTotalItem = 0;
					for (ArrayList<GuideListGuide> pageInfo : pagesHotInfo) {
						currentTotalItem = currentTotalItem + pageInfo.size() - 1;
					}	
				}				
			}else {
				singlePageItemCount = 0;
				currentVisPage = 0;
				totalCount = 0;
				totalPage = 0;
				slv.setPullLoadEnable(false);
				currentTotalItem = 0;
			}	
		}	
	}
	/**
	 * Stops both the header and footer indicators, whichever one started the request.
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();		
	}
	
	/**
	 * showMenu opens the filter menu. Its choices come back through the refreshData listener
	 * registered in setListener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		//控制menu的显示
		filterBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showMenu();
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View getfragView(LayoutInflater inflater) {
		// Stored in the inherited view field, which initView and initTitleView search with
		// findViewById.
		view = inflater.inflate(R.layout.crafter_theme, null);
		return view;
	}
	@Override
	protected void layout() {
		
	}
	@Override
	protected void setListener() {
		ib_themeBack.setOnClickListener(this);
		fl_theme_hot.setOnClickListener(this);
		fl_theme_recent.setOnClickListener(this);
		// Replaces postParams with only the chosen options plus id and the type of the tab on
		// screen, so any earlier page value is dropped. The reply is handled as a refresh, so it
		// replaces only the current tab's cache; the other tab keeps pages loaded under the old
		// filters.
		activity.setListener(new ThemeFragmentsController.OnSelectedCompListener(){
			@Override
			public void refreshData(Map<String, String> optionMap) {
				postParams.clear();
				for(String s :optionMap.keySet()){
					postParams.put(s, optionMap.get(s));
				}
				postParams.put("id", id);
				int guideCate = GUIDE_RECENT;
				type = "new";
				if (isHotGuide) {
					guideCate = GUIDE_HOT;
					type = "hot";
				}
				postParams.put("type", type);
				if (NetUtil.cheackNet(context)) {
					// Scrolls to the top and shows the refresh header before sending. Without a
					// network nothing is sent and the list stays as it was.
					slv.setSelection(0);
					slv.setRefreshingState();
					AsynFillData(COURSE_LIST_URL, guideCate, ACCESS_REFRESH,postParams);
				}
			}

		});
		} 
	
	@Override
	protected void initData() {
		// The host activity must be a ThemeFragmentsController, since setListener and
		// onActivityCreated call its methods.
		activity = (ThemeFragmentsController) getActivity();
		pagesHotInfo = new ArrayList<ArrayList<GuideListGuide>>();
		pagesRecentInfo = new ArrayList<ArrayList<GuideListGuide>>();
		Intent intent = getActivity().getIntent();
		url = intent.getStringExtra("url");
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");		
		postParams = new HashMap<String, String>();
		postParams.put("type", type);
		postParams.put("id", id);
		theme = intent.getStringExtra("theme");
		// The first load always targets the hot tab, matching the initial isHotGuide of true.
		AsynFillData(url, GUIDE_HOT,ACCESS_REFRESH,postParams);
	}
	@Override
	protected void initTitleView() {
		ib_themeBack = (ImageButton)view.findViewById(R.id.ib_theme_back);
		TextView tv_theme_title = (TextView)view.findViewById(R.id.tv_theme_title);
		// A missing or empty theme extra falls back to a fixed title.
		if (theme!=null&&!"".equals(theme)) {
			tv_theme_title.setText(theme);
		}else {
			tv_theme_title.setText("巧手集");
		}
		
	}
	@Override
	protected void initView() {
		filterBar = (ImageButton) this.view.findViewById(R.id.ib_theme_slidingmenu);
		fl_theme_hot = (FrameLayout) view.findViewById(R.id.fl_theme_hot);
		fl_theme_recent = (FrameLayout) view.findViewById(R.id.fl_theme_recent);
		iv_theme_hot_bt = (ImageView) view.findViewById(R.id.iv_theme_hot_bt);
		iv_theme_hot_selected_bt = (ImageView) view
				.findViewById(R.id.iv_theme_hot_selected_bt);
		iv_theme_recent_bt = (ImageView) view
				.findViewById(R.id.iv_theme_recent_bt);
		iv_theme_recent_selected_bt = (ImageView) view
				.findViewById(R.id.iv_theme_recent_selected_bt);
		slv = (SmartListView1) view.findViewById(R.id.sl_theme);
		initSmartListView(inflater);
		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);
		//设置slv的selector
		slv.setSelector(new ColorDrawable(0));
		// Sets the tab indicators to match the starting hot tab.
		changeFuncButton();
	}
	
	private void initSmartListView(LayoutInflater inflater) {
		slv.setPullRefreshEnable(true);
		slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
			@Override
			public void onPullToShowHead() {
			}
		});
		slv.setXListViewListener(new SmartListView1.IXListViewListener(){
			@Override
			public void onRefresh() {
				// Without a network the header stops at once and no request is made.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				}else {
					//刷新的方式
					String url = COURSE_LIST_URL;
					if (isRecentGuide) {
						type = "new";
						postParams.put("type",type);
						// A refresh always asks for page 1, overriding any page number left by an
						// earlier load-more.
						postParams.put("page", "1");
						AsynFillData(url, GUIDE_RECENT, ACCESS_REFRESH,postParams);
					}else {
						 if (isHotGuide) {
							type = "hot";
							postParams.put("type",type);	
							postParams.put("page", "1");
							AsynFillData(url, GUIDE_HOT, ACCESS_REFRESH,postParams);
						}					
					}				
				}
			}
			
			@Override
			public void onLoadMore() {
				 if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				}else {
					// With currentVisPage 2 and totalPage 4 this requests page 3. Once
					// currentVisPage reaches totalPage, the footer is disabled instead.
					if (currentVisPage + 1<=totalPage) {
						//加载更多的方式
						String url = COURSE_LIST_URL;
						int requestPage = currentVisPage + 1;
						 if (isRecentGuide) {
							type = "new";
							postParams.put("type",type);
							postParams.put("page", requestPage + "");
							AsynFillData(url, GUIDE_RECENT, ACCESS_LOADMORE,postParams);
						}else {
							 if (isHotGuide) {
								type = "hot";
								postParams.put("type",type);
								postParams.put("page", requestPage +"");
								AsynFillData(url, GUIDE_HOT, ACCESS_LOADMORE,postParams);
							}
						}
								
					}else {
						onLoadCompleted();
						slv.setPullLoadEnable(false);
					}					
				}				
			}
			
		});
		// The list starts in the refreshing state; a handler message or a failure path in
		// onPostExecute calls onLoadCompleted to end it.
		slv.setRefreshingState();
	}
	/**
	 * 异步获取数据
	 * @param url
	 * @param guideCate（21表示最热主题专辑，22表示最近主题专辑）
	 * @param accessType（99刷新，98加载更多）
	 */
	private void AsynFillData(final String url, final int guideCate, final int accessType,final HashMap<String, String> postParams) {
		// The engine fetched in doInBackground is kept in a field so onPostExecute can read the
		// parsed list from that same instance; the background step reports only whether the call
		// returned non-null.
		MyHttpTask<String, Boolean> myTask = new MyHttpTask<String, Boolean>() {
			private SearchEngine searchEngine;
			private GuideCateEngine guideCateEngine;
			// A copy made on the main thread; later requests change the shared postParams map.
			private final HashMap<String, String> sentParams = new HashMap<String, String>(postParams);
			@Override
			protected Boolean doInBackground(String...params) {
				
				searchEngine = BeanFactory.getImpl(SearchEngine.class);
				return searchEngine.guideGuidesInfo(params[0], sentParams) != null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The handler runs after this assignment, once the posted message is
					// processed, and reads the field then.
					guidesInfo = (ArrayList<GuideListGuide>) searchEngine
							.getGuidesInfo();
					if (null != guidesInfo) {
						if (ACCESS_REFRESH == accessType) {
							if (GUIDE_RECENT == guideCate) {// 最近
								handler.sendEmptyMessage(REFRESH_GUIDE_RECENT_SUCCESS);
							} else if (GUIDE_HOT == guideCate) {// 热门
								handler.sendEmptyMessage(REFRESH_GUIDE_HOT_SUCCESS);
							}
						} else if (ACCESS_LOADMORE == accessType) {// 加载更多
							if (GUIDE_RECENT == guideCate) {// 最近
								handler.sendEmptyMessage(LOADMORE_GUIDE_RECENT_SUCCESS);
							} else if (GUIDE_HOT == guideCate) {// 热门
								handler.sendEmptyMessage(LOADMORE_GUIDE_HOT_SUCCESS);
							}
						}
					} else {
						// Success with no list only stops the indicators and leaves both caches
						// untouched.
						onLoadCompleted();
					}
				} else { // 请求失败，结束刷新状态													
					// Indicators stop only if the failed request's tab is still showing, so a
					// failure for the hidden tab does not end a load on the visible one.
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
				super.onPostExecute(result);
			}

		};
		myTask.execute(new String[] { url });
		// Registered under this fragment's thread name so onDetach can remove it.
		addThreadInTool(ConstantValue.THREAD_NAME_THEME_FRAGMENT, myTask);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_theme_back:
			// Opens FragmentsController; this code does not finish the current activity.
			Intent intent = new Intent(getActivity(), FragmentsController.class);
			getActivity().startActivity(intent);
			break;
		case R.id.fl_theme_hot:
			// Clicking the tab that is already active does nothing.
			if (!isHotGuide) {
				isHotGuide = true;
				isRecentGuide = false;
				changeFuncButton();
				//恢复专辑页面
				recoverTheGuides();
				//设置相关数据
				if (pagesHotInfo.size()==0) {
					// Only a never-fetched tab has no pages. A refresh that returned no guides
					// still stores one page, so that tab is shown empty instead of being fetched
					// again.
					slv.setRefreshingState();
					postParams.remove("page");// 新标签从第一页取，不带上一个标签加载更多留下的页码
					postParams.put("type","hot");
					if (id!=null) {
						postParams.put("id", id);
					}
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						// Leaving here also skips the setSelection(0) below.
						break;
					}else {
						AsynFillData(url, GUIDE_HOT, ACCESS_REFRESH,postParams);
					}					
				}else {
					// A cached tab shows its pages at once, using the counters that
					// recoverTheGuides just rebuilt.
					mAdapter.notifyDataSetChanged();
				}								
				slv.setSelection(0);
			}
			break;
		case R.id.fl_theme_recent:
			if (!isRecentGuide) {
				isRecentGuide = true;
				isHotGuide = false;
				changeFuncButton();
				recoverTheGuides();
				//设置相关数据
				if (pagesRecentInfo.size()==0) {
					slv.setRefreshingState();
					postParams.remove("page");// 新标签从第一页取，不带上一个标签加载更多留下的页码
					postParams.put("type","new");
					if (id!=null) {						
						postParams.put("id", id);
					}
					if (!NetUtil.cheackNet(context)) {						
						onLoadCompleted();
						// Leaving here also skips the setSelection(0) below.
						break;
					}else {
						AsynFillData(url, GUIDE_RECENT, ACCESS_REFRESH,postParams);
					}	
				}else {
					mAdapter.notifyDataSetChanged();	
				}
				slv.setSelection(0);
							
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The two checks are separate. If both flags were false, no indicator would change.
	 */
	private void changeFuncButton() {
		if (isHotGuide) {
			iv_theme_hot_bt.setVisibility(View.INVISIBLE);
			iv_theme_hot_selected_bt.setVisibility(View.VISIBLE);
			iv_theme_recent_bt.setVisibility(View.VISIBLE);
			iv_theme_recent_selected_bt.setVisibility(View.INVISIBLE);
		}
		if (isRecentGuide) {
			iv_theme_hot_bt.setVisibility(View.VISIBLE);
			iv_theme_hot_selected_bt.setVisibility(View.INVISIBLE);
			iv_theme_recent_bt.setVisibility(View.INVISIBLE);
			iv_theme_recent_selected_bt.setVisibility(View.VISIBLE);
		}
	}
	private class GuidesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = 0;
			if (isHotGuide) {
				count = currentTotalItem;
			} else if(isRecentGuide){
				count = currentTotalItem;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound in getView straight from the page lists, so no item object is handed
			// out.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//确定在第几页
			//得到页之后，需确定去到具体的条目
			int currentPosAtPag = position/singlePageItemCount;
			int mPosition = position%singlePageItemCount;
			
			View view;
			SmartImageView siv_guide;
			TextView tv_activity,tv_title,tv_author;
			if (convertView != null) {
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				siv_guide = viewHolder.siv_guide;
				tv_activity = viewHolder.tv_activity;
				tv_title = viewHolder.tv_title;
				tv_author = viewHolder.tv_author;
			} else {
				view = View.inflate(context,
						R.layout.crafter_guide_home_sl_hot_ite2, null);

				siv_guide = (SmartImageView) view
						.findViewById(R.id.siv_guide_home_guide);

				tv_title = (TextView) view
						.findViewById(R.id.tv_guide_home_item_content1);
				tv_author = (TextView) view
						.findViewById(R.id.tv_guide_home_item_content2);
				tv_activity = (TextView) view
						.findViewById(R.id.tv_guide_home_item_activity);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_activity = tv_activity;
				viewHolder.siv_guide = siv_guide;
				viewHolder.tv_author = tv_author;
				viewHolder.tv_title = tv_title;
				view.setTag(viewHolder);
			}
			
			GuideListGuide guideInfo = null;
			if (isRecentGuide) {
				//判断取值
				if (mPosition<pagesRecentInfo.get(currentPosAtPag).size()) {
					guideInfo = pagesRecentInfo.get(currentPosAtPag).get(mPosition);
				}
			}else if (isHotGuide) {
				if (mPosition<pagesHotInfo.get(currentPosAtPag).size()) {
					guideInfo = pagesHotInfo.get(currentPosAtPag).get(mPosition);
				}
			}
			if (guideInfo != null) {
				siv_guide.setImageUrl(guideInfo.getHost_pic(),
						angleSize);
				tv_activity.setText("人气" + guideInfo.getView() +
						"/收藏" + guideInfo.getCollect() + "/评论" + guideInfo.getComment());
				tv_title.setText(guideInfo.getSubject());
				tv_author.setText(guideInfo.getUser_name());
	
				//处理条目点击事件
				final String guideId = guideInfo.getHand_id();
				// The listener is replaced on each bind, so a recycled row opens the guide it now
				// shows.
				view.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						//跳转到专辑详情页
						OpenGuideTools.openGuide(getActivity(), guideId);
					}
				});
			}
			int marginSide = DensityUtil.dip2px(context, 11.0F);
			// Row height is two thirds of the width left after an 11dp margin on each side. If
			// winWithd is 720 and 11dp is 22px, this gives (720 - 44) * 2 / 3 = 450.
			int itemHeight = (winWithd-2*marginSide)*2/3;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
			view.setLayoutParams(params);
			return view;
		}
	}
	/** ViewHolder类,用来持有几个item组件 **/
	static class ViewHolder{
		 SmartImageView siv_guide;//专辑的缩略图
	     TextView tv_activity;//专辑的人气、收藏、评论数 
		 TextView tv_title;//专辑的title
		 TextView tv_author;//专辑的作者昵称	
	}
}
