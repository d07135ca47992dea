package com.talnovex.clean.module.nettyclient;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.module.nettyclient.codec.DataCodec;
import com.talnovex.clean.module.nettyclient.handler.CustomCleanHandler;
import com.talnovex.clean.module.nettyclient.handler.CustomEndHandler;
import com.talnovex.clean.module.nettyclient.handler.MessageDecoder;
import com.talnovex.clean.module.nettyclient.handler.TimerHandler;
import com.talnovex.clean.module.nettyclient.message.BaseMsg;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SerialNoUtil;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.concurrent.ScheduledFuture;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Singleton Netty TCP client that sends string frames and retries every 6 seconds when a connect
 * fails.
 */
public class NettyClient {

    private static final String TAG = "NettyClient";

    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * This static counter is shared across all connect attempts. It resets only when a connect
     * succeeds.
     */
    private static int RETRY_TIMES = 0;

    private NioEventLoopGroup group;

    private Bootstrap bootstrap;

    private ChannelFuture channelFuture;

    private String hostName;

    private int hostPort = 0;

    public String from;

    public int protocol;

    public String to;

    private ConnectListener connectListener;

    private ScheduledFuture scheduledFuture;

    private NettyClient() {

    }

    public static NettyClient instance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static NettyClient INSTANCE = new NettyClient();
    }

    /**
     * 启动连接服务器
     */
    private void startConnectServer() {
        //创建一个bootstrap实例

        bootstrap = new Bootstrap();
        group = new NioEventLoopGroup();
        bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) throws Exception {
                        // Handlers run in the order they are added: string codec first, then
                        // message decoding, the timer, and the two custom handlers.
                        ch.pipeline().addLast(new StringEncoder());
                        ch.pipeline().addLast(new StringDecoder());
                        ch.pipeline().addLast(new MessageDecoder());
                        ch.pipeline().addLast(new TimerHandler());
                        ch.pipeline().addLast(new CustomCleanHandler());
                        ch.pipeline().addLast(new CustomEndHandler());
                    }
                });
        connect(bootstrap, hostName, hostPort);
    }

    public void connect(String host, int port, int projectId, ConnectListener connectListener) {
        this.connectListener = connectListener;
        // from is projectId plus the current millis modulo 1000000, for example "7:123456". It is
        // not guaranteed to be unique.
        from = String.format(Locale.CHINA, "%d:%d", projectId, System.currentTimeMillis() % 1000000);
        this.to = host;
        this.hostName = host;
        this.hostPort = port;
        this.protocol = 1;
        startConnectServer();
    }

    private void connect() {
        connect(bootstrap, hostName, hostPort);
    }

    public void toReconnect() {
        if (channelFuture != null) {
            // Reconnects only while a previous attempt exists and its channel is inactive. Any
            // pending retry is cancelled first so two attempts do not run at once.
            if (!channelFuture.channel().isActive()) {
                cancelAutoReconnect();
                channelFuture = null;
                connect();
            }
        }
    }

    /**
     * 连接服务器，失败时6秒后重连
     */
    private void connect(final Bootstrap bootstrap, final String host, final int port) {
        channelFuture = bootstrap.connect(host, port).addListener(future -> {
            if (future.isSuccess()) {
                RETRY_TIMES = 0;
                cancelAutoReconnect();
                MyLog.d(TAG, "Netty连接成功！");
                // A heartbeat is sent as soon as the connection is up, before the listener is
                // notified.
                instance().sendMsgToServer("", "heartbeat");
                if (connectListener != null) {
                    connectListener.onConnectSuccess();
                }
            } else {
                // The post-increment means onConnectFail first fires on the fourth consecutive
                // failure, and then on every failure after that. Retrying never stops.
                if (RETRY_TIMES++ > 2) {
                    if (connectListener != null) {
                        connectListener.onConnectFail();
                    }
                }
                MyLog.d(TAG, new Date() + ": Netty连接失败，开始第" + RETRY_TIMES + "次重连....");

                // The retry is scheduled on the same event loop group. shutdownGracefully on that
                // group ends any pending retries.
                scheduledFuture = bootstrap.config().group().schedule(() -> connect(bootstrap, host, port), 6, TimeUnit.SECONDS);

            }
        });
    }

    private void cancelAutoReconnect() {
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    public void shutdown() {
        if (channelFuture != null) {
            ThreadPoolUtils.getThread().execute(() -> {
                try {
                    if (channelFuture != null) {
                        channelFuture.channel().closeFuture().sync();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
            // Shutting down the group closes the channel. The pool task waiting on closeFuture
            // only blocks a worker until that happens.
            group.shutdownGracefully();
            channelFuture = null;
        }
    }

    public boolean isOpen() {
        return channelFuture != null && channelFuture.channel().isOpen() && channelFuture.channel().isActive();
    }

    public void sendMsgToServer(String msg, String type) {
        String base64 = null;
        try {
            // utf-8 is always supported, so base64 does not stay null in practice.
            base64 = Base64.encodeToString(msg.getBytes("utf-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        long id = SerialNoUtil.getSerialNo();
        BaseMsg baseMsg = new BaseMsg(type, base64);
        // Draws a new serial number while insertBaseMsg returns true, which is read here as the id
        // already being taken.
        while (SerialNoUtil.insertBaseMsg(id, baseMsg)) {
            id = SerialNoUtil.getSerialNo();
            baseMsg = new BaseMsg(type, base64);
        }
        String content = DataCodec.INSTANCE.encode(baseMsg);
        // When there is no channel the message is only logged and never sent.
        if (channelFuture != null) {
            channelFuture.channel().writeAndFlush(content);
        } else {
            MyLog.d("NettyClient", "channelFuture is null--------------");
        }
    }

    public void sendAck(Channel channel, Long id, Integer status) {
        String value = JSONObject.toJSONString(new BaseMsg("ackMsg", from, to, id, status, ""));
        // Frames the message as its length in characters, then "|", then the JSON. The result of
        // isSuccess is ignored, and the write may not have completed yet.
        channel.writeAndFlush(value.length() + "|" + value).isSuccess();
    }

}
