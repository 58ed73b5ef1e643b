/*
 * Top-level response for a paged activity feed, mapped by fastjson. status tells whether the
 * request worked, and list carries only the current page.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 动态列表的应答（m=Mob_User&a=dynamic / friends）
 */
public class ActivityInfo {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	/**
	 * An int that defaults to 0 when the key is missing, so a caller comparing a page number
	 * against it sees no further pages.
	 */
	private int totalPages;// 总页数
	private List<ActivityChild> list;// 本页动态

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

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public List<ActivityChild> getList() {
		return list;
	}

	public void setList(List<ActivityChild> list) {
		this.list = list;
	}

}
