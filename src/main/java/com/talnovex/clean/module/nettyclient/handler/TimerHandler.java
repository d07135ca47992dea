/*
 * Keeps the connection alive and enforces acknowledgement. Once the channel is active, it
 * schedules a heartbeat and an ack check every 10 seconds on the channel's event loop, and it
 * consumes ackMsg replies to confirm serial numbers. When the channel goes inactive, it cancels
 * both timers and asks NettyClient to reconnect. Unacknowledged messages older than five minutes
 * are resent once, and a second expiry shuts the client down.
 */
package com.talnovex.clean.module.nettyclient.handler;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.nettyclient.codec.DataCodec;
import com.talnovex.clean.module.nettyclient.message.BaseMsg;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SerialNoUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class TimerHandler extends ChannelInboundHandlerAdapter {
    private static final String TAG = "TimerHandler";
    /**
     * 300000 ms is five minutes, the time a message must stay unconfirmed before a resend.
     */
    private static final long CHECK_INTERVAL_IN_MS = 300000;
    private static final int HEARTBEAT_INTERVAL = 10;
    private static final int RESEND_TIME_INTERVAL = 10;

    private ScheduledFuture heartbeatScheduledFuture;
    private ScheduledFuture resendScheduledFuture;

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        MyLog.d(TAG, "channelActive");
        // Both tasks run on ctx.executor(), the channel's event loop, so they do not overlap with
        // this handler's callbacks.
        heartbeatScheduledFuture = ctx.executor().scheduleAtFixedRate(() -> {
            // 发送心跳消息
            NettyClient.instance().sendMsgToServer("", "heartbeat");
        }, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);

        resendScheduledFuture = ctx.executor().scheduleAtFixedRate(() -> checkMsgIsAck(ctx),
                RESEND_TIME_INTERVAL,
                RESEND_TIME_INTERVAL,
                TimeUnit.SECONDS);

        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        JSONObject jsonObject = DataCodec.INSTANCE.decode((String) msg);
        // ackMsg replies are consumed here and not forwarded; other types continue down the
        // pipeline.
        if (!jsonObject.getString("msgType").equals("ackMsg")) {
            super.channelRead(ctx, msg);
            return;
        }
        BaseMsg ackMsg = DataCodec.INSTANCE.decodeMsgAck(jsonObject);
        SerialNoUtil.confirmSerialNo(ackMsg.getSerialNo());
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        MyLog.d(TAG, "channelInactive");
        // Futures are nulled after cancelling, so a repeated channelInactive skips them.
        if (resendScheduledFuture != null && !resendScheduledFuture.isCancelled()) {
            resendScheduledFuture.cancel(true);
            resendScheduledFuture = null;
        }

        if (heartbeatScheduledFuture != null && !heartbeatScheduledFuture.isCancelled()) {
            heartbeatScheduledFuture.cancel(true);
            heartbeatScheduledFuture = null;
        }

        // Reconnect is requested only after both timers stop, so no heartbeat or resend fires on
        // the closed channel.
        NettyClient.instance().toReconnect();

        super.channelInactive(ctx);
    }

    private void checkMsgIsAck(ChannelHandlerContext ctx) {
        long currentTime = System.currentTimeMillis();
        ConcurrentMap<Long, Long> timeMap = SerialNoUtil.getTimeMap();
        ConcurrentMap<Long, BaseMsg> baseMsgMap = SerialNoUtil.getBaseMsgMap();
        if (timeMap.isEmpty()) {
            return;
        }
        for (Long no : timeMap.keySet()) {
            // A key can be removed between iteration and get, so a null value is skipped.
            Long timeValue = timeMap.get(no);
            if (timeValue == null) {
                continue;
            }
            // A message sent at 1000 ms and still present at 301000 ms gives a difference of
            // 300000, which triggers handleResend.
            if (currentTime - timeValue >= CHECK_INTERVAL_IN_MS) {
                MyLog.d(TAG, "message no send success no: " + no);
                // 超过重发机制的时间间隔，需要进行重发
                handleResend(baseMsgMap, no, ctx);
            }
        }
    }

    private void handleResend(ConcurrentMap<Long, BaseMsg> msgMap, Long no, ChannelHandlerContext ctx) {
        ConcurrentMap<Long, Integer> reconnectTimesMap = SerialNoUtil.getReconnectTimesMap();
        // A serial number already in reconnectTimesMap has had its one resend, so a second expiry
        // closes the client instead of resending again.
        if (reconnectTimesMap.containsKey(no)) {
            MyLog.d(TAG, "two time no receive ack ");
            // 两次都没有接收到ack的回复，关闭连接
            NettyClient.instance().shutdown();
        } else {
            MyLog.d(TAG, "resend message ...... ");
            // Marking the number before resending means its next expiry takes the shutdown branch.
            reconnectTimesMap.putIfAbsent(no, 1);
            // 第一次没有接收到ack的回复，重发消息
            BaseMsg baseMsg = msgMap.get(no);
            String msg = DataCodec.INSTANCE.encode(baseMsg);
            ctx.writeAndFlush(msg);
        }
    }
}
