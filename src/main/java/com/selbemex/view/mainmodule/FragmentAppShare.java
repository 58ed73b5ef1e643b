/*
 * Shows a pull-to-refresh list of apps, each row with an icon, name, description and a button that
 * opens the app's link and records an analytics event. initData first reuses a list cached in
 * GloableParams; with no cache and a network connection it calls AsynFillData, whose background
 * task asks AppListEngine for the list. The task reports back through handler messages. The
 * handler then fills appsList, refreshes AppsAdapter, closes the progress dialog and ends the
 * refresh state. A pull-down refresh runs the same fetch without the dialog.
 */
package com.selbemex.view.mainmodule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.AppListEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.AppInfo;
import com.selbemex.pbean.AppsInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 应用分享页
 */
public class FragmentAppShare extends BaseFragment {
	/**
	 * Latest reply, set either from GloableParams.appsInfo or from the engine after a successful
	 * request, and read by the handler when LOAD_APPSINFO_SUCCESS arrives.
	 */
	private AppsInfo appsInfo;
	/**
	 * Rows the adapter draws; null until the first successful reply, which getCount treats as zero
	 * rows.
	 */
	private ArrayList<AppInfo> appsList;

	private SmartListView1 slv_appList;
	private AppsAdapter mAdapter;

	private TextView tv_notification;
	final String url = "http://www.crafts.example/index.php?m=Mob_member&a=otherApp&name=sample_user";
	/**
	 * Reused for every download click: created on the first one and cleared before each later
	 * event, so one event never carries another app's values.
	 */
	private HashMap<String, String> statisicsMap ;
	/**
	 * The task sends the success code only after it has stored appsInfo, so the handler always
	 * reads the new reply.
	 */
	private final int LOAD_APPSINFO_SUCCESS = 0;
	private final int LOAD_APPSINFO_FAIL = 1;

	/**
	 * Most recent fetch; initData hands it to the progress dialog, and each refresh replaces it.
	 */
	private BaseFragment.MyHttpTask<String, Boolean> task;

	/**
	 * Handles every load outcome. With status true the reply's list replaces appsList; with status
	 * false the server's message is shown as a toast. Both codes close the dialog and end the
	 * refresh animation, even when appsInfo is null.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_APPSINFO_SUCCESS:
				if (appsInfo != null) {
					if (appsInfo.isStatus()) {
						appsList = (ArrayList<AppInfo>) appsInfo.getList();
						if (appsList.size() == 0) {
							slv_appList.setVisibility(View.INVISIBLE);
							tv_notification.setVisibility(View.VISIBLE);
							// The rows shown before are gone, so the list is told as well.
							mAdapter.notifyDataSetChanged();

						} else {
							// Only a non-empty list is cached process-wide (the next initData of
							// this screen reuses it), so an empty reply is asked again next time.
							GloableParams.appsInfo = appsInfo;
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Utils.showToastReal(context, appsInfo.getMsg(), Toast.LENGTH_SHORT);
					}
				}

				// Runs for every success message, including the cached path and a refresh, so the
				// list never stays in its refreshing state.
				PromptManager.closeProgressDialog();
				onLoadCompleted();

				break;
			case LOAD_APPSINFO_FAIL:
				// A failed request leaves appsList and the shown rows as they were; only the
				// dialog and the refresh state are ended.
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 侧滑菜单按钮
	 */
	private ImageView actionBar;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void layout() {

	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_app_share, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// actionBar is assigned only in initTitleView, so that must have run first; the click
		// casts the host to FragmentsController to open the side menu, so the fragment must live
		// in that activity.
		actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FragmentsController activity = (FragmentsController) getActivity();
				activity.showMenu();

			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initData() {
		DelayTask delayTask = new DelayTask() {

			@Override
			protected void runOnUiThread() {
				// A list cached by an earlier non-empty load is shown at once through the same
				// success message, with no network call; with no cache and no network nothing
				// loads and the list stays empty.
				if (GloableParams.appsInfo != null) {
					appsInfo = GloableParams.appsInfo;
					handler.sendEmptyMessage(LOAD_APPSINFO_SUCCESS);
				} else {

					if (NetUtil.cheackNet(context)) {
						// AsynFillData must come first because it assigns task, and the dialog is
						// given that task; the other order would pass the previous task or null.
						AsynFillData(url); // from web
						PromptManager.showProgressDialog(context, "数据加载..", task);
					}
				}
			}
		};
		delayTask.execute(ConstantValue.DELAY_ACCESS_NET);

	}

	private void AsynFillData(String url) {
		// Each call builds a new task and overwrites task; the engine is kept in a field so
		// onPostExecute reads the parsed reply from the same instance that made the request.
		task = new MyHttpTask<String, Boolean>() {
			private AppListEngine appListEngine;

			@Override
			protected Boolean doInBackground(String... params) {

				appListEngine = BeanFactory.getImpl(AppListEngine.class);
				return (appListEngine.requestAppsInfo(params[0]));
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					appsInfo = appListEngine.getAppsInfo();
					handler.sendEmptyMessage(LOAD_APPSINFO_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_APPSINFO_FAIL);
				}
				super.onPostExecute(result);
			}
		};
		task.execute(new String[] { url });
		// Registered under THREAD_NAME_APP_SHARE so onDetach can remove it by the same name.
		addThreadInTool(ConstantValue.THREAD_NAME_APP_SHARE, task);

	}

	@Override
	protected void initTitleView() {
		actionBar = (ImageView) view.findViewById(R.id.iv_common_slidingmenu);
		view.findViewById(R.id.bt_common_search).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		TextView tv_titleName = (TextView) view.findViewById(R.id.tv_common_module_title);
		tv_titleName.setText("精美应用");
	}

	@Override
	protected void initView() {
		slv_appList = (SmartListView1) findViewById(R.id.slv_app_list);
		// Only pull-down refresh is on; loading more is off, and onLoadMore stays empty.
		slv_appList.setPullLoadEnable(false);
		slv_appList.setPullRefreshEnable(true);
		mAdapter = new AppsAdapter();
		slv_appList.setAdapter(mAdapter);
		tv_notification = (TextView) findViewById(R.id.tv_notification);
		// Starts with the list shown and the notice hidden; the handler swaps them when a reply
		// has no apps.
		slv_appList.setVisibility(View.VISIBLE);
		tv_notification.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void setListener() {
		slv_appList.setXListViewListener(new SmartListView1.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Without a network the pull-down state ends at once so the spinner does not stay;
				// otherwise the same fetch as initData runs, without a progress dialog.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					AsynFillData(url);
				}

			}

			@Override
			public void onLoadMore() {

			}
		});

	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		SmartImageView siv_appIcon;
		TextView tv_appName;
		TextView tv_appBrief;
		Button ib_loadApp;
	}

	private class AppsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appsList != null ? appsList.size() : 0;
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

			// Every row gets the same fixed height of 70 dp, converted to pixels for the current
			// screen by DensityUtil.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 70));
			View view;
			ViewHolder holder;
			final AppInfo appInfo = appsList.get(position);
			SmartImageView siv_appIcon;
			TextView tv_appName;
			TextView tv_appBrief;
			Button ib_loadApp;

			// A recycled row is reused only if it carries a holder; its old click listener is
			// dropped, and the listener for this position is set below.
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
				siv_appIcon = holder.siv_appIcon;
				tv_appName = holder.tv_appName;
				tv_appBrief = holder.tv_appBrief;
				ib_loadApp = holder.ib_loadApp;
				ib_loadApp.setOnClickListener(null);
			} else {
				view = inflater.inflate(R.layout.crafter_app_list_item, null);
				holder = new ViewHolder();
				siv_appIcon = (SmartImageView) view.findViewById(R.id.siv_share_app_icon);
				tv_appName = (TextView) view.findViewById(R.id.tv_share_app_name);
				tv_appBrief = (TextView) view.findViewById(R.id.tv_share_app_brief);
				ib_loadApp = (Button) view.findViewById(R.id.ib_share_app_load);
				holder.siv_appIcon = siv_appIcon;
				holder.tv_appName = tv_appName;
				holder.tv_appBrief = tv_appBrief;
				holder.ib_loadApp = ib_loadApp;
				view.setTag(holder);
			}
			siv_appIcon.setImageUrl(appInfo.getApp_ico(), ImageLoaderUtil.getHeaderOption());
			tv_appName.setText(appInfo.getApp_name());
			tv_appBrief.setText(appInfo.getApp_describe());
			// The listener captures this position's appInfo, so a recycled button opens the app it
			// now shows.
			ib_loadApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = appInfo.getApp_link();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
					//友盟统计每个应用被点击的次数，事件名为AppShareLoad，附带应用名称和版本
					 if (statisicsMap == null)
				        {
							statisicsMap = new HashMap<String, String>();
				        }
				        else
				        {
				        	statisicsMap.clear();
				        }              
					 statisicsMap.put("app_name",appInfo.getApp_name());
					 statisicsMap.put("app_version", appInfo.getApp_versions());
					 // One event per click under STATIS_APPSHARE_LOAD, carrying the app's name and
					 // version.
					 MobclickAgent.onEvent(context, ConstantValue.STATIS_APPSHARE_LOAD, statisicsMap );
				}      

			});
			view.setLayoutParams(param);
			return view;
		}

	}

	@Override
	public void onfragResume() {
		// Page start and end are paired in resume and pause so analytics page time covers only
		// when this screen is shown.
		MobclickAgent.onPageStart("FragmentAppShare");
	}

	@Override
	public void onfragPause() {
		MobclickAgent.onPageEnd("FragmentAppShare");
	}

	@Override
	public void onDetach() {
		removeThreadFromPool(ConstantValue.THREAD_NAME_APP_SHARE);
		super.onDetach();
	}

	/**
	 * 刷新完毕
	 */
	private void onLoadCompleted() {
		// Both states are stopped even though load-more is disabled.
		slv_appList.stopRefresh();
		slv_appList.stopLoadMore();
	}

}
