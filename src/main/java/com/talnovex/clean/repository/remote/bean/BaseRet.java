package com.talnovex.clean.repository.remote.bean;

/**
 * Plain server reply {code, msg, data}: code 0 means success and msg carries the error text
 * otherwise; data is whatever single value the endpoint returns (a flag, a number or a string),
 * so callers test it with instanceof. Getters and setters let fastjson and Gson fill it.
 */
public class BaseRet {

    private int code;
    private String msg;
    private Object data;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
