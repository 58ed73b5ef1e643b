/*
 * Friend-list response that reuses OtherP elements like AttentList does, but carries no total
 * count field.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 平台好友列表的应答（m=Mob_member&a=adf）：按登录方式列出的好友，自有账号为推荐的达人
 */
public class PlatFriendList {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private List<OtherP> list;// 好友（uid、uname、face_pic、relation）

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

	public List<OtherP> getList() {
		return list;
	}

	public void setList(List<OtherP> list) {
		this.list = list;
	}

}
