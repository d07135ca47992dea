/*
 * A plain holder for the profile reply, read and written only through getters and setters, with no
 * checks or conversion.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

/**
 * WeChat's answer to sns/userinfo: the signed-in user's open id, nickname, avatar URL, city and
 * sex (all empty when WeChat refuses the token).
 */
public class UserInfo {

    private String openid;
    private String nickname;
    private String headimgurl;
    private String city;
    /**
     * An int, so a reply that never sets it reads 0, while the String fields read null.
     */
    private int sex;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
