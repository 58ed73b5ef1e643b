/*
 * One entry in the notification list and an element of Notifications.list, filled by fastjson.
 * Besides its text and time, it carries links to a related user and a related tutorial, plus a
 * visible flag.
 */
package com.selbemex.pbean;

/**
 * 通知列表的一条通知
 */
public class Notification {
	private String _id;// 对话id
	private String uid;// 相关用户id，"0" 表示系统
	private String uname;// 相关用户名
	private String face_pic;// 头像地址
	/**
	 * The markup stays inside the string; nothing in this bean strips or renders it.
	 */
	private String message;// 通知内容，可含 <color> 标记
	private String time;// 时间
	private String type;// 通知类型
	/**
	 * A primitive boolean, so it reads false when the key is missing.
	 */
	private boolean visible;// 是否可点开
	private String zhutiid;// 相关教程id

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getZhutiid() {
		return zhutiid;
	}

	public void setZhutiid(String zhutiid) {
		this.zhutiid = zhutiid;
	}

}
