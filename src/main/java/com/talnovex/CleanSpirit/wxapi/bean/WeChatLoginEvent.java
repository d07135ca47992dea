/*
 * EventBus message carrying whether a WeChat login succeeded.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

public class WeChatLoginEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public WeChatLoginEvent(boolean success) {
        this.success = success;
    }
}
