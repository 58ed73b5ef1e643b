/*
 * Shared reply shape for calls that only report success, plus optional extra fields. Any field
 * missing from a given reply stays null, so a caller reads only the field that belongs to its own
 * call.
 */
package com.selbemex.pbean;

/**
 * 通用应答：状态和提示，以及部分接口带回的 id 或图片地址
 */
public class CommonResp {
	private boolean status;// 是否成功
	private String msg;// 提示信息
	private String _id;// 对话id（私信发送）
	private String hand_id;// 教程id（新建教程）
	private String filepath;// 上传图片的地址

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

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getHand_id() {
		return hand_id;
	}

	public void setHand_id(String hand_id) {
		this.hand_id = hand_id;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

}
