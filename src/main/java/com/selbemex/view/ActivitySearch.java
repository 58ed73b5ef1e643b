/*
 * Lets the user type a keyword and start either a tutorial search in ActivityGuideList or a user
 * search in ActivityOthersList, passing the keyword as the keyword extra. A text watcher keeps the
 * trimmed text in content and echoes it into both result rows. The row clicks read content, while
 * the Enter key reads the EditText directly and always searches tutorials. Every started search
 * logs a Umeng event with its type and text.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivitySearch extends BaseActivity {

	private Button bt_cancel;
	private EditText et_searchContent;
	private RelativeLayout rl_searchGuides, rl_searchCrafter;
	private TextView tv_guideTitle, tv_crafterName;
	/**
	 * Latest trimmed input from the watcher. It stays null until the first edit, which is why the
	 * click handlers check it before its length.
	 */
	private String content;
	private InputMethodManager imm;
	/**
	 * Holds the most recent search launch; each search builds a fresh Intent into it.
	 */
	private Intent intent;
	//友盟统计数据统计变量
	private HashMap<String, String> statisicsMap;
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivitySearch");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivitySearch");
		super.onPause();
	}
	
	
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_search);

	}

	@Override
	protected void initData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	protected void initTitleView() {
		et_searchContent = (EditText) findViewById(R.id.et_search_content);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
	}

	@Override
	protected void initView() {
		rl_searchGuides = (RelativeLayout) findViewById(R.id.rl_search_guides);
		rl_searchCrafter = (RelativeLayout) findViewById(R.id.rl_search_crafters);
		tv_guideTitle = (TextView) findViewById(R.id.tv_search_content1);
		tv_crafterName = (TextView) findViewById(R.id.tv_search_content2);

	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_cancel.setOnClickListener(this);
		et_searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so both labels always match the current text. Typing 剪纸
				// shows a space, a quote, 剪纸, a space and a quote.
				content = s.toString().trim();
				tv_guideTitle.setText(" \"" + content + " \"");
				tv_crafterName.setText(" \"" + content + " \"");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rl_searchGuides.setOnClickListener(this);
		rl_searchCrafter.setOnClickListener(this);

		et_searchContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 一次按键有按下和抬起两个事件，只在按下时搜索，否则结果页会打开两次
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 回车键直接搜索教程
					String searchContent = et_searchContent.getText().toString()
							.trim();
					// Input that is all whitespace trims to empty and falls to the 请输入搜索内容 branch.
					if (searchContent != null && searchContent.length() > 0) {
						if (!NetUtil.cheackNet(context)) {
							Utils.showToastReal(context,
									getString(R.string.net_out), Toast.LENGTH_SHORT);
						} else {
							// Hides the keyboard before opening results, using the focused view's
							// window token.
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							intent = new Intent(context,
									ActivityGuideList.class);
							intent.putExtra("keyword", searchContent);
							startActivity(intent);
							//umeng统计数据
							if (statisicsMap == null) {
								statisicsMap = new HashMap<String, String>();
							} else {
								statisicsMap.clear();
							}
							//搜索类型	用户所点击的搜索类型（guide教程、crafter手工客、 zhidao 手工 百科）――string
							statisicsMap.put("search_type", "guide");
							//搜索内容	用户搜索的内容――string
							statisicsMap.put("search_content", searchContent);
							MobclickAgent.onEvent(context, ConstantValue.STATIS_SEARCH, statisicsMap);
						}
					} else {
						Utils.showToastReal(context, "请输入搜索内容", Toast.LENGTH_SHORT);
					}
				}
				// Returning false in every case leaves the key event unconsumed, so the EditText
				// still handles Enter itself.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;

		case R.id.rl_search_guides:
			// 点击搜索教程，跳到搜索结果列表
			if (NetUtil.cheackNet(context)) {
				if (content != null && content.length() > 0) {
					intent = new Intent(context, ActivityGuideList.class);
					intent.putExtra("keyword", content);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					startActivity(intent);
					//umeng统计数据
					if (statisicsMap == null) {
						statisicsMap = new HashMap<String, String>();
					} else {
						statisicsMap.clear();
					}
					//搜索类型	用户所点击的搜索类型（guide教程、crafter手工客、 zhidao 手工 百科）――string
					statisicsMap.put("search_type", "guide");
					//搜索内容	用户搜索的内容――string
					statisicsMap.put("search_content", content);
					MobclickAgent.onEvent(context, ConstantValue.STATIS_SEARCH, statisicsMap);
				} else {
					Utils.showToastReal(context, "请输入教程标题", Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.rl_search_crafters:
			// 点击搜索手工者，跳到搜索结果列表
			if (NetUtil.cheackNet(context)) {
				if (content != null && content.length() > 0) {
					intent = new Intent(context, ActivityOthersList.class);
					intent.putExtra("keyword", content);
					// isSearch is the extra that marks this launch of ActivityOthersList as a
					// search, and the event below records crafter instead of guide.
					intent.putExtra("isSearch", true);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					startActivity(intent);
					//umeng统计数据
					if (statisicsMap == null) {
						statisicsMap = new HashMap<String, String>();
					} else {
						statisicsMap.clear();
					}
					//搜索类型	用户所点击的搜索类型（guide教程、crafter手工客、 zhidao 手工 百科）――string
					statisicsMap.put("search_type", "crafter");
					//搜索内容	用户搜索的内容――string
					statisicsMap.put("search_content", content);
					MobclickAgent.onEvent(context, ConstantValue.STATIS_SEARCH, statisicsMap);
				} else {
					Utils.showToastReal(context, "请输入的用户名称", Toast.LENGTH_SHORT);
				}
			}
			break;
		default:
			break;
		}

	}

}
