/*
 * Carries one reply nested under a comment: who replied (id, display name, avatar), the reply text
 * and its time. Every value is kept as the string received, so add_time is stored as text and is
 * not parsed here.
 */
package com.selbemex.pbean;

/**
 * 一条评论下的回复（Comment.son 的元素）
 */
public class SonComment {
	private String user_id;// 回复者id
	private String user_name;// 回复者名
	private String face_pic;// 回复者头像
	private String comment;// 回复内容
	private String add_time;// 回复时间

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

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
