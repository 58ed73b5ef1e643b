/*
 * One user in a user-list reply, shared by AttentList and PlatFriendList. relation is a free
 * string, and the other fields are stored as received.
 */
package com.selbemex.pbean;

/**
 * 用户列表中的一个用户（AttentList.list 的元素）
 */
public class OtherP {
	private String uid;// 用户id
	private String uname;// 用户名
	private String face_pic;// 头像地址
	private String relation;// "follow" 表示已关注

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

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

}
