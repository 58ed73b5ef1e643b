/*
 * One tutorial in a list reply, parsed as an array element. The reply appends a final element that
 * holds only count, so a reader must treat that last element as the total rather than as a
 * tutorial. The counters other than count are strings.
 */
package com.selbemex.pbean;

/**
 * 教程列表的一项；course_list 应答的最后一项只带 count
 */
public class GuideListGuide {
	private String hand_id;// 教程id
	private String host_pic;// 封面地址
	private String subject;// 标题
	private String user_name;// 作者
	private String view;// 人气
	private String collect;// 收藏数
	private String comment;// 评论数
	/**
	 * A primitive int, so on ordinary entries the key is absent and it reads 0. On the trailing
	 * element, the string fields are all null.
	 */
	private int count;// 总条数（只在最后一项）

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

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
