/*
 * Complete tutorial record, returned both for editing and for reading. It holds the text, author,
 * steps, tools, materials, counters and the current user's own flags. As a BaseBean it can be
 * placed in an Intent, and its step, tool and material lists travel with it. Counters and flags
 * are all strings rather than numbers or booleans.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/**
 * 一篇教程的全部内容（m=Mob_handmade&a=edit、阅读页 m=Mob_course 的应答），可放入 Intent
 */
public class GuideContent extends BaseBean {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private String hand_id;// 教程id
	private String subject;// 标题
	private String summary;// 简介
	private String host_pic;// 封面地址
	private String face_pic;// 作者头像
	private String user_name;// 作者
	/**
	 * Ordered list of GuideContentStep entries; null when the key is absent.
	 */
	private List<GuideContentStep> step;// 步骤
	private List<GuideContentTools> tools;// 工具
	/**
	 * Materials reuse GuideContentTools, so tools and materials share the same name and num shape.
	 */
	private List<GuideContentTools> material;// 材料
	private String user_id;// 作者id
	/**
	 * view, laud, collect and comment are counts kept as strings, so any arithmetic on them needs
	 * parsing first.
	 */
	private String view;// 人气
	private String laud;// 赞数
	private String collect;// 收藏数
	private String comment;// 评论数
	/**
	 * Kept as strings rather than booleans, so a null from a missing key stays distinct from "0".
	 */
	private String is_laud;// 当前用户是否赞过，"1"/"0"
	private String is_collect;// 当前用户是否收藏过，"1"/"0"
	/**
	 * A plain string, so relation values other than the one noted pass through unchanged.
	 */
	private String relation;// 当前用户与作者的关系，已关注为"follow"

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

	public String getHand_id() {
		return hand_id;
	}

	public void setHand_id(String hand_id) {
		this.hand_id = hand_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getHost_pic() {
		return host_pic;
	}

	public void setHost_pic(String host_pic) {
		this.host_pic = host_pic;
	}

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public List<GuideContentStep> getStep() {
		return step;
	}

	public void setStep(List<GuideContentStep> step) {
		this.step = step;
	}

	public List<GuideContentTools> getTools() {
		return tools;
	}

	public void setTools(List<GuideContentTools> tools) {
		this.tools = tools;
	}

	public List<GuideContentTools> getMaterial() {
		return material;
	}

	public void setMaterial(List<GuideContentTools> material) {
		this.material = material;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getLaud() {
		return laud;
	}

	public void setLaud(String laud) {
		this.laud = laud;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getIs_laud() {
		return is_laud;
	}

	public void setIs_laud(String is_laud) {
		this.is_laud = is_laud;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

}
