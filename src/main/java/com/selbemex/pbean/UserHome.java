/*
 * Holds the decoded reply for a user's home page. It has profile fields (uid, uname, face_pic,
 * des), counters for guides, collections, drafts, follows, fans and messages, and the viewer's
 * relation to this user. The counters are kept as strings so they can go straight into text views.
 * Code that adds to or subtracts from a counter must parse it first, and Integer.parseInt throws
 * NumberFormatException on a non-numeric value. status and msg follow the same success-and-prompt
 * convention as the other replies.
 */
package com.selbemex.pbean;

/**
 * 用户主页的应答（m=Mob_User）；各计数都是字符串，直接显示
 */
public class UserHome {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private String uid;// 用户id
	private String uname;// 用户名
	private String face_pic;// 头像地址
	private String des;// 简介
	private String course;// 教程数
	private String collect;// 收藏数
	private String draft;// 草稿数
	private String follow;// 关注数
	private String fans;// 粉丝数
	private String msg_count;// 消息数
	private String relation;// "follow" 表示已关注
	private String _id;// 与该用户的对话id

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(String msg_count) {
		this.msg_count = msg_count;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * The accessor names keep the field's leading underscore, so the bean property is named _id.
	 */
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

}
