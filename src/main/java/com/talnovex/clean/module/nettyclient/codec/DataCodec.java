/*
 * Turns outgoing messages into length-prefixed JSON frames and parses incoming JSON text, all
 * through one shared instance.
 */
package com.talnovex.clean.module.nettyclient.codec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.module.nettyclient.message.BaseMsg;

public class DataCodec {
    public static DataCodec INSTANCE = new DataCodec();

    private DataCodec() {
    }

    public String encode(BaseMsg msg) {
        String jsonString = JSON.toJSONString(msg);
        // The prefix counts chars, not bytes. For example, the 7-char body {"a":1} becomes
        // 7|{"a":1}, which MessageDecoder splits on the first bar.
        return jsonString.length() + "|" + jsonString;
    }

    public JSONObject decode(String message) {
        return JSONObject.parseObject(message);
    }

    public BaseMsg decodeMsgAck(JSONObject json) {
        return new BaseMsg(json.getString("msgType"),
                json.getString("from"),
                json.getString("to"),
                json.getLong("serialNo"),
                json.getInteger("protocol"),
                ""
        );
    }
}
