/*
 * Featured-page response with three independent lists: carousel items, hot tutorials and
 * highlighted users. Each list is null when its key is missing from the reply.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 推荐页的应答（m=Mob_data&a=Christmas）
 */
public class FeatruedInfo {
	private List<FeaturedFocusImage> focus_img;// 轮播图
	private List<FeaturedGuideImage> hot_guides;// 热门教程
	private List<FeaturedCrafter> crafters;// 达人

	public List<FeaturedFocusImage> getFocus_img() {
		return focus_img;
	}

	public void setFocus_img(List<FeaturedFocusImage> focus_img) {
		this.focus_img = focus_img;
	}

	public List<FeaturedGuideImage> getHot_guides() {
		return hot_guides;
	}

	public void setHot_guides(List<FeaturedGuideImage> hot_guides) {
		this.hot_guides = hot_guides;
	}

	public List<FeaturedCrafter> getCrafters() {
		return crafters;
	}

	public void setCrafters(List<FeaturedCrafter> crafters) {
		this.crafters = crafters;
	}

}
