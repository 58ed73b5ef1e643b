/*
 * Hot-tutorial entry on the featured page and an element of FeatruedInfo.hot_guides. hand_id
 * identifies the tutorial, and the other three strings are stored as received.
 */
package com.selbemex.pbean;

/**
 * 推荐页热门教程的一项
 */
public class FeaturedGuideImage {
	private String hand_id;// 教程id
	private String host_pic;// 封面地址
	private String subject;// 标题
	private String user_name;// 作者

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

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

}
