/*
 * One highlighted user on the featured page. Here the id key is plain id rather than user_id, and
 * host_pic holds the avatar.
 */
package com.selbemex.pbean;

/**
 * 推荐页的一位达人
 */
public class FeaturedCrafter {
	private String id;// 用户id
	private String user_name;// 用户名
	private String host_pic;// 头像地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHost_pic() {
		return host_pic;
	}

	public void setHost_pic(String host_pic) {
		this.host_pic = host_pic;
	}

}
