/*
 * Plain data holder for one client message: a type string, sender and receiver ids, a numeric
 * serial, a protocol number and an untyped payload. Every field has a public getter and setter, so
 * any value can still be changed after construction.
 */
package com.talnovex.clean.module.nettyclient.message;

import com.talnovex.clean.module.nettyclient.NettyClient;

import com.talnovex.clean.utils.SerialNoUtil;

/**
 * Message envelope for the client. The two short constructors fill sender, receiver and protocol
 * from the NettyClient singleton and draw a fresh serial number; the full constructor copies every
 * field as given and draws no serial.
 */
public class BaseMsg {

    /**
     * Type tag for the message; MsgType in the same package holds string constants of this kind.
     */
    private String msgType;

    private String from;

    private String to;

    /**
     * The short constructors take this from SerialNoUtil.getSerialNo(), while the full constructor
     * keeps whatever the caller passes, so messages built that way can share or repeat a serial.
     */
    private long serialNo;

    private int protocol;

    /**
     * Payload of any type; it stays null when the one-argument constructor is used.
     */
    private Object data;


    /**
     * Reads NettyClient.instance() three times, so the singleton must be ready before a message is
     * built this way.
     */
    public BaseMsg(String msgType) {
        this.msgType = msgType;
        this.from = NettyClient.instance().from;
        this.to = NettyClient.instance().to;
        this.serialNo = SerialNoUtil.getSerialNo();
        this.protocol = NettyClient.instance().protocol;
    }

    public BaseMsg(String msgType, Object data) {
        this.msgType = msgType;
        this.from = NettyClient.instance().from;
        this.to = NettyClient.instance().to;
        this.serialNo = SerialNoUtil.getSerialNo();
        this.protocol = NettyClient.instance().protocol;
        this.data = data;
    }

    /**
     * Reads nothing from the NettyClient singleton, so it works even when no client instance has
     * been set up.
     */
    public BaseMsg(String msgType, String from, String to, long serialNo, int protocol, Object data) {
        this.msgType = msgType;
        this.from = from;
        this.to = to;
        this.serialNo = serialNo;
        this.protocol = protocol;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgType() {
        return msgType;
    }

    public int getProtocol() {
        return protocol;
    }

    public long getSerialNo() {
        return serialNo;
    }

    public String getTo() {
        return to;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setSerialNo(long serialNo) {
        this.serialNo = serialNo;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
