/*
 * Plain data holder that fastjson fills by matching the snake_case JSON keys to these setter
 * names. If a field is renamed, the matching key is no longer found and the field silently stays
 * null.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/**
 * 动态里"关注"一项中的被关注用户（ActivityChild.follow 的元素）
 */
public class ActivityFollow extends BaseBean {
	private String user_id;// 用户id
	private String user_name;// 用户名
	private String head_pic;// 头像地址
	private String course_count;// 教程数，直接显示

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getCourse_count() {
		return course_count;
	}

	public void setCourse_count(String course_count) {
		this.course_count = course_count;
	}

}
