/*
 * Handles custom_clean messages: it acknowledges them to the server, unpacks their Base64 payload
 * into a CustomFileEvent and posts it on the default EventBus. Every other message type passes to
 * the next handler unchanged.
 */
package com.talnovex.clean.module.nettyclient.handler;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.module.home.event.CustomFileEvent;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.nettyclient.codec.DataCodec;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.greenrobot.eventbus.EventBus;

public class CustomCleanHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Expects msg to be one whole JSON text, as MessageDecoder forwards it.
        JSONObject jsonObject = DataCodec.INSTANCE.decode((String) msg);
        if (!jsonObject.getString("msgType").equals("custom_clean")){
            super.channelRead(ctx, msg);
            return;
        }
        Long serialNo = jsonObject.getLong("serialNo");
        Integer protocol = jsonObject.getInteger("protocol");
        // The ack goes out before the payload is decoded, so the server gets it even if the
        // decoding below throws.
        NettyClient.instance().sendAck(ctx.channel(), serialNo, protocol);

        String data = jsonObject.getString("data");
        byte[] decode = Base64.decode(data, Base64.DEFAULT);
        String dataStr = new String(decode, "utf-8");

        CustomFileEvent customFileEvent = JSON.parseObject(dataStr, CustomFileEvent.class);
        EventBus.getDefault().post(customFileEvent);
    }
}
