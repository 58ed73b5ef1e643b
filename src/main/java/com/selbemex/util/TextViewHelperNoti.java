/*
 * Turns a notification's message into a SpannableString in which text between <color> and </color>
 * is highlighted and the tags themselves are removed. getResult collects the tagged strings first,
 * strips the tags, then, depending on the notification type, finds each string in the stripped
 * text and gives it a magenta color and a 13dip size. Each recognized type (note, laud, collect,
 * follow, comment, competition, delete, syspm, reply) applies the same two spans; any other type
 * gets the stripped text with no spans.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.selbemex.pbean.Notification;

import org.apache.commons.lang3.StringUtils;

public class TextViewHelperNoti {

	private static Intent intent;

	public static SpannableString getResult(final Activity activity, final Notification notification) {
		String msg = notification.getMessage();

		/**
		 * clorStr字符色为粉红色
		 */
		String[] colorStrs = StringUtils.substringsBetween(msg, "<color>", "</color>");

		// Removing the tags before building the SpannableString keeps span offsets aligned with
		// the visible text. Example: "<color>Ann</color> followed you" becomes "Ann followed you".
		String realMsg = StringUtils.remove(StringUtils.remove(msg, "<color>"), "</color>");

		SpannableString spanStr = new SpannableString(realMsg);

		// The type is passed to equals on the literal, so a null type matches no branch and the
		// unstyled text is returned.
		if ("note".equals(notification.getType())) {
			// colorStrs is null when the message has no complete <color> pair; the loop is then
			// skipped and only tag stripping applies.
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					// indexOf returns the first match in the whole stripped text, not the position
					// of the tag pair: for "Ann and <color>Ann</color>" the span covers 0 to 3,
					// the untagged "Ann", and two tagged copies of one string both land there.
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// With dip set to true the size is 13 density-independent pixels, whatever the
					// TextView's own text size.
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("laud".equals(notification.getType()) || "collect".equals(notification.getType())) {// 赞或收藏
			// Same styling as note: magenta and 13dip on the first match of each tagged string.
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("follow".equals(notification.getType())) {// 关注
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("comment".equals(notification.getType())) {// 评论
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("competition".equals(notification.getType())) {// 活动
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("delete".equals(notification.getType())) {// 删除
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("syspm".equals(notification.getType())) {// 系统通知
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if ("reply".equals(notification.getType())) {// 回复
			if (colorStrs != null) {
				for (int i = 0; i < colorStrs.length; i++) {
					String clolrStr = colorStrs[i];
					int theStrIndex = realMsg.indexOf(clolrStr);
					spanStr.setSpan(new ForegroundColorSpan(0xFFFF00FF), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new AbsoluteSizeSpan(13, true), theStrIndex, clolrStr.length() + theStrIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		// Also returned for unrecognized types, with the tags already stripped.
		return spanStr;
	}
}
