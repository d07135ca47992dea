/*
 * Stands in for the custom-clean (VIP) server that module.nettyclient.NettyClient connects to (the
 * code names no host; the app takes it from the setting cleaner.netty = "host:port"). A small TCP
 * server on Netty speaking the client's frames: "<length>|<json>" (length = the JSON's length in
 * chars), the JSON being a BaseMsg {msgType, from, to, serialNo, protocol, data}. It acks every
 * message the client sends (heartbeat, report_*), keeps what it received, and on a client's first
 * heartbeat sends custom_clean, whose data is Base64 of {"paths": [...]} with the files it was
 * given, then custom_end; the client acks both.
 *
 * Start it:   java ... standin.NettyCleanServer PORT FILE... (PORT 0 = a free port); it prints
 *             -Dcleaner.netty=127.0.0.1:PORT
 * In a test:  NettyCleanServer.start(0, paths).useInThisProcess(); ... received() ...; stop();
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class NettyCleanServer {

    private final NioEventLoopGroup boss = new NioEventLoopGroup(1);
    private final NioEventLoopGroup workers = new NioEventLoopGroup(1);
    private final List<String> paths;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final AtomicLong serial = new AtomicLong(1);
    private Channel channel;

    private NettyCleanServer(List<String> paths) {
        this.paths = new ArrayList<>(paths);
    }

    public static NettyCleanServer start(int port, List<String> paths) throws InterruptedException {
        NettyCleanServer server = new NettyCleanServer(paths);
        server.channel = new ServerBootstrap()
                .group(server.boss, server.workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new StringEncoder(StandardCharsets.UTF_8),
                                new StringDecoder(StandardCharsets.UTF_8), server.new Session());
                    }
                })
                .bind("127.0.0.1", port).sync().channel();
        return server;
    }

    public int port() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    /** Points this process's app at this server (the setting cleaner.netty). */
    public NettyCleanServer useInThisProcess() {
        System.setProperty("cleaner.netty", "127.0.0.1:" + port());
        return this;
    }

    /** The messages the clients sent, in order. */
    public List<JSONObject> received() {
        return received;
    }

    public void stop() {
        channel.close().syncUninterruptibly();
        boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** One client connection: its frame buffer and whether the files were named yet. */
    private final class Session extends ChannelInboundHandlerAdapter {
        private final StringBuilder buffer = new StringBuilder();
        private boolean named;

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            buffer.append((String) msg);
            int bar;
            while ((bar = buffer.indexOf("|")) > 0) {
                int length = Integer.parseInt(buffer.substring(0, bar));
                if (buffer.length() < bar + 1 + length) {
                    return;
                }
                JSONObject message = JSON.parseObject(buffer.substring(bar + 1, bar + 1 + length));
                buffer.delete(0, bar + 1 + length);
                received.add(message);
                onMessage(ctx, message);
            }
        }

        private void onMessage(ChannelHandlerContext ctx, JSONObject message) {
            String type = message.getString("msgType");
            if ("ackMsg".equals(type)) {
                return;
            }
            JSONObject ack = envelope("ackMsg", message.getString("from"), "");
            ack.put("serialNo", message.getLongValue("serialNo"));
            write(ctx, ack);
            if ("heartbeat".equals(type) && !named) {
                named = true;
                JSONObject files = new JSONObject();
                files.put("paths", paths);
                write(ctx, envelope("custom_clean", message.getString("from"), files.toJSONString()));
                write(ctx, envelope("custom_end", message.getString("from"), ""));
            }
        }

        private JSONObject envelope(String type, String to, String text) {
            JSONObject json = new JSONObject(true);
            json.put("msgType", type);
            json.put("from", "custom-clean-server");
            json.put("to", to);
            json.put("serialNo", serial.getAndIncrement());
            json.put("protocol", 1);
            json.put("data", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
            return json;
        }

        private void write(ChannelHandlerContext ctx, JSONObject json) {
            String text = json.toJSONString();
            ctx.writeAndFlush(text.length() + "|" + text);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        List<String> files = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of();
        NettyCleanServer server = start(port, files);
        System.out.println("-Dcleaner.netty=127.0.0.1:" + server.port());
        server.channel.closeFuture().sync();
    }
}
