/*
 * Wrapper that fastjson builds in AppListEngineImpl.getAppsInfo from the whole response body. list
 * is null when its key is absent.
 */
package com.selbemex.pbean;

import java.util.List;

/**
 * 推荐应用列表的应答（m=Mob_member&a=otherApp）
 */
public class AppsInfo {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private List<AppInfo> list;// 应用列表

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

	public List<AppInfo> getList() {
		return list;
	}

	public void setList(List<AppInfo> list) {
		this.list = list;
	}

}
