/*
 * Adds an untyped data slot to the code and msg of BaseRet2, so one class can carry replies whose
 * payload type differs per endpoint.
 */
package com.talnovex.clean.repository.remote.bean;

/**
 * Plain server reply {code, msg, data}: code 0 means success and msg carries the error text
 * otherwise; data is whatever single value the endpoint returns (a flag, a number or a string),
 * so callers test it with instanceof. Getters and setters let fastjson and Gson fill it.
 */
public class BaseRet extends BaseRet2 {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
