/*
 * Stands in for the app's backend: the server behind every https://<host>/cleaner-app/... URL the
 * code calls (the hosts in the code are placeholders) and behind the media URLs it builds. A small
 * HTTP server on the JDK's com.sun.net.httpserver that keeps its own data (BackendStore) and
 * answers from it, with its own RSA key pair to read the encrypted bodies that
 * com.talnovex.clean.utils.RsaNetworkUtils sends. It also answers, in WeChat's own format, the two
 * WeChat open-platform calls of the sign-in (sns/oauth2/access_token, sns/userinfo), which
 * cleaner.server sends here; a test plays the WeChat app with /admin/wechat/authorize.
 *
 * Start it:   java ... standin.BackendServer PORT [DATA_FILE] [--offer-version=CODE,NAME,APK_URL]
 *             (PORT 0 = a free port). It prints the settings for the app:
 *             -Dcleaner.server=http://127.0.0.1:PORT -Dcleaner.rsaKey=<its public key>
 * In a test: BackendServer server = BackendServer.start(0); server.useInThisProcess();
 *            ... server.port(), server.publicKey(), server.store() ...; server.stop();
 *
 * Adding an endpoint is one line in installRoutes() (plus the store method that answers it).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public final class BackendServer {

    /** Answers one request; the returned object is sent as JSON (a byte[] is sent as it is). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One incoming request: its path parameters and its body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The body as sent (for media uploads); empty for a GET. */
        public final byte[] raw;
        private final BackendServer server;
        private JSONObject json;

        Request(BackendServer server, String method, String path, Map<String, String> params, byte[] raw) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.params = params;
            this.raw = raw;
        }

        /** A path parameter, e.g. {@code userId} of {@code /upgrade/{userId}/...}. */
        public String param(String name) {
            return params.get(name);
        }

        /** A path parameter as an int, {@code fallback} when it is not a number. */
        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /**
         * The body as a JSON object: plain JSON as sent by HttpClient, or the RSA wire format of
         * RsaNetworkUtils (base64 of RSA/ECB/PKCS1Padding blocks) decrypted with the private key.
         */
        public JSONObject body() throws GeneralSecurityException {
            if (json == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) {
                    json = new JSONObject();
                } else if (text.startsWith("{")) {
                    json = JSON.parseObject(text);
                } else {
                    json = JSON.parseObject(server.decrypt(text));
                }
            }
            return json;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.handler = handler;
        }

        /** Path parameters when {@code path} matches, else null. {@code {*name}} takes the rest. */
        Map<String, String> match(String path) {
            String[] parts = path.split("/", -1);
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String seg = segments[i];
                if (seg.startsWith("{*") && seg.endsWith("}")) {
                    if (i >= parts.length) {
                        return null;
                    }
                    params.put(seg.substring(2, seg.length() - 1), String.join("/", java.util.Arrays.copyOfRange(parts, i, parts.length)));
                    return params;
                }
                if (i >= parts.length) {
                    return null;
                }
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    params.put(seg.substring(1, seg.length() - 1), parts[i]);
                } else if (!seg.equals(parts[i])) {
                    return null;
                }
            }
            return parts.length == segments.length ? params : null;
        }
    }

    private static final String API = "/cleaner-app/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendStore store;
    private final KeyPair keys;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(int port, BackendStore store) throws IOException, GeneralSecurityException {
        this.store = store;
        this.keys = store.keyPair();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        installRoutes();
    }

    /** Every endpoint of the stand-in; answers come from the store. */
    private void installRoutes() {
        BackendStore s = store;
        // start and account
        route("POST", API + "user/cloudLogin", r -> s.cloudLogin(r.body()));
        route("POST", API + "user/analyze", r -> s.analyze(r.body()));
        route("GET", API + "user/customPermission/{token}", r -> s.customPermission(r.param("token")));
        route("GET", API + "user/customConsume/{token}", r -> s.customConsume(r.param("token")));
        route("POST", API + "user/uploadLog", r -> s.uploadLog(r.body()));
        route("POST", API + "user/updateNickname", r -> s.updateNickname(r.body()));
        route("POST", API + "user/updateAvatar", r -> s.updateAvatar(r.body()));
        route("POST", API + "user/delete", r -> s.deleteUser(r.body()));
        route("POST", API + "invite/", r -> s.invite(r.body()));
        route("GET", API + "invite/code/{userId}", r -> s.inviteCode(r.intParam("userId", -1)));
        route("GET", API + "invite/hasInvited2/{userId}", r -> s.invitedCount(r.intParam("userId", -1)));
        // upgrade check: the last segment is a version code (home screen) or a channel (About)
        route("GET", API + "upgrade/{userId}/{versionOrChannel}", r -> s.upgrade(r.param("versionOrChannel")));
        // the older home screen: the user type its header shows
        route("GET", API + "user/userType/{userId}", r -> s.userType(r.intParam("userId", -1)));
        route("GET", API + "user/notifyMsg/{userId}", r -> s.notices());
        route("GET", API + "folder/appPath/{time}", r -> s.appPaths(Long.parseLong(r.param("time"))));
        route("POST", API + "cloud/uploadList", r -> s.uploadList(r.body()));
        // cloud backup
        route("POST", API + "cloud/backup4", r -> s.backup(r.body()));
        route("POST", API + "cloud/updateThumbnail/v2", r -> s.updateThumbnail(r.body()));
        route("GET", API + "cloud/info4/{openId}", r -> s.cloudInfo(r.param("openId")));
        route("POST", API + "cloud/checkSize", r -> s.checkSize(r.body()));
        // the local media viewer: is this file in the cloud
        route("POST", API + "cloud/check", r -> s.checkCloud(r.body()));
        // cloud lists: the cloud image, video and document screens, the Cloud tab's days
        route("POST", API + "cloud/backupList3", r -> s.backupList(r.body()));
        route("POST", API + "cloud/backupList2", r -> s.backupList(r.body()));
        route("POST", API + "cloud/search", r -> s.searchBackups(r.body()));
        route("POST", API + "cloud/folderList", r -> s.folderList(r.body()));
        route("POST", API + "cloud/delete", r -> s.deleteBackup(r.body()));
        route("POST", API + "cloud/delete2", r -> s.deleteBackups(r.body()));
        route("POST", API + "cloud/isExpired", r -> s.isExpired(r.body()));
        // media files (cloud backups, post media): /media/<bucket>/<key>
        route("GET", "/media/{bucket}/{*key}", r -> s.readMedia(r.param("bucket"), r.param("key")));
        route("PUT", "/media/{bucket}/{*key}", r -> s.writeMedia(r.param("bucket"), r.param("key"), r.raw));
        route("DELETE", "/media/{bucket}/{*key}", r -> s.deleteMedia(r.param("bucket"), r.param("key")));
        // WeChat open platform (sign-in): WXEntryActivity's token and user-info URLs, by cleaner.server
        route("GET", "/sns/oauth2/access_token", r -> s.wechatAccessToken(r.param("code")));
        // Only access_token and openid are read; WeChat's optional lang parameter is ignored.
        route("GET", "/sns/userinfo", r -> s.wechatUserInfo(r.param("access_token"), r.param("openid")));
        // buying cloud space (orders stay unpaid; /admin/pay is the test's own payment)
        route("GET", API + "cloud/productList", r -> s.cloudProducts());
        route("POST", API + "pay/cloud", r -> s.payCloud(r.body()));
        // VIP for the finders' deletes: an unpaid order like the cloud's
        route("POST", API + "pay/custom", r -> s.payCustom(r.body()));
        route("POST", "/admin/wechat/authorize", r -> s.wechatAuthorize(r.body()));
        route("POST", "/admin/pay/{prepayId}", r -> s.payOrder(r.param("prepayId")));
        // posts, likes and comments of the Moments feed (sns/...): DynamicRepository, CommentRepository
        route("GET", API + "sns/dynamic/list/{viewer}/{upId}/{type}/{offset}/{size}", r -> s.dynamicList(r.intParam("viewer", -1), r.intParam("upId", -1), r.intParam("type", -1), r.intParam("offset", 0), r.intParam("size", 20)));
        route("GET", API + "sns/dynamic/liked/{viewer}/{offset}/{size}", r -> s.likedDynamics(r.intParam("viewer", -1), r.intParam("offset", 0), r.intParam("size", 20)));
        route("GET", API + "sns/dynamic/{viewer}/{dynamicId}", r -> s.dynamic(r.intParam("viewer", -1), r.intParam("dynamicId", -1)));
        route("POST", API + "sns/dynamic/publish", r -> s.publishDynamic(r.body()));
        route("POST", API + "sns/dynamic/like", r -> s.likeDynamic(r.body()));
        route("POST", API + "sns/dynamic/delete", r -> s.deleteDynamic(r.body()));
        route("GET", API + "sns/comment/list/{viewer}/{dynamicId}/{offset}/{size}", r -> s.comments(r.intParam("viewer", -1), r.intParam("dynamicId", -1), r.intParam("offset", 0), r.intParam("size", 20)));
        route("POST", API + "sns/comment/send", r -> s.sendComment(r.body()));
        route("POST", API + "sns/comment/delete", r -> s.deleteComment(r.body()));
        route("POST", API + "sns/comment/like", r -> s.likeComment(r.body()));
        // feed users, follows and messages (SnsUserRepository, SnsMsgRepository); points (ExchangeViewModel, MainViewModel)
        route("GET", API + "sns/user/{id}", r -> s.profile(r.intParam("id", -1), r.intParam("id", -1)));
        route("GET", API + "sns/follow/state/{viewer}/{upId}", r -> s.followStateOf(r.intParam("viewer", -1), r.intParam("upId", -1)));
        route("POST", API + "sns/follow", r -> s.follow(r.body()));
        route("GET", API + "sns/follow/list/{type}/{viewer}/{upId}/{offset}/{size}", r -> s.followList(r.intParam("type", 1), r.intParam("viewer", -1), r.intParam("upId", -1), r.intParam("offset", 0), r.intParam("size", 20)));
        route("GET", API + "sns/msg/{kind}/{uid}", r -> s.messages(r.param("kind"), r.intParam("uid", -1)));
        route("GET", API + "user/getIntegralProduct/{userId}", r -> s.integralProducts());
        route("POST", API + "user/exchangeIntegral", r -> s.exchangeIntegral(r.body()));
        route("POST", API + "user/receiveIntegral", r -> s.receiveIntegral(r.body()));
        // administration, for tests and the start command
        route("POST", "/admin/upgrade", r -> s.offerVersion(r.body()));
        route("POST", "/admin/notice", r -> s.addNotice(r.body()));
        route("POST", "/admin/customClean/{token}/{count}", r -> s.grantCustomClean(r.param("token"), r.intParam("count", 0)));
        route("GET", "/admin/state", r -> s.snapshot());
    }

    /** Adds an endpoint; {@code {name}} in the pattern is a path parameter. */
    public BackendServer route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /** The envelope every endpoint answers with: {@code {code: 0, msg: "ok", data}}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("code", 0);
        ret.put("msg", "ok");
        ret.put("data", data);
        return ret;
    }

    /** A refusal in the envelope: {@code {code, msg, data: null}}. */
    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("code", code);
        ret.put("msg", msg);
        ret.put("data", null);
        return ret;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            for (Route route : routes) {
                if (!route.method.equals(method)) {
                    continue;
                }
                Map<String, String> params = route.match(path);
                if (params == null) {
                    continue;
                }
                addQuery(params, exchange.getRequestURI().getRawQuery());
                Object answer;
                synchronized (store) {
                    answer = route.handler.handle(new Request(this, method, path, params, raw));
                    if (!"GET".equals(method)) {
                        store.save();
                    }
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                } else if (answer instanceof byte[]) {
                    send(exchange, 200, "application/octet-stream", (byte[]) answer);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            send(exchange, 404, "text/plain; charset=utf-8", ("no endpoint " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds the query parameters (WeChat's URLs carry theirs there) to the path parameters. */
    private static void addQuery(Map<String, String> params, String rawQuery) {
        if (rawQuery == null) {
            return;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /**
     * Reads the RsaNetworkUtils wire format: base64 of RSA/ECB/PKCS1Padding cipher blocks of key
     * size bytes each, which decrypt to consecutive pieces of the UTF-8 JSON.
     */
    String decrypt(String base64) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        PrivateKey key = keys.getPrivate();
        int blockSize = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            byte[] plain = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(plain, 0, plain.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A new RSA-1024 key pair (the size of the app's own key). */
    static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The key pair from its base64 X.509 public and PKCS#8 private encodings. */
    static KeyPair keyPair(String publicKey, String privateKey) throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        PrivateKey priv = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        return new KeyPair(pub, priv);
    }

    /** Starts a stand-in with its data in memory on {@code port} (0 = a free port). */
    public static BackendServer start(int port) throws IOException, GeneralSecurityException {
        return start(port, new BackendStore(null));
    }

    /** Starts a stand-in on {@code port} (0 = a free port) answering from {@code store}. */
    public static BackendServer start(int port, BackendStore store) throws IOException, GeneralSecurityException {
        BackendServer server = new BackendServer(port, store);
        server.http.start();
        return server;
    }

    /** The port it listens on (127.0.0.1). */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL for the {@code cleaner.server} setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Its public key, base64 of the X.509 encoding, for the {@code cleaner.rsaKey} setting. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The data it answers from. */
    public BackendStore store() {
        return store;
    }

    /** The settings the app needs, as JVM options. */
    public String settings() {
        return "-Dcleaner.server=" + url() + " -Dcleaner.rsaKey=" + publicKey();
    }

    /** Points this JVM's app code at this server (sets cleaner.server and cleaner.rsaKey). */
    public BackendServer useInThisProcess() {
        System.setProperty("cleaner.server", url());
        System.setProperty("cleaner.rsaKey", publicKey());
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String dataFile = null;
        String offer = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("--offer-version=")) {
                offer = args[i].substring("--offer-version=".length());
            } else {
                dataFile = args[i];
            }
        }
        BackendStore store = new BackendStore(dataFile);
        if (offer != null) {
            String[] parts = offer.split(",", 3);
            store.offerVersion(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : parts[0],
                    "", parts.length > 2 ? parts[2] : "", 0);
            store.save();
        }
        BackendServer server = start(port, store);
        System.out.println(server.settings());
        System.out.flush();
        Thread.currentThread().join();
    }
}
