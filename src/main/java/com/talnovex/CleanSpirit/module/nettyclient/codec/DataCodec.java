/*
 * Frames outgoing messages as JSON text prefixed by its length and a "|", and parses incoming
 * frame bodies back into JSON objects. One shared, stateless instance serves every handler.
 */
package com.talnovex.CleanSpirit.module.nettyclient.codec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.module.nettyclient.message.BaseMsg;

public class DataCodec {

    public static DataCodec INSTANCE = new DataCodec();

    private DataCodec() {

    }

    public String encode(BaseMsg msg) {
        String data = JSON.toJSONString(msg);
        int len = data.length();
        // The prefix counts the characters of the JSON string, and MessageDecoder uses that count
        // to cut frames: {"a":1} has length 7 and becomes 7|{"a":1}.
        return len + "|" + data;
    }

    public JSONObject decode(String msg) {
        return JSONObject.parseObject(msg);
    }

    public BaseMsg decodeMsgAck(JSONObject object) {
        String msgType = object.getString("msgType");
        String from = object.getString("from");
        String to = object.getString("to");
        // serialNo and protocol are unboxed into primitives, so an ack must carry both fields;
        // data is left as an empty string.
        long serialNo = object.getLong("serialNo");
        int protocol = object.getInteger("protocol");
        return new BaseMsg(msgType, from, to, serialNo,
                protocol, "");
    }
}
