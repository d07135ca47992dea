/*
 * Holds the reply code, its message and the backed-up paths. data stays null when never set.
 */
package com.talnovex.clean.module.splash.bean;

import java.util.List;

/** cloud/uploadList reply: local paths of files already backed up. */
public class InitBackupRet {
	private int code;
	private String msg;
	private List<String> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
