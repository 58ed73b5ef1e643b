/*
 * Holds the decoded reply of a login or registration request. status tells whether the request
 * succeeded and msg carries the server's prompt text, while uid, username and face_pic describe
 * the signed-in account. new_count is a string, not a number, so a caller must parse it before
 * doing arithmetic with it.
 */
package com.selbemex.pbean;

/**
 * 登录 / 注册的应答
 */
public class User {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private String uid;// 用户id
	private String username;// 用户名
	private String face_pic;// 头像地址
	private String new_count;// 未读消息数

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getNew_count() {
		return new_count;
	}

	public void setNew_count(String new_count) {
		this.new_count = new_count;
	}

}
