/*
 * Envelope for messages exchanged with the server. msgType names the kind, from, to and protocol
 * describe the endpoints, serialNo identifies the message for acknowledgement, and data carries
 * the payload. The two short constructors fill the routing fields from the NettyClient singleton
 * and take a number from SerialNoUtil.getSerialNo. The full constructor rebuilds a message from
 * received fields, and fastjson serialises the object through its getters.
 */
package com.talnovex.CleanSpirit.module.nettyclient.message;

import com.talnovex.CleanSpirit.module.nettyclient.NettyClient;
import com.talnovex.CleanSpirit.utils.SerialNoUtil;

public class BaseMsg {

    /**
     * 从哪里发出
     */
    private String from;

    /**
     * 发送到哪里去
     */
    private String to;

    /**
     * 消息序列号
     */
    private long serialNo;

    /**
     * 消息类型
     */
    private String msgType;

    /**
     * 数据传输协议类型
     */
    private int protocol;

    /**
     * 包含具体的上报数据
     */
    private Object data;

    public BaseMsg(String msgType) {
        this.msgType = msgType;
        this.from = NettyClient.instance().from;
        this.to = NettyClient.instance().to;
        this.serialNo = SerialNoUtil.getSerialNo();
        this.protocol = NettyClient.instance().protocol;
    }

    /**
     * Same as the one-argument constructor plus a payload; without this constructor, data stays
     * null.
     */
    public BaseMsg(String msgType, Object data) {
        this.msgType = msgType;
        this.from = NettyClient.instance().from;
        this.to = NettyClient.instance().to;
        this.serialNo = SerialNoUtil.getSerialNo();
        this.protocol = NettyClient.instance().protocol;
        this.data = data;
    }

    /**
     * Copies every field as given without touching NettyClient or SerialNoUtil;
     * DataCodec.decodeMsgAck uses it with an empty data string.
     */
    public BaseMsg(String msgType, String from, String to,
                   long serialNo, int protocol, Object data) {
        this.msgType = msgType;
        this.from = from;
        this.to = to;
        this.serialNo = serialNo;
        this.protocol = protocol;
        this.data = data;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * data is typed Object, so any payload fastjson can serialise fits in it.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public long getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(long serialNo) {
        this.serialNo = serialNo;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
}
