/*
 * Holds the decoded reply of a guide search. status and msg report success or the error text,
 * count is the total number of hits, and list carries only the guides of the current page.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 教程搜索的应答（m=Mob_course&a=search）
 */
public class SearchGuidesInfo {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private int count;// 总条数
	private List<GuideListGuide> list;// 本页教程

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

	public List<GuideListGuide> getList() {
		return list;
	}

	public void setList(List<GuideListGuide> list) {
		this.list = list;
	}

}
