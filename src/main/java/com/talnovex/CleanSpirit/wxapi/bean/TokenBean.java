/*
 * A plain holder for the two strings of the token reply, read and written only through its getters
 * and setters. Both stay null until they are set.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

/**
 * WeChat's answer to sns/oauth2/access_token: the access token for the signed-in user and its
 * open id (both null when WeChat refuses the code).
 */
public class TokenBean {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
