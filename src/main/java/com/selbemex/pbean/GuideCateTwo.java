/*
 * Second-level browse category; its cate_id is the only id in the GuideCateOne and GuideCateTwo
 * pair.
 */
package com.selbemex.pbean;

/**
 * 教程分类的第二级
 */
public class GuideCateTwo {
	private String cate_id;// 分类id
	private String cate_name;// 分类名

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

}
