/*
 * Tag page response in which one Tags type serves twice: tag lists what may be chosen, and
 * course_info lists what the tutorial already has.
 */
package com.selbemex.pbean;

/**
 * 教程标签页的应答（m=Mob_handmade&a=course_label）
 */
public class GuideTag {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private Tags tag;// 可选标签
	private Tags course_info;// 教程已选标签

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

	public Tags getTag() {
		return tag;
	}

	public void setTag(Tags tag) {
		this.tag = tag;
	}

	public Tags getCourse_info() {
		return course_info;
	}

	public void setCourse_info(Tags course_info) {
		this.course_info = course_info;
	}

}
