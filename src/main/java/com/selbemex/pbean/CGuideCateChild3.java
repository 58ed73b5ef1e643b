/*
 * Also the element type of EGuideCateInfo.gcate_1 and gcate_2, so tree leaves and saved choices
 * share one shape.
 */
package com.selbemex.pbean;

/**
 * 发布教程分类树的第三级，也是教程已选分类的一项
 */
public class CGuideCateChild3 {
	private String cate_id;// 分类id，"0" 表示未选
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
