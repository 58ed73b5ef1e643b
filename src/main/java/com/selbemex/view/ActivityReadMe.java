/*
 * Shows a fixed introductory text about the app in one TextView and closes on the back button. It
 * reports page start and end to Umeng analytics from onResume and onPause. The findViewById
 * lookups only work once crafter_brief has been set as the content view in mySetContentView.
 */
package com.selbemex.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityReadMe extends BaseActivity {

	private TextView tv_brief1, tv_brief2;
	private ImageButton ib_back;
	/**
	 * The embedded \n splits the copy into two paragraphs inside the single TextView.
	 */
	private String brief1 = "\"手工客\"是一款专注趣味手工教程制作分享的App，其内容与线上\"手工客（craftsite.example)\"网站保持同步。\"手工客\"聚集了国内众多的手工艺人和手工爱好者，是一个学习手工和分享手工作品的互动社区。\"手工客\"为您提供源源不断优秀的海内外手工教程和手工资讯，你可以轻松地浏览和查看，并且分享给你的好友。在这里，手工人不再是一个孤单的群体，你可以和其他手工人交流手工心得，分享手工生活。你也可以获取最新最有趣的手工资讯，享受手工带来的美好生活。\n"
			+ "我们笃信，平凡的生活总是需要一点调味剂，而手工就是这幸福的\"调味剂\"。我们希望\"手工客\"能被更多的人发现和使用，让我们的生活不再只有平凡，还能得到一份属于自己的小幸福和小快乐。";

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_brief);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {
		ib_back = (ImageButton) findViewById(R.id.ib_brief_back);
	}

	@Override
	protected void initView() {
		tv_brief1 = (TextView) findViewById(R.id.tv_brief_content);
		tv_brief1.setText(brief1);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_brief_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 将部分全角符号替换为半角符号，并去掉『』
	 * 
	 * @param str
	 * @return 过滤后的字符串
	 */
	public String stringFilter(String str) {
		// replaceAll takes regexes, but these full-width symbols have no regex meaning and match
		// literally. For example, 【新品】！『手工』： becomes [新品]!『手工』: here, and then [新品]!手工: once the
		// 『』 pattern below removes the corner brackets.
		String s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");

		String regEx = "[『』]";
		
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
	}
	
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityReadMe");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityReadMe");
		super.onPause();
	}
	
	
}
