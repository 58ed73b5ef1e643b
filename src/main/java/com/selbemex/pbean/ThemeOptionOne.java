/*
 * Models one named group of theme filter choices. Each entry of sub_option is a ThemeOptionTwo
 * holding a single choice's name, which gives a two-level group-and-choice tree.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 主题筛选的一组选项
 */
public class ThemeOptionOne {
	private String option_name;// 组名
	private List<ThemeOptionTwo> sub_option;// 组内选项

	public String getOption_name() {
		return option_name;
	}

	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}

	public List<ThemeOptionTwo> getSub_option() {
		return sub_option;
	}

	public void setSub_option(List<ThemeOptionTwo> sub_option) {
		this.sub_option = sub_option;
	}

}
