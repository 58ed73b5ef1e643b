/*
 * Turns a message marked up with <_link>id|name</_link> and <font>…</font> tags into a
 * SpannableString. getResult parses each link body into an id and a name, strips the tags and each
 * "id|" prefix to get the visible text, then finds each name and font string in it to attach
 * spans. Names become pink MyURLSpan links whose click opens ActivityOtherHome with the id as the
 * "userId" extra; font strings become 18dip bold italic.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.selbemex.view.ActivityOtherHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TextViewHelperActi {
	private static String TAG = "TextViewHelperActi";
	private static Intent intent;

	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";

	public static SpannableString getResult(final Activity activity, String message) {
		// Null when no link pair exists; the else branch then wraps the message unchanged, font
		// tags included.
		String[] linkStrs = StringUtils.substringsBetween(message, "<_link>", "</_link>");

		LogUtil.i(TAG, message);

		SpannableString spanStr = null;

		if (linkStrs != null) {
			List<HashMap<String, String>> linkStrsInfo = new ArrayList<HashMap<String, String>>();
			for (int lsi = 0; lsi < linkStrs.length; lsi++) {
				String linkStr = linkStrs[lsi];
				HashMap<String, String> linkStrInfo = new HashMap<String, String>();
				// 链接内容格式为 "用户ID|用户名"
				String[] linkStrInfoArr = StringUtils.split(linkStr, "|");

				// split drops empty tokens, so a body lacking text on either side of "|" has no
				// index 1 and throws ArrayIndexOutOfBoundsException.
				linkStrInfo.put(USER_ID, linkStrInfoArr[0]);
				linkStrInfo.put(USER_NAME, linkStrInfoArr[1]);

				linkStrsInfo.add(linkStrInfo);
			}
			/**
			 * colorStrs为<font>包裹的字符串，显示为放大的粗斜体
			 */
			String[] colorStrs = StringUtils.substringsBetween(message, "<font>", "</font>");

			message = StringUtils.remove(message, "<_link>");
			message = StringUtils.remove(message, "</_link>");

			message = StringUtils.remove(message, "<font>");
			message = StringUtils.remove(message, "</font>");

			String realMsg = message;
			if (linkStrsInfo != null && linkStrsInfo.size() > 0) {
				for (HashMap<String, String> map : linkStrsInfo) {
					// Strips every "id|" in the text, not only in links. Example:
					// "<_link>42|Tom</_link> liked <font>your post</font>" becomes "Tom liked your
					// post".
					realMsg = StringUtils.remove(realMsg, map.get(USER_ID) + "|");
				}
			}
			spanStr = new SpannableString(realMsg);

			for (int i = 0; i < linkStrsInfo.size(); i++) {
				HashMap<String, String> linkStrInfo = linkStrsInfo.get(i);
				String linkStrName = linkStrInfo.get(USER_NAME);
				final String linkStrId = linkStrInfo.get(USER_ID);

				// First match only: a repeated name puts every span on its first appearance, and a
				// missing name gives -1, which setSpan throws on.
				int theStrIndex = realMsg.indexOf(linkStrName);
				spanStr.setSpan(new ForegroundColorSpan(0xFFFF6699), theStrIndex, linkStrName.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				MyURLSpan myURLSpan = new MyURLSpan();
				myURLSpan.setOnClickListener(new MyURLSpan.OnClickListener() {
					@Override
					public void onClick() {
						if (linkStrId != null) {
							// intent is a static field shared by all links and overwritten on each
							// click.
							intent = new Intent(activity, ActivityOtherHome.class);
							intent.putExtra(USER_ID, linkStrId);
							activity.startActivity(intent);
						}
					}
				});
				spanStr.setSpan(myURLSpan, theStrIndex, linkStrName.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					// lastIndexOf takes the last match; in the example "your post" spans 10 to 19.
					int theStrIndex = realMsg.lastIndexOf(clolrStr);
					spanStr.setSpan(new AbsoluteSizeSpan(18, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else {
			spanStr = new SpannableString(message);
		}
		return spanStr;
	}

	private static class MyURLSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			if (onClickListener != null) {
				onClickListener.onClick();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Same pink as the ForegroundColorSpan, with the default ClickableSpan underline
			// turned off.
			ds.setColor(Color.argb(255, 255, 102, 153));
			ds.setUnderlineText(false);
		}

		private interface OnClickListener {
			public void onClick();
		}

		private OnClickListener onClickListener;

		public void setOnClickListener(OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}
}
