/*
 * Reacts to custom_end messages by acknowledging them with their own serialNo and protocol,
 * logging, and posting an empty CustomEndEvent on the default EventBus. Other message types move
 * on to the next handler.
 */
package com.talnovex.clean.module.nettyclient.handler;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.module.home.event.CustomEndEvent;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.nettyclient.codec.DataCodec;
import com.talnovex.clean.utils.MyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.greenrobot.eventbus.EventBus;

public class CustomEndHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = CustomEndHandler.class.getSimpleName();

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        JSONObject jsonObject = DataCodec.INSTANCE.decode((String) msg);
        // A non-matching message is forwarded as the same string, so later handlers parse it
        // again.
        if (!jsonObject.getString("msgType").equals("custom_end")) {
            super.channelRead(ctx, msg);
            return;
        }

        Long serialNo = jsonObject.getLong("serialNo");
        Integer protocol = jsonObject.getInteger("protocol");
        NettyClient.instance().sendAck(ctx.channel(), serialNo, protocol);

        MyLog.d(TAG, "custom end !!!");
        // The event carries no fields, and the message's data field is not read.
        EventBus.getDefault().post(new CustomEndEvent());
    }
}
