/*
 * Name and quantity pair used for both GuideContent.tools and GuideContent.material. num is a
 * string and is never parsed here.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/**
 * 教程的一种工具或材料
 */
public class GuideContentTools extends BaseBean {
	private String name;// 名称
	private String num;// 数量

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
