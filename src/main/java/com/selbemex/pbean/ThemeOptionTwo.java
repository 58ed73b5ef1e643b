/*
 * Holds the name of a single theme filter choice, the leaf under ThemeOptionOne.
 */
package com.selbemex.pbean;

/**
 * 主题筛选的一个选项
 */
public class ThemeOptionTwo {
	private String option_name;// 选项名

	public String getOption_name() {
		return option_name;
	}

	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}

}
