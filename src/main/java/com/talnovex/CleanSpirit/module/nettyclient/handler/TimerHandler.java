/*
 * Keeps the connection alive and tracks delivery. When the channel becomes active, a heartbeat
 * task and an ack check are scheduled on the channel's executor, each every 10 seconds after a
 * first delay of 10 seconds. Incoming ackMsg frames stop here and their serial numbers go to
 * SerialNoUtil, whose time and message maps the check reads. A message left unacknowledged for 5
 * minutes is resent once, and if it is found overdue again the client is shut down. When the
 * channel goes inactive, both tasks are cancelled and a reconnect is requested.
 */
package com.talnovex.CleanSpirit.module.nettyclient.handler;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.module.nettyclient.NettyClient;
import com.talnovex.CleanSpirit.module.nettyclient.codec.DataCodec;
import com.talnovex.CleanSpirit.module.nettyclient.message.BaseMsg;
import com.talnovex.CleanSpirit.module.nettyclient.message.MsgType;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SerialNoUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class TimerHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "TimerHandler";

    private static final int HEARTBEAT_INTERVAL = 10;
    private static final int RESEND_TIME_INTERVAL = 10;

    /**
     * 1000*60*5 = 300000 ms, the age at which an unacknowledged message counts as overdue.
     */
    private static final long CHECK_INTERVAL_IN_MS = 1000 * 60 * 5;

    /**
     * Both futures exist only while the channel is active; channelInactive cancels them and sets
     * them to null.
     */
    private ScheduledFuture heartbeatScheduledFuture;
    private ScheduledFuture resendScheduledFuture;

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        MyLog.d(TAG, "channelActive");

        heartbeatScheduledFuture = ctx.executor().scheduleAtFixedRate(() -> {
            // The heartbeat is an empty-data message of type heartbeat, sent through the
            // NettyClient singleton rather than through this ctx.
            NettyClient.instance().sendMsgToServer("", MsgType.HEARTBEAT);
        }, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);

        resendScheduledFuture = ctx.executor().scheduleAtFixedRate(() -> {
            checkMsgIsAck(ctx);
        }, RESEND_TIME_INTERVAL, RESEND_TIME_INTERVAL,
                TimeUnit.SECONDS);

        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        JSONObject jsonObject = DataCodec.INSTANCE.decode((String) msg);
        String type = jsonObject.getString(MsgType.MSG_TYPE);
        if (type.equals(MsgType.ACK_MSG)) { // ack消息到来
            BaseMsg baseMsg = DataCodec.INSTANCE.decodeMsgAck(jsonObject);
            // Ack frames are not forwarded, and only the serial number of the rebuilt message is
            // used.
            SerialNoUtil.confirmSerialNo(baseMsg.getSerialNo());
        } else {
            super.channelRead(ctx, msg);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        MyLog.d(TAG, "channelInactive");
        if (resendScheduledFuture != null && !resendScheduledFuture.isCancelled()) {
            resendScheduledFuture.cancel(true);
            resendScheduledFuture = null;
        }
        if (heartbeatScheduledFuture != null && !heartbeatScheduledFuture.isCancelled()) {
            heartbeatScheduledFuture.cancel(true);
            heartbeatScheduledFuture = null;
        }
        // The timers are cancelled before the reconnect request, so no heartbeat or resend task of
        // this channel stays scheduled.
        NettyClient.instance().toReconnect();
        super.channelInactive(ctx);
    }

    /**
     * 检查发送的消息是否被接收了
     *
     * @param ctx ChannelHandlerContext
     */
    private void checkMsgIsAck(ChannelHandlerContext ctx) {
        long now = System.currentTimeMillis();
        ConcurrentMap<Long, Long> timeMap = SerialNoUtil.getTimeMap();
        ConcurrentMap<Long, BaseMsg> msgMap = SerialNoUtil.getBaseMsgMap();
        if (timeMap.isEmpty()) {
            return;
        }
        Set<Long> serialNosInTimeMap = timeMap.keySet();
        // 获取所有的serialNo
        for (Long serialNo : serialNosInTimeMap) {
            // An entry removed after iteration reached its key comes back null and is skipped.
            Long msgSendingTime = timeMap.get(serialNo);
            if (msgSendingTime == null) {
                continue;
            }
            // Example: a message sent at t=0 and checked at t=300000 ms differs by exactly
            // CHECK_INTERVAL_IN_MS, so it is handled as overdue.
            if (now - msgSendingTime >= CHECK_INTERVAL_IN_MS) { // 消息发送超过5分钟
                MyLog.d(TAG, "message no send success no: " + serialNo);
                handleResend(msgMap, serialNo, ctx);
            }
        }
    }

    private void handleResend(ConcurrentMap<Long, BaseMsg> msgMap, Long serialNo,
                              ChannelHandlerContext ctx) {
        ConcurrentMap<Long, Integer> resendTimesMap = SerialNoUtil.getReconnectTimesMap();
        // A serial number already in this map has been resent once, so the next overdue check ends
        // the connection instead of resending.
        if (resendTimesMap.containsKey(serialNo)) {
            // 消息重新发送一次后还没收到确认ack,则关闭连接
            MyLog.d(TAG,"two time no receive ack ");
            NettyClient.instance().shutdown();
        } else {
            // 若重新发送的次数没有超过一次,则重新发送
            MyLog.d(TAG,"resend message ...... ");
            // The mark is recorded before the resend, so the next overdue check on this serial
            // number takes the shutdown branch.
            resendTimesMap.putIfAbsent(serialNo, 1);
            BaseMsg baseMsg = msgMap.get(serialNo);
            String data = DataCodec.INSTANCE.encode(baseMsg);
            // The resent frame is written through this ctx with the same length|json encoding as
            // the first send.
            ctx.writeAndFlush(data);
        }
    }
}
