/*
 * An immutable event: the transaction string is fixed when the event is constructed and is only
 * read afterwards.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

/** WeChat answered a share with success; the transaction is the request's (its caller's name first). */
public class WeChatShareEvent {
    private final String transaction;

    public WeChatShareEvent(String transaction) {
        this.transaction = transaction;
    }

    public String getTransaction() {
        return transaction;
    }
}
