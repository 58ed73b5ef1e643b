/*
 * Paged comment response wrapping Comment elements. count gives the total over all pages, while
 * comment_list is only the slice that was requested.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 评论列表的应答（m=Mob_course&a=comment_list）
 */
public class Comments {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	/**
	 * Reads 0 when the key is absent.
	 */
	private int count;// 总条数
	private List<Comment> comment_list;// 本页评论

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

	public List<Comment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<Comment> comment_list) {
		this.comment_list = comment_list;
	}

}
