package com.talnovex.clean.utils;

/**
 * Where the app's requests go. The hosts written at the call sites are placeholders; when the
 * Java system property {@code cleaner.server} is set (for example {@code http://127.0.0.1:18080}),
 * every backend call (path {@code /cleaner-app/...}) and every media URL the code builds is sent
 * to that server instead: scheme, host and port are replaced and the path is kept, media hosts
 * getting a {@code /media/<bucket>/} prefix; WeChat's sign-in URLs (token and user info of
 * {@code api.weixin.qq.com}) go there too, path and query kept. Unset, every URL stays as written.
 */
public final class ServerUrl {

    /** The system property naming the backend server. */
    public static final String SERVER_PROPERTY = "cleaner.server";

    /** Path that every backend endpoint starts with. */
    private static final String API_PREFIX = "/cleaner-app/";

    /**
     * Media hosts the code builds URLs on, with the bucket each one serves: cloud backups (bucket
     * {@code backup-cloud}, see QServiceCfg) and the posts' media ({@code sns}).
     */
    private static final String[][] MEDIA_HOSTS = {
            {"backup-cloud-YOUR_APP_ID.file.myqcloud.com", "backup-cloud"},
            {"backup-cloud-APP_ID.file.myqcloud.com", "backup-cloud"},
            {"avatar-YOUR_APP_ID.file.myqcloud.com", "avatar"},
            {"backup-cloud.files.example", "backup-cloud"},
            {"backup-cloud.storage.example", "backup-cloud"},
            {"backup-cloud.example", "backup-cloud"},
            {"media-bucket.example", "backup-cloud"},
            {"files.example", "backup-cloud"},
            {"sns.example", "sns"},
            {"media.example", "sns"},
    };

    /** WeChat's open platform host: sign-in token and user info (WXEntryActivity). */
    private static final String WECHAT_HOST = "api.weixin.qq.com";

    private ServerUrl() {
    }

    /**
     * The configured server without a trailing slash, or null when {@code cleaner.server} is unset.
     */
    public static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * The URL to request for {@code url}: redirected to {@code cleaner.server} when it is set and
     * the URL is a backend or media URL of the app, else {@code url} unchanged.
     */
    public static String resolve(String url) {
        String server = server();
        if (server == null || url == null) {
            return url;
        }
        // Split by hand rather than with java.net.URI, which rejects the unescaped characters
        // that file names in media keys may carry.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String authority = pathStart < 0 ? url.substring(schemeEnd + 3) : url.substring(schemeEnd + 3, pathStart);
        String tail = pathStart < 0 ? "/" : url.substring(pathStart);
        String host = authority.contains("@") ? authority.substring(authority.indexOf('@') + 1) : authority;
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (tail.startsWith(API_PREFIX) || WECHAT_HOST.equalsIgnoreCase(host)) {
            return server + tail;
        }
        for (String[] media : MEDIA_HOSTS) {
            if (media[0].equalsIgnoreCase(host)) {
                return server + "/media/" + media[1] + tail;
            }
        }
        return url;
    }
}
