/*
 * Holds one activity-feed entry as a BaseBean: the acting user's id, name and avatar, a timeline
 * value, event texts, a type, a count, and three lists of related follow, work and tutorial items.
 * Every field has a plain getter and setter.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/**
 * 活动界面的bean类的子类
 * 
 * 
 */

public class ActivityChild extends BaseBean {
	private String user_id;// 玩家id
	private String user_name;// 玩家名
	private String head_pic;// 玩家头像
	private String timeline;// 活动时间线
	private String msgtoid;// 活动id
	private String event;// 简单事件
	private String _event;// 事件
	private String type;// category 类型 
	/**
	 * Kept as a String like the other scalars; nothing here parses or checks it as a number.
	 */
	private String count;

	private List<ActivityFollow> follow;// 关注
	private List<ActivityGuide> opus;// 作品
	private List<ActivityGuide> course;// 教程

	/**
	 * Leaves every field null until setters run.
	 */
	public ActivityChild() {

	}

	/**
	 * Arguments follow field declaration order and are stored with no checks. Since most are
	 * Strings, swapping two adjacent ones still compiles.
	 */
	public ActivityChild(String user_id, String user_name, String head_pic,
			String timeline, String msgtoid, String event, String _event,
			String type, String count, List<ActivityFollow> follow,
			List<ActivityGuide> opus, List<ActivityGuide> course) {
		super();
		this.user_id = user_id;
		this.user_name = user_name;
		this.head_pic = head_pic;
		this.timeline = timeline;
		this.msgtoid = msgtoid;
		this.event = event;
		this._event = _event;
		this.type = type;
		this.count = count;
		this.follow = follow;
		this.opus = opus;
		this.course = course;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public String getMsgtoid() {
		return msgtoid;
	}

	public void setMsgtoid(String msgtoid) {
		this.msgtoid = msgtoid;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * Accessor names keep the leading underscore of _event, giving get_event and set_event beside
	 * getEvent.
	 */
	public String get_event() {
		return _event;
	}

	public void set_event(String _event) {
		this._event = _event;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Returns the stored list reference itself, so changes a caller makes to it show up in this
	 * bean.
	 */
	public List<ActivityFollow> getFollow() {
		return follow;
	}

	public void setFollow(List<ActivityFollow> follow) {
		this.follow = follow;
	}

	public List<ActivityGuide> getOpus() {
		return opus;
	}

	public void setOpus(List<ActivityGuide> opus) {
		this.opus = opus;
	}

	public List<ActivityGuide> getCourse() {
		return course;
	}

	public void setCourse(List<ActivityGuide> course) {
		this.course = course;
	}

}
