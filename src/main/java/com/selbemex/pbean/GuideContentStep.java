/*
 * One step of a tutorial, made of a picture address and its text. It is an element of
 * GuideContent.step and, as a BaseBean, is carried along with it.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/**
 * 教程的一个步骤
 */
public class GuideContentStep extends BaseBean {
	private String pic;// 步骤图片地址
	private String content;// 步骤说明

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
