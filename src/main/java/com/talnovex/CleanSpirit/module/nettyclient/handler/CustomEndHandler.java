/*
 * Handles custom_end messages with the same match-or-forward pattern as CustomCleanHandler. It
 * acknowledges the serial number, logs the message and posts an empty CustomEndEvent on the
 * default EventBus.
 */
package com.talnovex.CleanSpirit.module.nettyclient.handler;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.module.home.event.CustomEndEvent;
import com.talnovex.CleanSpirit.module.nettyclient.NettyClient;
import com.talnovex.CleanSpirit.module.nettyclient.codec.DataCodec;
import com.talnovex.CleanSpirit.module.nettyclient.message.MsgType;
import com.talnovex.CleanSpirit.utils.MyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.greenrobot.eventbus.EventBus;

public class CustomEndHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = CustomEndHandler.class.getSimpleName();

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        JSONObject jsonObject = DataCodec.INSTANCE.decode((String) msg);
        String type = jsonObject.getString(MsgType.MSG_TYPE);
        if (type.equals(MsgType.CUSTOM_END)) {
            Long serialNo = jsonObject.getLong("serialNo");
            Integer protocol = jsonObject.getInteger("protocol");
            // The ack reuses the incoming serialNo and protocol; both are boxed, so a missing
            // field reaches sendAck as null.
            NettyClient.instance().sendAck(ctx.channel(), serialNo, protocol);

            MyLog.d(TAG, "custom end !!!");
            EventBus.getDefault().post(new CustomEndEvent());
        } else {
            // Other types are forwarded unchanged to the next inbound handler.
            super.channelRead(ctx, msg);
        }
    }
}
