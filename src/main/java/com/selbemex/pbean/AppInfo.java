/*
 * One recommended app, parsed by fastjson from an element of AppsInfo.list. Every value, the
 * version included, stays a string exactly as the server sent it.
 */
package com.selbemex.pbean;

/**
 * 推荐应用列表中的一个应用
 */
public class AppInfo {
	private String app_ico;// 图标地址
	private String app_name;// 应用名
	private String app_describe;// 简介
	/**
	 * Stored exactly as sent; nothing in this bean checks or rewrites the link.
	 */
	private String app_link;// 下载链接
	private String app_versions;// 版本

	public String getApp_ico() {
		return app_ico;
	}

	public void setApp_ico(String app_ico) {
		this.app_ico = app_ico;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_describe() {
		return app_describe;
	}

	public void setApp_describe(String app_describe) {
		this.app_describe = app_describe;
	}

	public String getApp_link() {
		return app_link;
	}

	public void setApp_link(String app_link) {
		this.app_link = app_link;
	}

	public String getApp_versions() {
		return app_versions;
	}

	public void setApp_versions(String app_versions) {
		this.app_versions = app_versions;
	}

}
