/*
 * Stands in for the app backend's database: the data the stand-in server (BackendServer) answers
 * from — users and their cloud quota, devices, invite codes, custom-clean permissions, feedback,
 * the offered app version, media files, cloud space products and pay orders (unpaid unless a test
 * pays one), and the WeChat accounts, sign-in codes and tokens of the WeChat stand-in. Kept in memory; when a data file is given it is
 * loaded at start and rewritten after every change (media files go to a folder beside it).
 * Each answer method returns the {code, msg, data} envelope with the fields the app reads.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendStore {

    /** Cloud space every new user gets: 5 GiB. */
    public static final long DEFAULT_TOTAL_SIZE = 5L * 1024 * 1024 * 1024;

    /** Characters of invite codes (no 0/O, 1/I). */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public static class User {
        public int userId;
        public String openId;
        public String nickname;
        public String avatar;
        public String city;
        public int gender;
        public long totalSize = DEFAULT_TOTAL_SIZE;
        public long usedSize;
        public int integral;
        public int userType;
        /** Until when (millis) a VIP exchanged for points lasts. */
        public long vipUntil;
        public String inviteCode;
        /** Who invited this user (their id), 0 when nobody. */
        public int invitedBy;
        /** How many users entered this user's code. */
        public int invitedCount;
    }

    public static class Device {
        public String deviceId;
        public String channel;
        public long firstSeen;
        public long lastSeen;
        public int launches;
    }

    public static class Feedback {
        public int userId;
        public String openId;
        public String wechatId;
        public String logUrl;
        public long time;
    }

    /** The newest app version; field names are those of UpgradeBean's data. */
    public static class Version {
        public int version_code;
        public String version_name;
        public String description;
        public String apk_url;
        public int is_force;
    }

    /** An account of the WeChat stand-in (sign-in): field names are those of WeChat's user info. */
    public static class WeChatUser {
        public String openid;
        public String nickname;
        public String headimgurl;
        public String city;
        public int sex;
    }

    /** A cloud space product: price in fen, space it adds in bytes. */
    public static class Product {
        public int id;
        public int price;
        public String productName;
        public long space;

        public Product() {
        }

        Product(int id, int price, String productName, long space) {
            this.id = id;
            this.price = price;
            this.productName = productName;
            this.space = space;
        }
    }

    /** A WeChat Pay order for cloud space; unpaid until a test pays it (/admin/pay). */
    public static class Order {
        public String prepayId;
        public String nonceStr;
        public String openId;
        public int userId;
        public int productId;
        public String amount;
        public boolean paid;
        public long created;
    }

    /** Everything the store keeps, as written to the data file. */
    public static class State {
        public String publicKey;
        public String privateKey;
        public int nextUserId = 1;
        public Map<Integer, User> users = new LinkedHashMap<>();
        public Map<String, Device> devices = new LinkedHashMap<>();
        /** Custom cleans left per login token. */
        public Map<String, Integer> customCleans = new LinkedHashMap<>();
        public List<Feedback> feedback = new ArrayList<>();
        public Version version;
        /** WeChat accounts by open id, one-time sign-in codes and access tokens (both to open id). */
        public Map<String, WeChatUser> wechatUsers = new LinkedHashMap<>();
        public Map<String, String> wechatCodes = new LinkedHashMap<>();
        public Map<String, String> wechatTokens = new LinkedHashMap<>();
        /** App id the pay orders are made for. */
        public String wechatAppId = "YOUR_WECHAT_APP_ID";
        public List<Product> products = new ArrayList<>(List.of(
                new Product(1, 500, "50 GB permanent cloud space 5 yuan", 50L << 30),
                new Product(2, 800, "100 GB permanent cloud space 8 yuan", 100L << 30),
                new Product(3, 1200, "200 GB permanent cloud space 12 yuan", 200L << 30)));
        /** Pay orders by prepay id. */
        public Map<String, Order> orders = new LinkedHashMap<>();
        /** Posts, likes and comments of the Moments feed. */
        public Sns sns = new Sns();
        /** Follows of the feed's users and the points products. */
        public Social social = new Social();
        public long nextBackupId = 1;
        /** Cloud backups of every user (cloud/backup4). */
        public List<Backup> backups = new ArrayList<>();
        /** The notices the home header shows (user/notifyMsg), newest last. */
        public List<String> notices = new ArrayList<>();
        /** Common apps' storage folders (folder/appPath), oldest change first. */
        public List<AppFolder> appFolders = new ArrayList<>(List.of(
                new AppFolder(1, "tencent/MicroMsg", "com.tencent.mm", "WeChat", ""),
                new AppFolder(2, "Android/data/com.tencent.mm", "com.tencent.mm", "WeChat", ""),
                new AppFolder(3, "tencent/QQfile_recv", "com.tencent.mobileqq", "QQ", ""),
                new AppFolder(4, "sina/weibo", "com.sina.weibo", "Weibo", ""),
                new AppFolder(5, "netease/cloudmusic", "com.netease.cloudmusic", "NetEase Cloud Music", ""),
                new AppFolder(6, "kugou", "com.kugou.android", "KuGou Music", ""),
                new AppFolder(7, "Android/data/com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme", "Douyin", ""),
                new AppFolder(8, "Pictures/Screenshots", "", "", "Screenshots")));
    }

    /** A storage folder, the apps that write it (comma-separated) or a description, and when it changed. */
    public static class AppFolder {
        public String path;
        public String packages;
        public String names;
        public String des;
        public long time;

        public AppFolder() {
        }

        AppFolder(int order, String path, String packages, String names, String des) {
            this.path = path;
            this.packages = packages;
            this.names = names;
            this.des = des;
            this.time = 1600000000000L + order;
        }
    }

    /** One backed-up file: fields as cloud/backup4 sends them, plus its id and date. */
    public static class Backup {
        public long id;
        public String openId;
        public String localPath;
        public String thumbnail;
        public String cloudPath;
        public int type;
        public int encryptKey;
        public int thumbEncryptKey;
        public long size;
        public long createDate;
    }

    private final Path file;
    private final Path mediaDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> media = new LinkedHashMap<>();
    private State state = new State();

    /** A store kept in {@code dataFile}, or only in memory when it is null. */
    public BackendStore(String dataFile) throws IOException {
        this.file = dataFile == null ? null : Paths.get(dataFile);
        this.mediaDir = file == null ? null : Paths.get(dataFile + ".media");
        if (file != null && Files.exists(file)) {
            state = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), State.class);
        }
    }

    /** The server's key pair: kept in the state so a data file keeps the public key stable. */
    synchronized KeyPair keyPair() throws GeneralSecurityException, IOException {
        if (state.publicKey == null || state.privateKey == null) {
            KeyPair keys = BackendServer.newKeyPair();
            state.publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
            state.privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
            save();
            return keys;
        }
        return BackendServer.keyPair(state.publicKey, state.privateKey);
    }

    /** Writes the data file, when there is one. */
    public synchronized void save() throws IOException {
        if (file != null) {
            Path tmp = Paths.get(file + ".tmp");
            Files.write(tmp, JSON.toJSONString(state, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The whole state as JSON (admin endpoint; tests read the server's data through it). */
    public synchronized JSONObject snapshot() {
        JSONObject json = (JSONObject) JSON.toJSON(state);
        json.remove("privateKey");
        return json;
    }

    // ---- users

    /** The user with this id, or null. */
    public synchronized User user(int userId) {
        return state.users.get(userId);
    }

    private User userByOpenId(String openId) {
        for (User user : state.users.values()) {
            if (openId.equals(user.openId)) {
                return user;
            }
        }
        return null;
    }

    private User newUser(int wantedId) {
        User user = new User();
        user.userId = wantedId > 0 && !state.users.containsKey(wantedId) ? wantedId : state.nextUserId;
        state.nextUserId = Math.max(state.nextUserId, user.userId + 1);
        state.users.put(user.userId, user);
        return user;
    }

    /**
     * user/cloudLogin {userId, openId[, nickname, avatar, city, gender]}: signs the WeChat user in
     * (created on first sight) and answers its cloud account: openId, userId, totalSize, usedSize,
     * integral, userType, nickname, avatar.
     */
    public synchronized Map<String, Object> cloudLogin(JSONObject body) {
        String openId = body.getString("openId");
        if (openId == null || openId.isEmpty()) {
            return BackendServer.fail(1, "openId is required");
        }
        User user = userByOpenId(openId);
        if (user == null) {
            user = newUser(body.getIntValue("userId"));
            user.openId = openId;
        }
        if (body.containsKey("nickname")) {
            user.nickname = body.getString("nickname");
        }
        if (body.containsKey("avatar")) {
            user.avatar = body.getString("avatar");
        }
        if (body.containsKey("city")) {
            user.city = body.getString("city");
        }
        if (body.containsKey("gender")) {
            user.gender = body.getIntValue("gender");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.userId);
        data.put("openId", user.openId);
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("totalSize", user.totalSize);
        data.put("usedSize", user.usedSize);
        data.put("integral", user.integral);
        data.put("userType", typeOf(user));
        data.put("snsUserId", user.userId);
        return BackendServer.ok(data);
    }

    /** user/analyze {deviceId, isNew, channel}: counts the launch of a device. */
    public synchronized Map<String, Object> analyze(JSONObject body) {
        String deviceId = String.valueOf(body.get("deviceId"));
        long now = System.currentTimeMillis();
        Device device = state.devices.get(deviceId);
        if (device == null) {
            device = new Device();
            device.deviceId = deviceId;
            device.firstSeen = now;
            state.devices.put(deviceId, device);
        }
        device.channel = body.getString("channel");
        device.lastSeen = now;
        device.launches++;
        return BackendServer.ok(null);
    }

    /** user/uploadLog {userId, openId, wechatId, logUrl}: keeps the feedback. */
    public synchronized Map<String, Object> uploadLog(JSONObject body) {
        Feedback feedback = new Feedback();
        feedback.userId = body.getIntValue("userId");
        feedback.openId = body.getString("openId");
        feedback.wechatId = body.getString("wechatId");
        feedback.logUrl = body.getString("logUrl");
        feedback.time = System.currentTimeMillis();
        state.feedback.add(feedback);
        return BackendServer.ok(null);
    }

    /** user/updateNickname {userId, nickname}. */
    public synchronized Map<String, Object> updateNickname(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        user.nickname = body.getString("nickname");
        return BackendServer.ok(null);
    }

    /** user/updateAvatar {userId, avatar}. */
    public synchronized Map<String, Object> updateAvatar(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        user.avatar = body.getString("avatar");
        return BackendServer.ok(null);
    }

    /** user/delete {userId, openId}: removes the account (the open id must be the account's). */
    public synchronized Map<String, Object> deleteUser(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        String openId = body.getString("openId");
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        if (user.openId != null && !user.openId.equals(openId)) {
            return BackendServer.fail(2, "openId does not match the user");
        }
        state.users.remove(user.userId);
        return BackendServer.ok(null);
    }

    // ---- custom clean permission

    /** user/customPermission/{token}: data true while the token has custom cleans left. */
    public synchronized Map<String, Object> customPermission(String token) {
        return BackendServer.ok(state.customCleans.getOrDefault(token, 0) > 0);
    }

    /** user/customConsume/{token}: uses one custom clean; data true when one was left. */
    public synchronized Map<String, Object> customConsume(String token) {
        int left = state.customCleans.getOrDefault(token, 0);
        if (left <= 0) {
            return BackendServer.ok(false);
        }
        state.customCleans.put(token, left - 1);
        return BackendServer.ok(true);
    }

    /** Gives the token {@code count} more custom cleans (admin; later: a paid order). */
    public synchronized Map<String, Object> grantCustomClean(String token, int count) {
        int left = state.customCleans.getOrDefault(token, 0) + count;
        state.customCleans.put(token, left);
        return BackendServer.ok(left);
    }

    // ---- invites

    /** invite/code/{userId}: data = the user's invite code (made on first request). */
    public synchronized Map<String, Object> inviteCode(int userId) {
        User user = state.users.get(userId);
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        if (user.inviteCode == null) {
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                code = sb.toString();
            } while (userByInviteCode(code) != null);
            user.inviteCode = code;
        }
        return BackendServer.ok(user.inviteCode);
    }

    private User userByInviteCode(String code) {
        for (User user : state.users.values()) {
            if (code.equalsIgnoreCase(user.inviteCode)) {
                return user;
            }
        }
        return null;
    }

    /** invite/ {userId, inviteCode}: records that the user was invited by the code's owner. */
    public synchronized Map<String, Object> invite(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        String code = body.getString("inviteCode");
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        User inviter = code == null || code.isEmpty() ? null : userByInviteCode(code);
        if (inviter == null) {
            return BackendServer.fail(2, "invalid invite code");
        }
        if (inviter.userId == user.userId) {
            return BackendServer.fail(3, "you cannot use your own invite code");
        }
        if (user.invitedBy != 0) {
            return BackendServer.fail(4, "an invite code was already used");
        }
        user.invitedBy = inviter.userId;
        inviter.invitedCount++;
        return BackendServer.ok(null);
    }

    /** invite/hasInvited2/{userId}: data = how many users this user has invited. */
    public synchronized Map<String, Object> invitedCount(int userId) {
        User user = state.users.get(userId);
        return BackendServer.ok(user == null ? 0 : user.invitedCount);
    }

    // ---- upgrade

    /** Offers {@code versionCode} as the newest version. */
    public synchronized void offerVersion(int versionCode, String versionName, String description, String apkUrl, int isForce) {
        Version version = new Version();
        version.version_code = versionCode;
        version.version_name = versionName;
        version.description = description;
        version.apk_url = apkUrl;
        version.is_force = isForce;
        state.version = version;
    }

    /** Admin form of {@link #offerVersion}: body = the Version fields; an empty body withdraws it. */
    public synchronized Map<String, Object> offerVersion(JSONObject body) {
        state.version = body.isEmpty() ? null : body.toJavaObject(Version.class);
        return BackendServer.ok(state.version);
    }

    /**
     * upgrade/{userId}/{versionCode|channel}: data = the offered version when it is newer than
     * the caller's version code, null when the caller is up to date. When the last segment is a
     * channel name (the About screen sends that) there is no code to compare, so any offered
     * version is answered.
     */
    public synchronized Map<String, Object> upgrade(String versionOrChannel) {
        Version version = state.version;
        if (version == null) {
            return BackendServer.ok(null);
        }
        try {
            int current = Integer.parseInt(versionOrChannel);
            return BackendServer.ok(version.version_code > current ? version : null);
        } catch (NumberFormatException channel) {
            return BackendServer.ok(version);
        }
    }

    // ---- the older home screen

    /** user/userType/{userId}: data = the user's type (1: VIP, once a custom-clean order is paid, or while a VIP exchanged for points lasts). */
    public synchronized Map<String, Object> userType(int userId) {
        User user = state.users.get(userId);
        return user == null ? BackendServer.fail(1, "no such user") : BackendServer.ok(typeOf(user));
    }

    /** The user's type now: 1 (VIP) while a VIP exchanged for points lasts, else the stored one. */
    private static int typeOf(User user) {
        return System.currentTimeMillis() < user.vipUntil ? 1 : user.userType;
    }

    /** user/notifyMsg/{userId}: the notices, the same for every user. */
    public synchronized Map<String, Object> notices() {
        return BackendServer.ok(new ArrayList<>(state.notices));
    }

    /**
     * folder/appPath/{time}: data = {time, pathList}: the app folders changed after {@code time},
     * oldest first and at most 500, and the change time of the last one (the time asked when none).
     */
    public synchronized Map<String, Object> appPaths(long after) {
        List<AppFolder> changed = new ArrayList<>();
        for (AppFolder folder : state.appFolders) {
            if (folder.time > after) {
                changed.add(folder);
            }
        }
        changed.sort((a, b) -> Long.compare(a.time, b.time));
        List<AppFolder> page = changed.subList(0, Math.min(500, changed.size()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", page.isEmpty() ? after : page.get(page.size() - 1).time);
        data.put("pathList", new ArrayList<>(page));
        return BackendServer.ok(data);
    }

    /** Admin: body {text} adds a notice. */
    public synchronized Map<String, Object> addNotice(JSONObject body) {
        state.notices.add(body.getString("text"));
        return BackendServer.ok(state.notices.size());
    }

    /**
     * cloud/uploadList {openId, size}: when the cloud holds more of the user's backups than the
     * device's backup list counts (size), code 1 and the local paths of all of them; else code 0.
     */
    public synchronized Map<String, Object> uploadList(JSONObject body) {
        List<String> paths = new ArrayList<>();
        for (Backup backup : backupsOf(body.getString("openId"), 0, "create_time asc")) {
            paths.add(backup.localPath);
        }
        boolean more = paths.size() > body.getLongValue("size");
        Map<String, Object> ret = BackendServer.ok(more ? paths : List.of());
        ret.put("code", more ? 1 : 0);
        return ret;
    }

    // ---- WeChat sign-in (what WeChat's open platform answers)

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, Object> wechatError(int errcode, String errmsg) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("errcode", errcode);
        ret.put("errmsg", errmsg);
        return ret;
    }

    /**
     * What the WeChat app does when its user agrees to sign in to the app: keeps the account
     * {openid, nickname, headimgurl, city, sex} and gives a one-time code for it (data).
     */
    public synchronized Map<String, Object> wechatAuthorize(JSONObject account) {
        WeChatUser user = account.toJavaObject(WeChatUser.class);
        if (user.openid == null || user.openid.isEmpty()) {
            return BackendServer.fail(1, "openid is required");
        }
        state.wechatUsers.put(user.openid, user);
        String code = randomHex(16);
        state.wechatCodes.put(code, user.openid);
        return BackendServer.ok(code);
    }

    /** sns/oauth2/access_token?code=: a code works once and gives an access token; else errcode 40029. */
    public synchronized Map<String, Object> wechatAccessToken(String code) {
        String openid = code == null ? null : state.wechatCodes.remove(code);
        if (openid == null) {
            return wechatError(40029, "invalid code");
        }
        String token = randomHex(16);
        state.wechatTokens.put(token, openid);
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("access_token", token);
        ret.put("expires_in", 7200);
        ret.put("openid", openid);
        ret.put("scope", "snsapi_userinfo");
        return ret;
    }

    /** sns/userinfo?access_token=&openid=: the account of a valid token; else errcode 40001. */
    public synchronized Object wechatUserInfo(String token, String openid) {
        WeChatUser user = token == null || openid == null || !openid.equals(state.wechatTokens.get(token))
                ? null : state.wechatUsers.get(openid);
        return user == null ? wechatError(40001, "invalid credential, access_token is invalid") : user;
    }

    // ---- buying cloud space

    /** cloud/productList: data = the products {id, price, productName, space}. */
    public synchronized Map<String, Object> cloudProducts() {
        return BackendServer.ok(state.products);
    }

    /**
     * pay/cloud {openId, amount, productId}: records an unpaid order for the signed-in user and
     * answers what the app's PayReq needs: {appid, prepay_id, nonce_str}.
     */
    public synchronized Map<String, Object> payCloud(JSONObject body) {
        String openId = body.getString("openId");
        User user = openId == null ? null : userByOpenId(openId);
        if (user == null) {
            return BackendServer.fail(1, "sign in first");
        }
        int productId = body.getIntValue("productId");
        if (product(productId) == null) {
            return BackendServer.fail(2, "no such product");
        }
        Order order = new Order();
        order.prepayId = "wx" + randomHex(14);
        order.nonceStr = randomHex(16);
        order.openId = openId;
        order.userId = user.userId;
        order.productId = productId;
        order.amount = body.getString("amount");
        order.created = System.currentTimeMillis();
        state.orders.put(order.prepayId, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", state.wechatAppId);
        data.put("prepay_id", order.prepayId);
        data.put("nonce_str", order.nonceStr);
        return BackendServer.ok(data);
    }

    /** POST pay/custom {userId, amount}: an unpaid VIP order of a known user (productId 0); paying it makes the user VIP. */
    public synchronized Map<String, Object> payCustom(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        if (user == null) {
            return BackendServer.fail(1, "sign in first");
        }
        Order order = new Order();
        order.prepayId = "wx" + randomHex(14);
        order.nonceStr = randomHex(16);
        order.openId = user.openId;
        order.userId = user.userId;
        order.amount = body.getString("amount");
        order.created = System.currentTimeMillis();
        state.orders.put(order.prepayId, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", state.wechatAppId);
        data.put("prepay_id", order.prepayId);
        data.put("nonce_str", order.nonceStr);
        return BackendServer.ok(data);
    }

    private Product product(int id) {
        for (Product product : state.products) {
            if (product.id == id) {
                return product;
            }
        }
        return null;
    }

    /** Pays an unpaid order (only a test's own call does): the user's cloud space grows by the product's. */
    public synchronized Map<String, Object> payOrder(String prepayId) {
        Order order = state.orders.get(prepayId);
        if (order == null || order.paid) {
            return BackendServer.fail(1, order == null ? "no such order" : "already paid");
        }
        order.paid = true;
        User user = state.users.get(order.userId);
        if (user != null && order.productId == 0) {
            user.userType = 1;
        } else if (user != null) {
            user.totalSize += product(order.productId).space;
        }
        return BackendServer.ok(order);
    }

    // ---- cloud backup

    /**
     * cloud/backup4 {openId, localPath, thumbnail, cloudPath, type, encryptKey, thumbEncryptKey,
     * size}: records the backup of a file whose object is stored; the user's used space grows by
     * its size. data = the record's id.
     */
    public synchronized Map<String, Object> backup(JSONObject body) {
        String openId = body.getString("openId");
        User user = openId == null ? null : userByOpenId(openId);
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        Backup backup = new Backup();
        backup.id = state.nextBackupId++;
        backup.openId = openId;
        backup.localPath = body.getString("localPath");
        backup.thumbnail = body.getString("thumbnail");
        backup.cloudPath = body.getString("cloudPath");
        backup.type = body.getIntValue("type");
        backup.encryptKey = body.getIntValue("encryptKey");
        backup.thumbEncryptKey = body.getIntValue("thumbEncryptKey");
        backup.size = body.getLongValue("size");
        backup.createDate = System.currentTimeMillis();
        state.backups.add(backup);
        user.usedSize += backup.size;
        return BackendServer.ok(backup.id);
    }

    /** cloud/updateThumbnail/v2 {id, thumbnail}: sets the record's thumbnail object. */
    public synchronized Map<String, Object> updateThumbnail(JSONObject body) {
        long id = body.getLongValue("id");
        for (Backup backup : state.backups) {
            if (backup.id == id) {
                backup.thumbnail = body.getString("thumbnail");
                return BackendServer.ok(null);
            }
        }
        return BackendServer.fail(1, "no such backup");
    }

    /**
     * cloud/info4/{openId}: per kind (image 1, video 2, document 3) the count and bytes of the
     * user's backups and the newest six records (localPath, thumbnail, cloudPath, encryptKey,
     * thumbEncryptKey).
     */
    public synchronized Map<String, Object> cloudInfo(String openId) {
        Map<String, Object> data = new LinkedHashMap<>();
        String[] kinds = {"image", "video", "doc"};
        String[] lasts = {"lastImage", "lastVideo", "lastDoc"};
        for (int type = 1; type <= 3; type++) {
            int num = 0;
            long size = 0;
            List<Map<String, Object>> last = new ArrayList<>();
            for (int i = state.backups.size() - 1; i >= 0; i--) {
                Backup backup = state.backups.get(i);
                if (backup.type != type || !backup.openId.equals(openId)) {
                    continue;
                }
                num++;
                size += backup.size;
                if (last.size() < 6) {
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("localPath", backup.localPath);
                    file.put("thumbnail", backup.thumbnail);
                    file.put("cloudPath", backup.cloudPath);
                    file.put("encryptKey", backup.encryptKey);
                    file.put("thumbEncryptKey", backup.thumbEncryptKey);
                    last.add(file);
                }
            }
            data.put(kinds[type - 1] + "Num", num);
            data.put(kinds[type - 1] + "Size", size);
            data.put(lasts[type - 1], last);
        }
        return BackendServer.ok(data);
    }

    /** cloud/checkSize {openId, size}: code 0 when size more bytes fit the user's space, else 2. */
    public synchronized Map<String, Object> checkSize(JSONObject body) {
        String openId = body.getString("openId");
        User user = openId == null ? null : userByOpenId(openId);
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        long size = body.getLongValue("size");
        if (user.usedSize + size > user.totalSize) {
            return BackendServer.fail(2, "not enough cloud space");
        }
        return BackendServer.ok(user.totalSize - user.usedSize);
    }

    // ---- cloud lists

    /** The user's backups of a file type (0 = any), in the order orderType names. */
    private List<Backup> backupsOf(String openId, int fileType, String orderType) {
        List<Backup> list = new ArrayList<>();
        for (Backup backup : state.backups) {
            if (backup.openId.equals(openId) && (fileType == 0 || backup.type == fileType)) {
                list.add(backup);
            }
        }
        String order = orderType == null ? "create_time desc" : orderType.trim().toLowerCase(java.util.Locale.ROOT);
        java.util.Comparator<Backup> by = order.startsWith("file_size")
                ? java.util.Comparator.comparingLong((Backup b) -> b.size)
                : java.util.Comparator.comparingLong((Backup b) -> b.createDate);
        by = by.thenComparingLong(b -> b.id);
        list.sort(order.endsWith("asc") ? by : by.reversed());
        return list;
    }

    /** A backup as the list screens read it (BackupFileRet.DataBean, CloudFileBean). */
    private static Map<String, Object> listed(Backup backup) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("id", backup.id);
        file.put("localPath", backup.localPath);
        file.put("cloudPath", backup.cloudPath);
        file.put("thumbnail", backup.thumbnail);
        file.put("fileType", backup.type);
        file.put("fileSize", backup.size);
        file.put("createDate", backup.createDate);
        file.put("createDay", day(backup.createDate));
        file.put("createMonth", day(backup.createDate).substring(0, 7));
        file.put("encryptKey", backup.encryptKey);
        file.put("thumbEncryptKey", backup.thumbEncryptKey);
        return file;
    }

    /** The day of a time as yyyy-MM-dd in this machine's zone. */
    private static String day(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date(time));
    }

    /** One page (offset, size) of the backups that pass {@code keep}. */
    private static Map<String, Object> page(List<Backup> backups, JSONObject body, java.util.function.Predicate<Backup> keep) {
        int offset = Math.max(0, body.getIntValue("offset"));
        int size = body.containsKey("size") ? body.getIntValue("size") : 120;
        List<Map<String, Object>> data = new ArrayList<>();
        int seen = 0;
        for (Backup backup : backups) {
            if (!keep.test(backup)) {
                continue;
            }
            if (seen++ >= offset && data.size() < size) {
                data.add(listed(backup));
            }
        }
        return BackendServer.ok(data);
    }

    /**
     * cloud/backupList3 and cloud/backupList2 {openId, fileType, size, offset, orderType
     * ("create_time desc|asc", "file_size desc|asc")[, createDay yyyy-MM-dd]}: one page of the
     * user's backups: id, localPath, cloudPath, thumbnail, fileType, fileSize, createDate (ms),
     * createDay, createMonth (yyyy-MM), encryptKey, thumbEncryptKey.
     */
    public synchronized Map<String, Object> backupList(JSONObject body) {
        String openId = body.getString("openId");
        if (openId == null || userByOpenId(openId) == null) {
            return BackendServer.fail(1, "no such user");
        }
        String createDay = body.getString("createDay");
        return page(backupsOf(openId, body.getIntValue("fileType"), body.getString("orderType")), body,
                b -> createDay == null || createDay.isEmpty() || createDay.equals(day(b.createDate)));
    }

    /**
     * cloud/search {openId, fileType, size, offset, keyword (a LIKE pattern, "%word%")}: the page
     * of the user's backups whose file name matches the pattern (case ignored), newest first.
     */
    public synchronized Map<String, Object> searchBackups(JSONObject body) {
        String openId = body.getString("openId");
        if (openId == null || userByOpenId(openId) == null) {
            return BackendServer.fail(1, "no such user");
        }
        StringBuilder regex = new StringBuilder("(?is)");
        for (char c : String.valueOf(body.getString("keyword")).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex.toString());
        return page(backupsOf(openId, body.getIntValue("fileType"), null), body,
                b -> pattern.matcher(new java.io.File(String.valueOf(b.localPath)).getName()).matches());
    }

    /**
     * cloud/folderList {openId, fileType}: the days (yyyy-MM-dd, newest first) on which the user
     * backed up files of that type.
     */
    public synchronized Map<String, Object> folderList(JSONObject body) {
        String openId = body.getString("openId");
        if (openId == null || userByOpenId(openId) == null) {
            return BackendServer.fail(1, "no such user");
        }
        List<String> days = new ArrayList<>();
        for (Backup backup : backupsOf(openId, body.getIntValue("fileType"), "create_time desc")) {
            if (!days.contains(day(backup.createDate))) {
                days.add(day(backup.createDate));
            }
        }
        return BackendServer.ok(days);
    }

    /** Drops a backup: its record, its stored objects (file and thumbnail), its used space. */
    private void dropBackup(Backup backup) throws IOException {
        state.backups.remove(backup);
        for (String key : new String[]{backup.cloudPath, backup.thumbnail}) {
            if (key != null && !key.isEmpty()) {
                deleteMedia("backup-cloud", key);
            }
        }
        User user = userByOpenId(backup.openId);
        if (user != null) {
            user.usedSize = Math.max(0, user.usedSize - backup.size);
        }
    }

    /** cloud/delete {openId, localPath}: drops the user's backups of that file; data = how many. */
    public synchronized Map<String, Object> deleteBackup(JSONObject body) throws IOException {
        String openId = body.getString("openId");
        if (openId == null || userByOpenId(openId) == null) {
            return BackendServer.fail(1, "no such user");
        }
        int count = 0;
        for (Backup backup : new ArrayList<>(state.backups)) {
            if (openId.equals(backup.openId) && String.valueOf(backup.localPath).equals(body.getString("localPath"))) {
                dropBackup(backup);
                count++;
            }
        }
        return BackendServer.ok(count);
    }

    /** cloud/delete2 {openId, idList (numbers or their strings)}: drops those backups of the user. */
    public synchronized Map<String, Object> deleteBackups(JSONObject body) throws IOException {
        String openId = body.getString("openId");
        if (openId == null || userByOpenId(openId) == null) {
            return BackendServer.fail(1, "no such user");
        }
        List<Long> ids = new ArrayList<>();
        com.alibaba.fastjson.JSONArray idList = body.getJSONArray("idList");
        for (int i = 0; idList != null && i < idList.size(); i++) {
            ids.add(idList.getLongValue(i));
        }
        int count = 0;
        for (Backup backup : new ArrayList<>(state.backups)) {
            if (openId.equals(backup.openId) && ids.contains(backup.id)) {
                dropBackup(backup);
                count++;
            }
        }
        return BackendServer.ok(count);
    }

    /**
     * cloud/isExpired {openId, cloudPath}: data = whether the object is cold (archived, not yet
     * readable). The stand-in keeps every stored object readable, so a backup of the user whose
     * object is stored answers false; a cloud path the user has no backup of is refused (code 1).
     */
    public synchronized Map<String, Object> isExpired(JSONObject body) throws IOException {
        String openId = body.getString("openId");
        String cloudPath = body.getString("cloudPath");
        for (Backup backup : state.backups) {
            if (backup.openId.equals(openId) && cloudPath != null && (cloudPath.equals(backup.cloudPath) || cloudPath.equals(backup.thumbnail))) {
                return BackendServer.ok(readMedia("backup-cloud", cloudPath) == null);
            }
        }
        return BackendServer.fail(1, "no such backup");
    }

    // ---- Moments feed: posts, their likes and comments

    /** A post; field names are those of the app's DynamicBean (type 0 video, 1 images, 2 text). */
    public static class SnsPost {
        public int dynamicId;
        public int snsUserId;
        public int type;
        public String content;
        public String address;
        public String createTime;
        public int auditStatus = 1;
        public String auditDes = "";
        /** The media: SnsFile fields (cloudPath, thumb, type, uploadState, videoSize, keys). */
        public List<JSONObject> snsFileList = new ArrayList<>();
        /** Who likes it (sns user ids). */
        public List<Integer> likes = new ArrayList<>();
    }

    /** A comment; parentId 0 for a comment on the post, else the comment the replies hang under. */
    public static class SnsComment {
        public int id;
        public int dynamicId;
        public int snsUserId;
        public int parentId;
        public int repliedSnsUserId;
        public String content;
        public String createTime;
        public List<Integer> likes = new ArrayList<>();
    }

    public static class Sns {
        public int nextDynamicId = 1;
        public int nextCommentId = 1;
        public int nextFileId = 1;
        public Map<Integer, SnsPost> posts = new LinkedHashMap<>();
        public Map<Integer, SnsComment> comments = new LinkedHashMap<>();
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    /** The SnsUser of a user id: id, name, avatar from the account. */
    private Map<String, Object> snsUser(int id) {
        User user = state.users.get(id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("name", user == null || user.nickname == null ? "user" + id : user.nickname);
        json.put("avatar", user == null || user.avatar == null ? "" : user.avatar);
        return json;
    }

    private int commentCount(int dynamicId) {
        int n = 0;
        for (SnsComment c : state.sns.comments.values()) {
            n += c.dynamicId == dynamicId ? 1 : 0;
        }
        return n;
    }

    /** A post as the viewer sees it (DynamicBean). */
    private Map<String, Object> postJson(SnsPost p, int viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("dynamicId", p.dynamicId);
        json.put("snsUserId", p.snsUserId);
        json.put("snsUser", snsUser(p.snsUserId));
        json.put("type", p.type);
        json.put("content", p.content);
        json.put("address", p.address == null ? "" : p.address);
        json.put("createTime", p.createTime);
        json.put("auditStatus", p.auditStatus);
        json.put("auditDes", p.auditDes);
        json.put("snsFileList", p.snsFileList);
        json.put("likeCount", p.likes.size());
        json.put("isLike", p.likes.contains(viewer) ? 1 : 0);
        json.put("commentCount", commentCount(p.dynamicId));
        return json;
    }

    private Map<String, Object> page(List<SnsPost> posts, int viewer, int offset, int size) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = Math.max(0, offset); i < posts.size() && list.size() < size; i++) {
            list.add(postJson(posts.get(i), viewer));
        }
        return BackendServer.ok(list);
    }

    /** Posts newest first; by one author when upId > 0, of one type when type >= 0. */
    public synchronized Map<String, Object> dynamicList(int viewer, int upId, int type, int offset, int size) {
        List<SnsPost> posts = new ArrayList<>();
        for (SnsPost p : state.sns.posts.values()) {
            if ((upId <= 0 || p.snsUserId == upId) && (type < 0 || p.type == type)) {
                posts.add(0, p);
            }
        }
        return page(posts, viewer, offset, size);
    }

    /** The posts the viewer likes, newest first. */
    public synchronized Map<String, Object> likedDynamics(int viewer, int offset, int size) {
        List<SnsPost> posts = new ArrayList<>();
        for (SnsPost p : state.sns.posts.values()) {
            if (p.likes.contains(viewer)) {
                posts.add(0, p);
            }
        }
        return page(posts, viewer, offset, size);
    }

    public synchronized Map<String, Object> dynamic(int viewer, int dynamicId) {
        SnsPost p = state.sns.posts.get(dynamicId);
        return p == null ? BackendServer.fail(1, "no such post") : BackendServer.ok(postJson(p, viewer));
    }

    /** {snsUserId, type, content, address, snsFileList}: data = the new post's id; a post with neither text nor files is refused. */
    public synchronized Map<String, Object> publishDynamic(JSONObject body) {
        int author = body.getIntValue("snsUserId");
        if (!state.users.containsKey(author)) {
            return BackendServer.fail(1, "sign in first");
        }
        com.alibaba.fastjson.JSONArray files = body.getJSONArray("snsFileList");
        if ((body.getString("content") == null || body.getString("content").trim().isEmpty()) && (files == null || files.isEmpty())) {
            return BackendServer.fail(1, "内容不能为空");
        }
        SnsPost p = new SnsPost();
        p.dynamicId = state.sns.nextDynamicId++;
        p.snsUserId = author;
        p.type = body.getIntValue("type");
        p.content = body.getString("content");
        p.address = body.getString("address");
        p.createTime = now();
        if (body.getJSONArray("snsFileList") != null) {
            for (int i = 0; i < body.getJSONArray("snsFileList").size(); i++) {
                JSONObject file = body.getJSONArray("snsFileList").getJSONObject(i);
                file.put("dynamicId", p.dynamicId);
                file.put("id", state.sns.nextFileId++);
                p.snsFileList.add(file);
            }
        }
        state.sns.posts.put(p.dynamicId, p);
        return BackendServer.ok(p.dynamicId);
    }

    /** {snsUserId, upId, dynamicId, likeType 1|0}: data = the like state now. */
    public synchronized Map<String, Object> likeDynamic(JSONObject body) {
        int user = body.getIntValue("snsUserId");
        SnsPost p = state.sns.posts.get(body.getIntValue("dynamicId"));
        if (!state.users.containsKey(user) || p == null) {
            return BackendServer.fail(1, p == null ? "no such post" : "sign in first");
        }
        p.likes.remove(Integer.valueOf(user));
        if (body.getIntValue("likeType") == 1) {
            p.likes.add(user);
        }
        return BackendServer.ok(body.getIntValue("likeType") == 1 ? 1 : 0);
    }

    /** {snsUserId, dynamicId}: only the author removes a post (and its comments). */
    public synchronized Map<String, Object> deleteDynamic(JSONObject body) {
        SnsPost p = state.sns.posts.get(body.getIntValue("dynamicId"));
        if (p == null || p.snsUserId != body.getIntValue("snsUserId")) {
            return BackendServer.fail(1, p == null ? "no such post" : "not your post");
        }
        state.sns.posts.remove(p.dynamicId);
        state.sns.comments.values().removeIf(c -> c.dynamicId == p.dynamicId);
        return BackendServer.ok(true);
    }

    private Map<String, Object> commentJson(SnsComment c, int viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", c.id);
        json.put("dynamicId", c.dynamicId);
        json.put("snsUserId", c.snsUserId);
        json.put("snsUser", snsUser(c.snsUserId));
        json.put("parentId", c.parentId);
        json.put("repliedSnsUserId", c.repliedSnsUserId);
        json.put("repliedSnsUser", c.repliedSnsUserId > 0 ? snsUser(c.repliedSnsUserId) : null);
        json.put("content", c.content);
        json.put("createTime", c.createTime);
        json.put("likeCount", c.likes.size());
        json.put("isLike", c.likes.contains(viewer) ? 1 : 0);
        int children = 0;
        for (SnsComment r : state.sns.comments.values()) {
            children += r.parentId == c.id ? 1 : 0;
        }
        json.put("childCount", children);
        return json;
    }

    /** A page of the post's comments, oldest first, each followed by its replies (CommentBean). */
    public synchronized Map<String, Object> comments(int viewer, int dynamicId, int offset, int size) {
        List<Map<String, Object>> list = new ArrayList<>();
        int index = 0;
        for (SnsComment c : state.sns.comments.values()) {
            if (c.dynamicId != dynamicId || c.parentId != 0 || index++ < offset || index > offset + size) {
                continue;
            }
            list.add(commentJson(c, viewer));
            for (SnsComment r : state.sns.comments.values()) {
                if (r.parentId == c.id) {
                    list.add(commentJson(r, viewer));
                }
            }
        }
        return BackendServer.ok(list);
    }

    /** {snsUserId, dynamicId, parentId, repliedSnsUserId, content}: data = the new comment. */
    public synchronized Map<String, Object> sendComment(JSONObject body) {
        int user = body.getIntValue("snsUserId");
        SnsPost p = state.sns.posts.get(body.getIntValue("dynamicId"));
        String content = body.getString("content");
        if (!state.users.containsKey(user) || p == null || content == null || content.trim().isEmpty()) {
            return BackendServer.fail(1, p == null ? "no such post" : content == null || content.trim().isEmpty() ? "empty comment" : "sign in first");
        }
        SnsComment parent = state.sns.comments.get(body.getIntValue("parentId"));
        SnsComment c = new SnsComment();
        c.id = state.sns.nextCommentId++;
        c.dynamicId = p.dynamicId;
        c.snsUserId = user;
        c.parentId = parent == null ? 0 : (parent.parentId == 0 ? parent.id : parent.parentId);
        c.repliedSnsUserId = parent == null ? 0 : body.getIntValue("repliedSnsUserId");
        c.content = content;
        c.createTime = now();
        state.sns.comments.put(c.id, c);
        return BackendServer.ok(commentJson(c, user));
    }

    /** {snsUserId, commentId}: the author removes the comment and, for a comment, its replies. */
    public synchronized Map<String, Object> deleteComment(JSONObject body) {
        SnsComment c = state.sns.comments.get(body.getIntValue("commentId"));
        if (c == null || c.snsUserId != body.getIntValue("snsUserId")) {
            return BackendServer.fail(1, c == null ? "no such comment" : "not your comment");
        }
        state.sns.comments.values().removeIf(r -> r.id == c.id || r.parentId == c.id);
        return BackendServer.ok(true);
    }

    /** {snsUserId, commentId, likeType 1|0}: data = the comment's like count. */
    public synchronized Map<String, Object> likeComment(JSONObject body) {
        int user = body.getIntValue("snsUserId");
        SnsComment c = state.sns.comments.get(body.getIntValue("commentId"));
        if (!state.users.containsKey(user) || c == null) {
            return BackendServer.fail(1, c == null ? "no such comment" : "sign in first");
        }
        c.likes.remove(Integer.valueOf(user));
        if (body.getIntValue("likeType") == 1) {
            c.likes.add(user);
        }
        return BackendServer.ok(c.likes.size());
    }

    /**
     * cloud/check {openId, localPath, size}: code 0 when the file is not backed up yet and fits
     * the user's space, -1 when the user already backed it up, 2 when it does not fit.
     */
    public synchronized Map<String, Object> checkCloud(JSONObject body) {
        String openId = body.getString("openId");
        User user = openId == null ? null : userByOpenId(openId);
        if (user == null) {
            return BackendServer.fail(1, "no such user");
        }
        for (Backup backup : state.backups) {
            if (openId.equals(backup.openId) && body.getString("localPath").equals(backup.localPath)) {
                return BackendServer.fail(-1, "already backed up");
            }
        }
        if (user.usedSize + body.getLongValue("size") > user.totalSize) {
            return BackendServer.fail(2, "not enough cloud space");
        }
        return BackendServer.ok(null);
    }

    // ---- feed users: profiles, follows, messages; points and their products

    /** One user following another (ids of feed users = account ids). */
    public static class Follow {
        public int id;
        public int snsUserId;
        public int upId;
        public String createTime;
    }

    /** A points product; field names are those of the app's Product, plus what it gives: cloud space (bytes) or VIP days. */
    public static class IntegralProduct {
        public int id;
        public String name;
        public String desc;
        public String img = "";
        public int score;
        public long space;
        public int days;

        public IntegralProduct() {
        }

        IntegralProduct(int id, String name, String desc, int score, long space, int days) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.score = score;
            this.space = space;
            this.days = days;
        }
    }

    public static class Social {
        public int nextFollowId = 1;
        public List<Follow> follows = new ArrayList<>();
        public List<IntegralProduct> products = new ArrayList<>(List.of(
                new IntegralProduct(1, "VIP 7 days", "custom clean for 7 days", 100, 0, 7),
                new IntegralProduct(2, "1 GB cloud space", "1 GB more cloud space", 50, 1L << 30, 0),
                new IntegralProduct(3, "VIP 1 day", "custom clean for 1 day", 20, 0, 1)));
        /** Exchanges made: "userId:productId:time". */
        public List<String> exchanges = new ArrayList<>();
        /** Task rewards received: "userId:type" to the day. */
        public Map<String, String> rewards = new LinkedHashMap<>();
    }

    private boolean follows(int from, int to) {
        return state.social.follows.stream().anyMatch(f -> f.snsUserId == from && f.upId == to);
    }

    /** 0 none, 1 the viewer follows, 2 followed by the user only, 3 both (AttentionState). */
    private int followState(int viewer, int upId) {
        return (follows(viewer, upId) ? 1 : 0) + (follows(upId, viewer) ? 2 : 0);
    }

    private List<Map<String, Object>> commentMsgs(int uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SnsComment c : state.sns.comments.values()) {
            SnsPost p = state.sns.posts.get(c.dynamicId);
            if (p != null && c.snsUserId != uid && (c.repliedSnsUserId == uid || (p.snsUserId == uid && c.repliedSnsUserId == 0))) {
                Map<String, Object> m = msg(c.id, p, c.snsUserId, c.createTime);
                m.put("commentContent", c.content);
                m.put("type", c.parentId == 0 ? 0 : 1);
                list.add(0, m);
            }
        }
        return list;
    }

    private List<Map<String, Object>> likeMsgs(int uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SnsPost p : state.sns.posts.values()) {
            for (int liker : p.likes) {
                if (p.snsUserId == uid && liker != uid) {
                    list.add(0, msg(p.dynamicId * 100000 + liker, p, liker, p.createTime));
                }
            }
        }
        return list;
    }

    private List<Map<String, Object>> followMsgs(int uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Follow f : state.social.follows) {
            if (f.upId == uid) {
                Map<String, Object> m = new LinkedHashMap<>(snsUser(f.snsUserId));
                m.put("id", f.id);
                m.put("snsUserId", f.snsUserId);
                m.put("createTime", f.createTime);
                list.add(0, m);
            }
        }
        return list;
    }

    /** A message about post p from user `from`: the post's text and first picture, the sender. */
    private Map<String, Object> msg(int id, SnsPost p, int from, String time) {
        Map<String, Object> m = new LinkedHashMap<>(snsUser(from));
        JSONObject file = p.snsFileList.isEmpty() ? null : p.snsFileList.get(0);
        m.put("id", id);
        m.put("dynamicId", p.dynamicId);
        m.put("snsUserId", from);
        m.put("content", p.content);
        m.put("cover", file == null ? null : file.getString("thumb"));
        m.put("encryptKey", file == null || !file.containsKey("thumbEncryptKey") ? -1 : file.getIntValue("thumbEncryptKey"));
        m.put("createTime", time);
        return m;
    }

    /** sns/user/{id}: the feed user (SnsUser) with counts; viewer = the id asked about itself. */
    public synchronized Map<String, Object> profile(int id, int viewer) {
        if (!state.users.containsKey(id)) {
            return BackendServer.fail(1, "no such user");
        }
        Map<String, Object> json = new LinkedHashMap<>(snsUser(id));
        json.put("intro", "");
        json.put("backgroundImg", "");
        json.put("follow", state.social.follows.stream().filter(f -> f.snsUserId == id).count());
        json.put("followed", state.social.follows.stream().filter(f -> f.upId == id).count());
        json.put("followState", followState(viewer, id));
        json.put("likeNum", state.sns.posts.values().stream().filter(p -> p.snsUserId == id).mapToInt(p -> p.likes.size()).sum());
        json.put("dynamicNum", state.sns.posts.values().stream().filter(p -> p.snsUserId == id).count());
        int comments = commentMsgs(id).size(), likes = likeMsgs(id).size(), follows = followMsgs(id).size();
        json.put("commentMsgNum", comments);
        json.put("dynamicMsgNum", likes);
        json.put("systemMsgNum", follows);
        json.put("msgNum", comments + likes + follows);
        return BackendServer.ok(json);
    }

    public synchronized Map<String, Object> followStateOf(int viewer, int upId) {
        return BackendServer.ok(followState(viewer, upId));
    }

    /** {snsUserId, upId, status 1 follow | 0 unfollow}: data = FollowState{followStatus}. */
    public synchronized Map<String, Object> follow(JSONObject body) {
        int user = body.getIntValue("snsUserId"), upId = body.getIntValue("upId");
        if (!state.users.containsKey(user) || !state.users.containsKey(upId) || user == upId) {
            return BackendServer.fail(1, !state.users.containsKey(user) ? "sign in first" : "no such user");
        }
        state.social.follows.removeIf(f -> f.snsUserId == user && f.upId == upId);
        if (body.getIntValue("status") == 1) {
            Follow f = new Follow();
            f.id = state.social.nextFollowId++;
            f.snsUserId = user;
            f.upId = upId;
            f.createTime = now();
            state.social.follows.add(f);
        }
        return BackendServer.ok(Map.of("followStatus", followState(user, upId)));
    }

    /** type 1: whom upId follows, 2: who follows upId; newest first, as the viewer sees them. */
    public synchronized Map<String, Object> followList(int type, int viewer, int upId, int offset, int size) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Follow> follows = state.social.follows;
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow f = follows.get(i);
            int other = type == 1 ? f.upId : f.snsUserId;
            if ((type == 1 ? f.snsUserId : f.upId) == upId && offset-- <= 0 && list.size() < size) {
                Map<String, Object> u = new LinkedHashMap<>(snsUser(other));
                u.put("followState", followState(viewer, other));
                list.add(u);
            }
        }
        return BackendServer.ok(list);
    }

    /** sns/msg/{kind}/{uid}: comment (CommentMsgBean), dynamic (likes, DynamicMsgBean), follow (FollowMsgBean). */
    public synchronized Map<String, Object> messages(String kind, int uid) {
        if (!state.users.containsKey(uid)) {
            return BackendServer.fail(1, "sign in first");
        }
        return BackendServer.ok("comment".equals(kind) ? commentMsgs(uid) : "dynamic".equals(kind) ? likeMsgs(uid) : followMsgs(uid));
    }

    public synchronized Map<String, Object> integralProducts() {
        return BackendServer.ok(state.social.products);
    }

    /** {userId, openId, productId}: -10 when the points are short, else they are spent on the product's space or VIP days. */
    public synchronized Map<String, Object> exchangeIntegral(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        IntegralProduct product = state.social.products.stream().filter(p -> p.id == body.getIntValue("productId")).findFirst().orElse(null);
        if (user == null || product == null) {
            return BackendServer.fail(1, user == null ? "no such user" : "no such product");
        }
        if (user.integral < product.score) {
            return BackendServer.fail(-10, "not enough points");
        }
        user.integral -= product.score;
        user.totalSize += product.space;
        if (product.days > 0) {
            user.vipUntil = Math.max(user.vipUntil, System.currentTimeMillis()) + product.days * 86_400_000L;
        }
        state.social.exchanges.add(user.userId + ":" + product.id + ":" + System.currentTimeMillis());
        return BackendServer.ok(true);
    }

    /** {userId, type}: a task's 5 points, once a day per type; data = the points now. */
    public synchronized Map<String, Object> receiveIntegral(JSONObject body) {
        User user = state.users.get(body.getIntValue("userId"));
        String day = now().substring(0, 10), key = body.getIntValue("userId") + ":" + body.getIntValue("type");
        if (user == null || day.equals(state.social.rewards.get(key))) {
            return BackendServer.fail(1, user == null ? "no such user" : "already received today");
        }
        state.social.rewards.put(key, day);
        user.integral += 5;
        return BackendServer.ok(user.integral);
    }

    // ---- media files

    /** GET /media/{bucket}/{key}: the file's bytes, or null (404). */
    public synchronized byte[] readMedia(String bucket, String key) throws IOException {
        String name = bucket + "/" + key;
        if (mediaDir != null) {
            Path path = mediaPath(name);
            return path != null && Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
        }
        return media.get(name);
    }

    /** PUT /media/{bucket}/{key}: stores the body as the file. */
    public synchronized Map<String, Object> writeMedia(String bucket, String key, byte[] bytes) throws IOException {
        String name = bucket + "/" + key;
        if (mediaDir != null) {
            Path path = mediaPath(name);
            if (path == null) {
                return BackendServer.fail(1, "bad key");
            }
            Files.createDirectories(path.getParent());
            Files.write(path, bytes);
        } else {
            media.put(name, bytes);
        }
        return BackendServer.ok(bytes.length);
    }

    /** DELETE /media/{bucket}/{key}. */
    public synchronized Map<String, Object> deleteMedia(String bucket, String key) throws IOException {
        String name = bucket + "/" + key;
        boolean removed;
        if (mediaDir != null) {
            Path path = mediaPath(name);
            removed = path != null && Files.deleteIfExists(path);
        } else {
            removed = media.remove(name) != null;
        }
        return BackendServer.ok(removed);
    }

    /** The file of a media name inside the media folder; null for names that would leave it. */
    private Path mediaPath(String name) {
        Path path = mediaDir.resolve(name).normalize();
        return path.startsWith(mediaDir.normalize()) ? path : null;
    }
}
