/*
 * Top level of the browse category list, holding name, description and picture strings plus its
 * GuideCateTwo children. It carries no cate_id, so only the second level has ids.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 教程分类的第一级
 */
public class GuideCateOne {
	private String cate_name;// 分类名
	private String cate_desc;// 分类描述
	private String cate_pic;// 分类图片
	private List<GuideCateTwo> sub_category;// 子分类

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getCate_desc() {
		return cate_desc;
	}

	public void setCate_desc(String cate_desc) {
		this.cate_desc = cate_desc;
	}

	public String getCate_pic() {
		return cate_pic;
	}

	public void setCate_pic(String cate_pic) {
		this.cate_pic = cate_pic;
	}

	public List<GuideCateTwo> getSub_category() {
		return sub_category;
	}

	public void setSub_category(List<GuideCateTwo> sub_category) {
		this.sub_category = sub_category;
	}

}
