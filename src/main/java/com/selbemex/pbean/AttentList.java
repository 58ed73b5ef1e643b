/*
 * Paged user-list response. count and list differ in scope: count is the total across all pages,
 * while list holds only the OtherP users of the requested page.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 关注 / 粉丝 / 用户搜索列表的应答
 */
public class AttentList {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	/**
	 * Stays 0 when the key is absent.
	 */
	private int count;// 总条数
	private List<OtherP> list;// 本页用户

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

	public List<OtherP> getList() {
		return list;
	}

	public void setList(List<OtherP> list) {
		this.list = list;
	}

}
