/*
 * Handles custom_clean messages from the server. It acknowledges the message's serial number,
 * unpacks the payload into a CustomFileEvent and posts that event on the default EventBus, while
 * any other message type goes on to the next inbound handler.
 */
package com.talnovex.CleanSpirit.module.nettyclient.handler;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.module.home.event.CustomFileEvent;
import com.talnovex.CleanSpirit.module.nettyclient.NettyClient;
import com.talnovex.CleanSpirit.module.nettyclient.codec.DataCodec;
import com.talnovex.CleanSpirit.module.nettyclient.message.MsgType;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.greenrobot.eventbus.EventBus;

public class CustomCleanHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        JSONObject jsonObject = DataCodec.INSTANCE.decode((String) msg);
        String type = jsonObject.getString(MsgType.MSG_TYPE);
        // Every incoming message must carry msgType, because a missing key leaves type null here.
        if (type.equals(MsgType.CUSTOM_CLEAN)) {
            Long serialNo = jsonObject.getLong("serialNo");
            Integer protocol = jsonObject.getInteger("protocol");
            // The ack is sent before the payload is decoded, so it goes out even if the decoding
            // below throws.
            NettyClient.instance().sendAck(ctx.channel(), serialNo, protocol);

            String data = jsonObject.getString("data");
            // The data field holds Base64 text whose bytes are UTF-8 JSON for a CustomFileEvent.
            byte[] datas = Base64.decode(data, Base64.DEFAULT);
            String jsonString = new String(datas, "utf-8");
            CustomFileEvent customFileEvent = JSON.parseObject(jsonString, CustomFileEvent.class);
            EventBus.getDefault().post(customFileEvent);
        } else {
            // Passes the raw frame string unchanged to the next handler.
            super.channelRead(ctx, msg);
        }
    }
}
