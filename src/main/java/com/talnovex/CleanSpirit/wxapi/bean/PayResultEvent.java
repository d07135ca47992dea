/*
 * Event carrying a WeChat Pay outcome and the paySource label it was posted with.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

public class PayResultEvent {

    public PayResultEvent(boolean isOk, String source) {
        this.isOk = isOk;
        this.source = source;
    }

    public boolean isOk;

    private String source;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    public String getSource() {
        return source;
    }
}
