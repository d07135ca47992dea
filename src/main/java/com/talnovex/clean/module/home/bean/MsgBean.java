/*
 * Mutable bean with a no-argument constructor and setters, so a JSON parser can fill in code, msg
 * and the list of notice strings.
 */
package com.talnovex.clean.module.home.bean;

import java.util.List;

/** user/notifyMsg reply: the notices shown on the home header. */
public class MsgBean {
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
