/*
 * Response for the tutorial category page. It combines the tutorial's current choices with two
 * independent category trees of the same CGuideCateThree shape, and fastjson leaves any missing
 * part null.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 发布教程分类页的应答（m=Mob_handmade&a=course_cate）
 */
public class CGuideCateInfo {
	private EGuideCateInfo course_info;// 教程当前的分类信息
	private List<CGuideCateThree> cate_list;// 品类分类树
	private List<CGuideCateThree> ocate_list;// 材质分类树

	public EGuideCateInfo getCourse_info() {
		return course_info;
	}

	public void setCourse_info(EGuideCateInfo course_info) {
		this.course_info = course_info;
	}

	public List<CGuideCateThree> getCate_list() {
		return cate_list;
	}

	public void setCate_list(List<CGuideCateThree> cate_list) {
		this.cate_list = cate_list;
	}

	public List<CGuideCateThree> getOcate_list() {
		return ocate_list;
	}

	public void setOcate_list(List<CGuideCateThree> ocate_list) {
		this.ocate_list = ocate_list;
	}

}
