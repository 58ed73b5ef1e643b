/*
 * Paged notification response. count covers all pages, while list holds only the Notification
 * entries of the requested page and is null when absent.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 通知列表的应答（m=Mob_User&a=notice）
 */
public class Notifications {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private int count;// 总条数
	private List<Notification> list;// 本页通知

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Notification> getList() {
		return list;
	}

	public void setList(List<Notification> list) {
		this.list = list;
	}

}
