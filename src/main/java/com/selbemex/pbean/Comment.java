/*
 * One top-level comment on a tutorial, filled by fastjson. Replies are nested as SonComment
 * objects in son rather than listed as separate Comment entries. All fields are strings, add_time
 * included, so no time parsing happens at this layer.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 教程的一条评论（Comments.comment_list 的元素）
 */
public class Comment {
	private String _id;// 评论id
	private String user_id;// 评论者id
	private String user_name;// 评论者名
	private String face_pic;// 评论者头像
	private String comment;// 评论内容
	private String add_time;// 评论时间
	/**
	 * null rather than empty when the response carries no key for replies.
	 */
	private List<SonComment> son;// 回复

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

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

	public List<SonComment> getSon() {
		return son;
	}

	public void setSon(List<SonComment> son) {
		this.son = son;
	}

}
