/*
 * Current classification of a tutorial, returned inside CGuideCateInfo. It holds the chosen
 * categories as two lists of CGuideCateChild3, with difficulty and time kept as raw strings.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 教程已选的分类、难度和耗时（CGuideCateInfo.course_info）
 */
public class EGuideCateInfo {
	private List<CGuideCateChild3> gcate_1;// 已选品类
	private List<CGuideCateChild3> gcate_2;// 已选材质
	/**
	 * Kept as a string so that an empty value can be held; converting it to a number needs an
	 * empty check first.
	 */
	private String difficulty;// 难度，整数字符串或空
	private String made_time;// 耗时

	public List<CGuideCateChild3> getGcate_1() {
		return gcate_1;
	}

	public void setGcate_1(List<CGuideCateChild3> gcate_1) {
		this.gcate_1 = gcate_1;
	}

	public List<CGuideCateChild3> getGcate_2() {
		return gcate_2;
	}

	public void setGcate_2(List<CGuideCateChild3> gcate_2) {
		this.gcate_2 = gcate_2;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getMade_time() {
		return made_time;
	}

	public void setMade_time(String made_time) {
		this.made_time = made_time;
	}

}
