/*
 * Data holder for a tutorial or work listed inside an activity-feed item. fastjson fills it
 * through the setters whose names match the JSON keys.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/**
 * 动态里的教程或作品（ActivityChild.course / opus 的元素）
 */
public class ActivityGuide extends BaseBean {
	private String hand_id;// 教程id
	private String host_pic;// 封面地址
	private String subject;// 标题
	/**
	 * A primitive boolean, so it reads false when the key is absent from the response.
	 */
	private boolean visible;// 是否可见

	public String getHand_id() {
		return hand_id;
	}

	public void setHand_id(String hand_id) {
		this.hand_id = hand_id;
	}

	public String getHost_pic() {
		return host_pic;
	}

	public void setHost_pic(String host_pic) {
		this.host_pic = host_pic;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
