/*
 * Root node of a publishing category tree. cate_list and ocate_list in CGuideCateInfo are lists of
 * these, and each one branches through CGuideCateChild2 into CGuideCateChild3 leaves.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 发布教程分类树的第一级
 */
public class CGuideCateThree {
	private String cate_id;// 分类id
	private String cate_name;// 分类名
	private List<CGuideCateChild2> child;// 第二级分类

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public List<CGuideCateChild2> getChild() {
		return child;
	}

	public void setChild(List<CGuideCateChild2> child) {
		this.child = child;
	}

}
