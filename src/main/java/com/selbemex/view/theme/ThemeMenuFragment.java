/*
 * Builds the filter menu by loading a two-level option list in a background task. Each first-level
 * option is shown as an expandable row whose sub-options can be ticked. Ticks are kept in
 * selectedCates under the parameter key for the row's position, as one string of names joined by a
 * separator. The completed button hands that map to the hosting ThemeFragmentsController's filter,
 * which decides whether to refresh, and then collapses the list. Until the load fills cateOneInfo,
 * the adapter shows no rows.
 */
package com.selbemex.view.theme;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.ThemeCateEngine;
import com.selbemex.pbean.ThemeOptionOne;
import com.selbemex.pbean.ThemeOptionTwo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.slideexpandable.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ThemeMenuFragment extends BaseFragment {

	private RelativeLayout rl_theme_menu_completed;
	private ActionSlideExpandableListView sl_theme;

	private ThemeFragmentsController fragmentController;
	private CateAdapter mAdapter;
	private ArrayList<ThemeOptionOne> cateOneInfo;// 一级主题的分类
	private HashMap<String, String> selectedCates;// 存储所选的项
	/**
	 * A row's position indexes this array, so first-level options must arrive in this key order,
	 * with no more rows than the eight keys.
	 */
	private final String[] paramKeys = { "style", "scene", "crowd", "festival", "tools", "material", "difficutly", "madeTime" };// 存放参数值

	/**
	 * Redraws the list once the option data has been loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mAdapter.notifyDataSetChanged();
		};
	};

	private class CateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			if (cateOneInfo != null) {
				count = cateOneInfo.size();
			}
			return count;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup rootView = null;
			TextView tv_item1;
			ViewGroup item2sContainer;
			final ThemeOptionOne cateOne = cateOneInfo.get(position);
			final List<ThemeOptionTwo> sub_option = cateOne.getSub_option();
			if (convertView != null) {
				rootView = (ViewGroup) convertView;
				ViewHolder viewHolder = (ViewHolder) rootView.getTag();
				tv_item1 = viewHolder.tv_item1;
				item2sContainer = viewHolder.item2sContainer;
				// Recycled rows still hold their old sub-items, so these are removed before the
				// current row's sub-options are added.
				item2sContainer.removeAllViews();
			} else {
				rootView = (LinearLayout) inflater.inflate(R.layout.crafter_theme_menu_sl_item, null);
				tv_item1 = (TextView) rootView.findViewById(R.id.tv_theme_menu_filter_item);
				item2sContainer = (ViewGroup) rootView.findViewById(R.id.expandable);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_item1 = tv_item1;
				viewHolder.item2sContainer = item2sContainer;
				rootView.setTag(viewHolder);
			}

			tv_item1.setText(cateOne.getOption_name());
			for (int i = 0; i < sub_option.size(); i++) {
				final ThemeOptionTwo themeOptionTwo = sub_option.get(i);
				RelativeLayout gExpandItem = (RelativeLayout) inflater.inflate(R.layout.crafter_theme_menu_cate_item, null);
				// Each sub-option gets a newly inflated item that is 50 dp high, converted to
				// pixels for the current screen.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 50));
				gExpandItem.setLayoutParams(layoutParams);
				TextView tv_gCatalog_expand = (TextView) gExpandItem.findViewById(R.id.tv_theme_menu_low_level);
				final ImageView iv_mark = (ImageView) gExpandItem.findViewById(R.id.iv_theme_menu_item2);
				// 标识当前被选中的项
				final String theParamKey = paramKeys[position];
				final String oldInfo = selectedCates.get(theParamKey);
				final String theCateName = themeOptionTwo.getOption_name();
				tv_gCatalog_expand.setText(theCateName);
				boolean itemState = false;// 项默认为未被选中的状态
				// With no stored value for this key, the mark keeps the visibility set by the item
				// layout.
				if (oldInfo != null) {
					// The match is by whole name in the joined string, so "ab" does not show as
					// selected when only "xab" is stored.
					if (names(oldInfo).contains(theCateName)) {
						iv_mark.setVisibility(View.VISIBLE);
						itemState = true;
					} else {
						iv_mark.setVisibility(View.INVISIBLE);
						itemState = false;
					}
				}
				// The listener keeps its own checked flag and flips it on each tap, so flag and
				// mark match the map only while this item lives. A rebind reads both again from
				// selectedCates.
				final boolean theIsChecked = itemState;
				gExpandItem.setOnClickListener(new View.OnClickListener() {
					private final ImageView iv_theMark = iv_mark;
					private final String paramKey = theParamKey;
					private final String option_name = theCateName;
					// 难度和所花时间用"|"分隔，其余用"_"分隔
					final boolean isSepSecond = "difficutly".equals(paramKey) || "madeTime".equals(paramKey);
					boolean isChecked = theIsChecked;

					@Override
					public void onClick(View v) {
						isChecked = !isChecked;
						if (isChecked) {
							// When adding, an absent key stores the bare name; otherwise the name
							// is appended once with the key's separator. Example: style holding
							// "a" becomes "a_b" after tapping "b", and madeTime holding "x"
							// becomes "x|b".
							String oldInfo = selectedCates.get(paramKey);
							if (oldInfo == null) {
								selectedCates.put(paramKey, option_name);
							} else if (!names(oldInfo).contains(option_name)) {
								if (isSepSecond) {
									selectedCates.put(paramKey, oldInfo + "|" + option_name);
								} else {
									selectedCates.put(paramKey, oldInfo + "_" + option_name);
								}
							}
							iv_theMark.setVisibility(View.VISIBLE);
						} else {
							String oldInfo = selectedCates.get(paramKey);
							if (oldInfo != null && names(oldInfo).contains(option_name)) {
								// The name's place in the split list decides whether it is cut
								// with the separator before or after it.
								int index = names(oldInfo).indexOf(option_name);
								if (index != 0) {
									String newInfo;
									if (isSepSecond) {
										// A later name is removed with the separator before it.
										// The lookahead requires a separator or the end after the
										// name, and Pattern.quote keeps regex characters in the
										// name literal. Example: "a_b_c" without "b" becomes
										// "a_c".
										newInfo = oldInfo.replaceFirst("\\|" + Pattern.quote(option_name) + "(?=\\||$)", "");
									} else {
										newInfo = oldInfo.replaceFirst("_" + Pattern.quote(option_name) + "(?=_|$)", "");
									}
									selectedCates.put(paramKey, newInfo);
								} else {
									// The first name is cut together with the separator after it,
									// so "a_b" becomes "b". When it is the only name, the key is
									// removed instead of leaving an empty string.
									if (isSepSecond) {
										if (oldInfo.contains("|")) {
											String newInfo = StringUtils.removeStart(oldInfo, option_name + "|");
											selectedCates.put(paramKey, newInfo);
										} else {
											selectedCates.remove(paramKey);
										}
									} else {
										if (oldInfo.contains("_")) {
											String newInfo = StringUtils.removeStart(oldInfo, option_name + "_");
											selectedCates.put(paramKey, newInfo);
										} else {
											selectedCates.remove(paramKey);
										}
									}
								}
							}
							iv_theMark.setVisibility(View.INVISIBLE);
						}
					}
				});

				item2sContainer.addView(gExpandItem);
			}
			return rootView;
		}

	}

	static class ViewHolder {
		ViewGroup item2sContainer;
		TextView tv_item1;
	}

	@Override
	public void onfragResume() {

	}

	@Override
	public void onfragPause() {

	}

	@Override
	public void onDetach() {
		// Drops the loading task registered in initData under the same name.
		removeThreadFromPool(ConstantValue.THREAD_NAME_THEME_MENU_FRAGMENT);
		super.onDetach();
	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.crafter_theme_menu, null);
		return view;
	}

	@Override
	protected void initData() {
		// Selections start empty each time the data is initialised.
		selectedCates = new HashMap<String, String>();
		String url = "http://www.crafts-app.example/index.php?m=Mob_cate&a=option_list";
		MyHttpTask<String, Boolean> myTask = new MyHttpTask<String, Boolean>() {
			private ThemeCateEngine themeCateEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				themeCateEngine = BeanFactory.getImpl(ThemeCateEngine.class);
				// Runs off the main thread; the engine keeps the parsed list, which onPostExecute
				// reads back.
				return themeCateEngine.getThemeCateInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A successful fetch with no list shows the generic error toast, and a failed
				// fetch shows a poor-network toast.
				if (result) {
					cateOneInfo = (ArrayList<ThemeOptionOne>) themeCateEngine.getThemeCateCateInfo();// 一级分类的数据
					if (cateOneInfo != null) {
						handler.sendEmptyMessage(0);
					} else {
						Utils.showToast(context, getString(R.string.is_wrong), Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToast(context, "网络状况不佳", Toast.LENGTH_SHORT);
				}
			}
		};
		myTask.execute(url);
		addThreadInTool(ConstantValue.THREAD_NAME_THEME_MENU_FRAGMENT, myTask);

	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {
		rl_theme_menu_completed = (RelativeLayout) view.findViewById(R.id.rl_theme_menu_completed);
		sl_theme = (ActionSlideExpandableListView) view.findViewById(R.id.sl_crafter_theme);
		mAdapter = new CateAdapter();
		sl_theme.setAdapter(mAdapter);

	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		rl_theme_menu_completed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_theme_menu_completed:
			fragmentController = ((ThemeFragmentsController) getActivity());
			// Passes the live map; filter copies it when it sends a change, so later ticks here do
			// not alter what was sent.
			fragmentController.filter(selectedCates);
			sl_theme.collapse();
			break;

		default:
			break;
		}
	}

	/** The option names in a stored selection, joined by "_" or "|". */
	private static List<String> names(String joined) {
		// Splits on either separator, so "a_b|c" gives [a, b, c].
		return Arrays.asList(joined.split("[_|]"));
	}
}
