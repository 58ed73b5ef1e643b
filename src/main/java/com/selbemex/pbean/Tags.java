/*
 * Groups a guide's tag names into four independent string lists: style, festival, scene and crowd.
 * Getters return the stored list itself, so a caller that changes a returned list changes this
 * object too. Any list is null until it is set.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 四组教程标签
 */
public class Tags {
	private List<String> style;// 风格
	private List<String> festival;// 节日
	private List<String> scene;// 场景
	private List<String> crowd;// 人群

	public List<String> getStyle() {
		return style;
	}

	public void setStyle(List<String> style) {
		this.style = style;
	}

	public List<String> getFestival() {
		return festival;
	}

	public void setFestival(List<String> festival) {
		this.festival = festival;
	}

	public List<String> getScene() {
		return scene;
	}

	public void setScene(List<String> scene) {
		this.scene = scene;
	}

	public List<String> getCrowd() {
		return crowd;
	}

	public void setCrowd(List<String> crowd) {
		this.crowd = crowd;
	}

}
