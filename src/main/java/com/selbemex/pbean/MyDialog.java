/*
 * One message in a private conversation and an element of DialogInfo.list. Every field, the time
 * included, is kept as the raw string.
 */
package com.selbemex.pbean;

/**
 * 私信对话中的一条消息
 */
public class MyDialog {
	/**
	 * A string, so any value other than "1", null included, simply does not match "1".
	 */
	private String is_master;// "1" 表示自己发出的
	private String uid;// 对方用户id
	private String face_pic;// 头像地址
	private String time;// 时间
	private String message;// 内容

	public String getIs_master() {
		return is_master;
	}

	public void setIs_master(String is_master) {
		this.is_master = is_master;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
