/*
 * Keeps one TCP client to a server through Netty, shared as a singleton. connect stores the target
 * and a sender id, builds the bootstrap with a string codec and the message handlers, and then
 * dials. The connect listener either resets the retry count, sends a heartbeat and reports
 * success, or schedules another attempt six seconds later on the event loop. toReconnect re-dials
 * with the same bootstrap only when the channel is inactive; sendMsgToServer wraps text in a
 * BaseMsg encoded by DataCodec, and shutdown closes the event loop group. channelFuture is the
 * shared handle that isOpen, sending and shutdown all check.
 */
package com.talnovex.CleanSpirit.module.nettyclient;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.module.nettyclient.codec.DataCodec;
import com.talnovex.CleanSpirit.module.nettyclient.handler.CustomCleanHandler;
import com.talnovex.CleanSpirit.module.nettyclient.handler.CustomEndHandler;
import com.talnovex.CleanSpirit.module.nettyclient.handler.MessageDecoder;
import com.talnovex.CleanSpirit.module.nettyclient.handler.TimerHandler;
import com.talnovex.CleanSpirit.module.nettyclient.message.BaseMsg;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SerialNoUtil;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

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
 * 客户端
 */
public class NettyClient {
    private static final String TAG = "NettyClient";
    /**
     * Built by startConnectServer and reused for every retry and for toReconnect.
     */
    private Bootstrap bootstrap;
    private NioEventLoopGroup group;
    private ChannelFuture channelFuture;
    /**
     * Pending retry task, cancelled on success and before a manual reconnect so that reconnect
     * does not run alongside a queued retry.
     */
    private ScheduledFuture scheduledFuture;

    /**
     * 连接超时
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private int hostPort = 0;
    private String hostName;
    /**
     * 重试次数
     */
    private static int RETRY_TIMES = 0;

    private ConnectListener connectListener;
    public int protocol;
    /**
     * from identifies this client in ack messages; to holds the host it connected to.
     */
    public String from;
    public String to;

    private NettyClient() {
    }

    /**
     * 单例模式
     */
    public static NettyClient instance() {
        return Holder.INSTANCE;
    }

    /**
     * 连接服务器
     */
    private void startConnectServer() {
        // Each public connect call makes a new bootstrap and a new event loop group.
        bootstrap = new Bootstrap();
        group = new NioEventLoopGroup();
        bootstrap.group(group)
                // 表明是异步非阻塞的连接
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(
                        new ChannelInitializer<Channel>() {
                            @Override
                            protected void initChannel(Channel channel) throws Exception {
                                // Netty runs inbound handlers in the order added: StringDecoder
                                // turns bytes into text, and then MessageDecoder, TimerHandler,
                                // CustomCleanHandler and CustomEndHandler see each message in
                                // turn. StringEncoder only handles outbound strings.
                                channel.pipeline().addLast(new StringEncoder());
                                channel.pipeline().addLast(new StringDecoder());
                                channel.pipeline().addLast(new MessageDecoder());
                                channel.pipeline().addLast(new TimerHandler());
                                channel.pipeline().addLast(new CustomCleanHandler());
                                channel.pipeline().addLast(new CustomEndHandler());
                            }
                        }
                );
        connect(bootstrap, hostName, hostPort);
    }

    public void connect(String host, int port, int deviceId, ConnectListener connectListener) {
        this.connectListener = connectListener;
        // For deviceId 7 at a time whose milliseconds end in 123456, this gives "7:123456".
        this.from = String.format(Locale.CHINA, "%d:%d", deviceId, System.currentTimeMillis() % 1000000);
        this.to = host;
        this.hostName = host;
        this.hostPort = port;
        this.protocol = 1;
        startConnectServer();
    }

    private void connect() {
        connect(bootstrap, hostName, hostPort);
    }

    /**
     * Acts only after a first connect and only when the channel is inactive; a queued retry is
     * cancelled first so it cannot overlap this attempt.
     */
    public void toReconnect() {
        if (channelFuture != null) {
            if (!channelFuture.channel().isActive()) {
                cancelAutoReconnect();
                channelFuture = null;
                connect();
            }
        }
    }

    /**
     * 连接服务器
     */
    private void connect(Bootstrap bootstrap, String host, int port) {
        // channelFuture is replaced at once, before the outcome is known, so isOpen reads false
        // until the new channel is active.
        channelFuture = bootstrap.connect(host, port).addListener(future -> {
            if (future.isSuccess()) {
                RETRY_TIMES = 0;
                cancelAutoReconnect();
                MyLog.d(TAG, "Netty连接成功！");
                // An empty heartbeat goes out before the listener hears of the success.
                instance().sendMsgToServer("", "heartbeat");
                if (connectListener != null) {
                    connectListener.onConnectSuccess();
                }
            } else {
                // RETRY_TIMES is compared before it is incremented, so the first three failures
                // only retry, and the fourth and later ones also report onConnectFail; a retry is
                // scheduled either way. The field is static, so the count carries across connect
                // calls until a success resets it.
                if (RETRY_TIMES++ > 2) {
                    if (connectListener != null) {
                        connectListener.onConnectFail();
                    }
                }

                MyLog.d(TAG, new Date() + ": Netty连接失败，开始第" + RETRY_TIMES + "次重连....");

                //本次重连的间隔
                scheduledFuture = bootstrap.config().group().schedule(() -> {
                    //重连的逻辑
                    connect(bootstrap, host, port);
                }, 6, TimeUnit.SECONDS);
            }
        });
    }

    /**
     * cancel(true) lets a retry that is already running be interrupted; the field is cleared only
     * when a live task was cancelled.
     */
    private void cancelAutoReconnect() {
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    /**
     * Waits for the channel to close on a pool thread so the caller is not blocked, then shuts the
     * event loop group down; does nothing when never connected.
     */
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
            group.shutdownGracefully();
            channelFuture = null;
        }
    }

    /**
     * True only when a channel exists and is both open and active.
     */
    public boolean isOpen() {
        return channelFuture != null && channelFuture.channel().isOpen()
                && channelFuture.channel().isActive();
    }

    /**
     * 发送消息到服务器
     *
     * @param msg      消息内容
     * @param protocol 协议
     */
    public void sendMsgToServer(String msg, String protocol) {
        String content = null;
        try {
            // The body is Base64 of its UTF-8 bytes; content stays null only if that charset is
            // rejected.
            content = Base64.encodeToString(msg.getBytes("utf-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        long serialNo = SerialNoUtil.getSerialNo();
        BaseMsg xBaseMsg = new BaseMsg(protocol, content);
        // A fresh serial number and message are taken for as long as insertBaseMsg returns true.
        while (SerialNoUtil.insertBaseMsg(serialNo, xBaseMsg)) {
            serialNo = SerialNoUtil.getSerialNo();
            xBaseMsg = new BaseMsg(protocol, content);
        }
        String result = DataCodec.INSTANCE.encode(xBaseMsg);
        // Without a channel, only a log line is written and the message is not sent.
        if (channelFuture != null) {
            channelFuture.channel().writeAndFlush(result);
        } else {
            MyLog.d(TAG, "channelFuture is null--------------");
        }
    }

    // 响应Ack
    public void sendAck(Channel channel, Long seqNo, Integer code) {
        // Acks travel as the JSON length in characters, a '|' and the JSON, so a 40-character body
        // is sent as "40|{...}". It is written straight to the given channel, not through
        // channelFuture.
        BaseMsg msg = new BaseMsg("ackMsg", from, to, seqNo, code, "");
        String message = JSONObject.toJSONString(msg);
        channel.writeAndFlush(message.length() + "|" + message).isSuccess();
    }

    /**
     * The nested holder creates the single instance lazily, when instance() first touches it, and
     * Java class initialization makes that creation thread-safe.
     */
    private static class Holder {
        static NettyClient INSTANCE = new NettyClient();
    }
}
