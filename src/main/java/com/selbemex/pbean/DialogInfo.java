/*
 * Response for one private-message conversation. list holds the MyDialog messages and is null when
 * its key is absent.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 私信对话的应答（m=Mob_User&a=dialogue）
 */
public class DialogInfo {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private List<MyDialog> list;// 私信列表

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

	public List<MyDialog> getList() {
		return list;
	}

	public void setList(List<MyDialog> list) {
		this.list = list;
	}

}
